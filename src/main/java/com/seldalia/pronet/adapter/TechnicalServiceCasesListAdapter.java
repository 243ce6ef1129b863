/*
 * Lists technical service cases from an array in the row_reference_with_date layout, inflating a
 * new row on each getView call. Each row shows the case's sub-status as its title and the record
 * date in the state field, with the layout's own date field hidden.
 */
package com.seldalia.pronet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.seldalia.pronet.R;
import com.seldalia.pronet.components.AutoResizeTextView;
import com.seldalia.pronet.network.model.TechnicalServiceCase;

/**
 * Teknik Destek vakalarını listeleyen adaptör
 */
public class TechnicalServiceCasesListAdapter extends ArrayAdapter<TechnicalServiceCase> {
    private final Context context;
    private TechnicalServiceCase[] values;

    public TechnicalServiceCasesListAdapter(Context context, TechnicalServiceCase[] cases) {
        // -1 is a placeholder layout; the cases array supplies both the row count and the entries
        // read in getView.
        super(context, -1, cases);
        this.context = context;
        this.values = cases;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.row_reference_with_date, parent, false);
        TechnicalServiceCase technicalServiceCase = values[position];
        AutoResizeTextView dateTV = rowView.findViewById(R.id.dateTV);
        // GONE rather than INVISIBLE, so the unused date field takes no space in the row.
        dateTV.setVisibility(View.GONE);
        // The record date is shown in the state field
        AutoResizeTextView stateTV = rowView.findViewById(R.id.stateTV);

        AutoResizeTextView titleTV = rowView.findViewById(R.id.titleTV);
        titleTV.setText(technicalServiceCase.getServiceSubStatus());
        stateTV.setText(technicalServiceCase.getRecordDate());
        return rowView;
    }
}
