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
        // Passes no layout resource, because getView inflates its own row.
        super(context, -1, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Reuses the home signal row. Here the title shows the signal type and the detail field
        // shows the description, with no background colour or button set.
        View rowView = inflater.inflate(R.layout.row_home_system, parent, false);
        Signal s = values[position];
        AutoResizeTextView aa = rowView.findViewById(R.id.detailTV);
        aa.setText(s.getDescription());
        AutoResizeTextView aa2 = rowView.findViewById(R.id.titleTV);
        aa2.setText(s.getSignalType());
        AutoResizeTextView aa3 = rowView.findViewById(R.id.dateTV);
        aa3.setText(s.getSignalDate());
        return rowView;
    }
}
