/*
 * Lists Signal records from an array, inflating a new row_home_system view on every getView call
 * without reusing convertView. Each row shows the zone, the description and the signal date. It
 * takes its background from the signal's color string when that looks like a #RRGGBB value, and
 * opens a signal detail popup through AppController when its button is pressed.
 */
package com.seldalia.pronet.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.seldalia.pronet.R;
import com.seldalia.pronet.common.AppController;
import com.seldalia.pronet.components.AutoResizeTextView;
import com.seldalia.pronet.network.model.Signal;

/**
 * Sinyal Listesi Adapter'ı
 *
 */
public class SignalListAdapter extends ArrayAdapter<Signal> {
    private final Context context;
    private Signal[] values;

    public SignalListAdapter(Context context, Signal[] values) {
        // -1 is passed as the layout because getView inflates its own rows; the same array is kept
        // in values for direct lookup by position.
        super(context, -1, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.row_home_system, parent, false);
        final RelativeLayout mainLayout = rowView.findViewById(R.id.mainRL);
        final Signal signalModel = values[position];
        AutoResizeTextView detailTV = rowView.findViewById(R.id.detailTV);
        detailTV.setText(signalModel.getZone());
        AutoResizeTextView titleTV = rowView.findViewById(R.id.titleTV);
        titleTV.setText(signalModel.getDescription());
        AutoResizeTextView dateTV = rowView.findViewById(R.id.dateTV);
        dateTV.setText(signalModel.getSignalDate());

        // Only a 7-character string containing '#' is parsed, for example "#FF8800"; anything
        // else, such as "NOTYPE", leaves the row white.
        if (signalModel.getSignalColor().length() == 7 && signalModel.getSignalColor().contains("#") && !signalModel.getSignalColor().equals("NOTYPE")) {
            mainLayout.setBackgroundColor(Color.parseColor(signalModel.getSignalColor()));
        } else {
            mainLayout.setBackgroundColor(Color.WHITE);
        }

        Button showSignalBtn = rowView.findViewById(R.id.showSignalBtn);
        showSignalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener captures this row's signal, so the popup shows the date, zone, long
                // description and report of the row that was tapped.
                AppController.getInstance().showPopupSignalDetail("Sinyal Detayı", signalModel.getSignalDate(), signalModel.getZone(), signalModel.getSignalDescription(), signalModel.getReport() ,3);
            }
        });

        return rowView;
    }
}
