/*
 * Lists the history of a signal from a Signal array using the row_home_system layout. Each row
 * shows the description, the signal type as its title and the signal date, with no color or button
 * handling.
 */
package com.seldalia.pronet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.seldalia.pronet.R;
import com.seldalia.pronet.components.AutoResizeTextView;
import com.seldalia.pronet.network.model.Signal;

/**
 * Bir sinyalin görap geçmişinin listelendiği adaptör
 */
public class SystemDetailMovieAdapter extends ArrayAdapter<Signal> {
    private final Context context;
    private final Signal[] values;

    public SystemDetailMovieAdapter(Context context, Signal[] values) {
        // -1 is a placeholder; getView inflates a new row on every call and ignores convertView.
        super(context, -1, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.row_home_system, parent, false);
        Signal signal = values[position];
        AutoResizeTextView detailTV = rowView.findViewById(R.id.detailTV);
        // Here the detail line holds the description and the title holds the signal type.
        detailTV.setText(signal.getDescription());
        AutoResizeTextView titleTV = rowView.findViewById(R.id.titleTV);
        titleTV.setText(signal.getSignalType());
        AutoResizeTextView dateTV = rowView.findViewById(R.id.dateTV);
        dateTV.setText(signal.getSignalDate());
        return rowView;
    }
}
