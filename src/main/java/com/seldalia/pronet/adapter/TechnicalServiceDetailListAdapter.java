/*
 * Builds the rows of a fixed-layout detail list for one technical service case. The string array
 * passed to ArrayAdapter only sets how many rows there are, and every row's text comes from the
 * case object. The row position picks both the layout and the field. Position 0 is a title row
 * with the sub-status, positions 1 to 3 are bold label/value rows, position 4 is a title-style row
 * with the agenda date and team, and any later position is an empty row_technical_service layout.
 */
package com.seldalia.pronet.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.seldalia.pronet.R;
import com.seldalia.pronet.components.AutoResizeTextView;
import com.seldalia.pronet.network.model.TechnicalServiceCase;

/**
 * The list length is values.length, because the array goes to ArrayAdapter; getView never reads
 * the strings themselves.
 */
public class TechnicalServiceDetailListAdapter extends ArrayAdapter<String> {
    private final Context context;
    private final String[] values;
    private TechnicalServiceCase technicalServiceCase;


    public TechnicalServiceDetailListAdapter(Context context, String[] values, TechnicalServiceCase technicalServiceCase) {
        // The resource id -1 is never used for inflation, because getView is overridden and
        // inflates its own layouts.
        super(context, -1, values);
        this.context = context;
        this.values = values;
        this.technicalServiceCase = technicalServiceCase;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each call inflates a new row; attachToRoot is false so the
        // list, not the inflater, adds the row to parent.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (position == 0) {
            View rowView = inflater.inflate(R.layout.row_with_title_tv_bottom, parent, false);

            AutoResizeTextView leftTV = rowView.findViewById(R.id.leftTV);
            AutoResizeTextView rightTV = rowView.findViewById(R.id.rightTV);
            // The left view is cleared and hidden so the title row shows only the sub-status text.
            leftTV.setText("");
            leftTV.setVisibility(View.GONE);
            rightTV.setText((technicalServiceCase.getServiceSubStatus()));

            return rowView;
        } else if (position == 1) {
            View rowView = inflater.inflate(R.layout.row_with_two_tv, parent, false);

            AutoResizeTextView leftTV = rowView.findViewById(R.id.leftTV);
            AutoResizeTextView rightTV = rowView.findViewById(R.id.rightTV);
            leftTV.setText("Başvuru Tarihi");
            // Only the label is bolded; the value on the right keeps the layout's style.
            leftTV.setTypeface(null, Typeface.BOLD);
            rightTV.setText(technicalServiceCase.getRecordDate());

            return rowView;
        } else if (position == 2) {
            View rowView = inflater.inflate(R.layout.row_with_two_tv, parent, false);

            AutoResizeTextView leftTV = rowView.findViewById(R.id.leftTV);
            AutoResizeTextView rightTV = rowView.findViewById(R.id.rightTV);
            leftTV.setText("Başvuru Sahibi");
            leftTV.setTypeface(null, Typeface.BOLD);
            rightTV.setText(technicalServiceCase.getApplicantName());

            return rowView;
        } else if (position == 3) {
            View rowView = inflater.inflate(R.layout.row_with_two_tv, parent, false);

            AutoResizeTextView leftTV = rowView.findViewById(R.id.leftTV);
            AutoResizeTextView rightTV = rowView.findViewById(R.id.rightTV);
            leftTV.setText("Aşama");
            leftTV.setTypeface(null, Typeface.BOLD);
            rightTV.setText(technicalServiceCase.getStage());

            return rowView;
        } else if (position == 4) {
            View rowView = inflater.inflate(R.layout.row_with_title_tv_bottom, parent, false);

            AutoResizeTextView leftTV = rowView.findViewById(R.id.leftTV);
            AutoResizeTextView rightTV = rowView.findViewById(R.id.rightTV);
            // Both views are forced to black at 18sp, overriding the layout's title styling; the
            // right view shows the agenda date and the left view shows the team.
            rightTV.setText("Planlanan Servis Tarihi : " + technicalServiceCase.getAgendaDate());
            rightTV.setTextColor(Color.BLACK);
            leftTV.setTextColor(Color.BLACK);
            leftTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            rightTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            leftTV.setText("Teknik Ekip : " + technicalServiceCase.getTeam());

            return rowView;
        }

        // With more than five values, for example seven, positions 5 and 6 fall through to this
        // empty layout with no case data filled in.
        return inflater.inflate(R.layout.row_technical_service, parent, false);
    }
}
