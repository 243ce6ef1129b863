/*
 * Lists the user's subscriptions from an ArrayList, one row_system row per entry showing a home
 * icon, the subscription's full text and its number. A new row is inflated on every getView call.
 */
package com.seldalia.pronet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.seldalia.pronet.R;
import com.seldalia.pronet.components.AutoResizeTextView;
import com.seldalia.pronet.network.model.Subscription;

import java.util.ArrayList;

/**
 * Kullanıcıya ait sistemleri listelemek adaptörü
 */
public class SystemsListAdapter extends ArrayAdapter<Subscription> {
    private final Context context;
    private final ArrayList<Subscription> values;

    public SystemsListAdapter(Context context, ArrayList<Subscription> values) {
        // The same ArrayList is given to the base adapter, which keeps that reference, so getCount
        // and values.get(position) read the same entries.
        super(context, -1, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.row_system, parent, false);
        Subscription sub = values.get(position);

        ImageView imgIV = rowView.findViewById(R.id.leftIV);
        // Every row shows the same icon, whatever the subscription.
        imgIV.setImageDrawable(rowView.getResources().getDrawable(R.drawable.ic_home));
        AutoResizeTextView systemNameTV = rowView.findViewById(R.id.systemNameTV);
        systemNameTV.setText(sub.getSubscriptionFullText());
        AutoResizeTextView systemCodeTV = rowView.findViewById(R.id.systemCodeTV);
        systemCodeTV.setText(sub.getSubscriptionNo());

        return rowView;
    }
}
