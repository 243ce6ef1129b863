/*
 * Read-only list of customer cases built on the reference-with-date row layout. Each row hides
 * that layout's date and title fields. It shows the case's service sub-status in the second title
 * field and its record date in the state field.
 */
package com.seldalia.pronet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.seldalia.pronet.R;
import com.seldalia.pronet.components.AutoResizeTextView;
import com.seldalia.pronet.network.model.CustomerCase;

public class CustomerCasesListAdapter extends ArrayAdapter<CustomerCase> {

    private final Context context;
    private CustomerCase[] values;

    public CustomerCasesListAdapter(Context context, CustomerCase[] values) {
        super(context, -1, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.row_reference_with_date, parent, false);
        CustomerCase customerCase = values[position];
        AutoResizeTextView dateTV = rowView.findViewById(R.id.dateTV);
        AutoResizeTextView detailTV = rowView.findViewById(R.id.titleTV2);
        AutoResizeTextView stateTV = rowView.findViewById(R.id.stateTV);
        AutoResizeTextView titleTV = rowView.findViewById(R.id.titleTV);

        // The layout's own date field stays hidden; the record date is shown in stateTV below
        // instead.
        dateTV.setVisibility(View.GONE);
        titleTV.setVisibility(View.GONE);
        detailTV.setVisibility(View.VISIBLE);
        detailTV.setText(customerCase.getServiceSubStatus());
        stateTV.setText(customerCase.getRecordDate());

        return rowView;
    }
}
