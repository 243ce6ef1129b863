/*
 * Shows one list row per fetched notification with its message and date, and gives unread
 * notifications a light blue background while read ones get a white background. A null array is
 * handed to the base adapter as an empty one, so the list reports no rows.
 */
package com.seldalia.pronet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.seldalia.pronet.R;
import com.seldalia.pronet.network.model.FetchNotification;

public class NotificationListAdapter extends ArrayAdapter<FetchNotification> {
    private final Context context;
    private FetchNotification[] values;
    private String userId;
    private String partitionId;

    public NotificationListAdapter(Context context, FetchNotification[] notifications) {
        super(context, -1, (notifications == null) ? new FetchNotification[0] : notifications);
        this.context = context;
        values = notifications;
        this.partitionId = partitionId;
        this.userId = userId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

         FetchNotification item = values[position];

        // Recycled row views are reused, so both background colours must be set explicitly on
        // every bind to clear the previous row's state.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_go, parent, false);
        }


        // The read flag is unboxed here, so getReaded must return a non-null value.
        if(item.getReaded()){
            convertView.setBackgroundColor(convertView.getResources().getColor(R.color.white));
        }else {
            convertView.setBackgroundColor(convertView.getResources().getColor(R.color.light_blue));
        }

        TextView dataTV = convertView.findViewById(R.id.dataTV);
        dataTV.setText(item.getMessage());

        TextView dateTV = convertView.findViewById(R.id.dateTV);
        dateTV.setText(item.getDate());



        return convertView;
    }
}
