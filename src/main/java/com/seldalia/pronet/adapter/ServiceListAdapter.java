/*
 * Builds a fixed service-case screen from one CustomerCase. Row 0 shows the case's sub-status.
 * Rows 1 to 3 pair a bold label with the record date, the applicant name and the stage. Every
 * later row is a call-center button. The strings passed to the constructor only set how many rows
 * the list has, since getView never reads them.
 */
package com.seldalia.pronet.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.seldalia.pronet.R;
import com.seldalia.pronet.activities.BaseActivity;
import com.seldalia.pronet.components.AutoResizeTextView;
import com.seldalia.pronet.components.SCSystemUtilities;
import com.seldalia.pronet.network.model.CustomerCase;

public class ServiceListAdapter extends ArrayAdapter<String> {

    private final Context context;
    /**
     * Its length sets the row count through ArrayAdapter; the displayed content comes from
     * customerCase.
     */
    private final String[] values;
    private BaseActivity baseActivity;
    /**
     * Source of every value shown; getView dereferences it for rows 0 to 3.
     */
    private CustomerCase customerCase;

    public ServiceListAdapter(@NonNull Context context, BaseActivity baseActivity, @NonNull String[] objects, CustomerCase customerCase) {
        super(context, -1, objects);
        this.context = context;
        this.values = objects;
        this.customerCase = customerCase;
        this.baseActivity = baseActivity;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View view, @NonNull ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Position alone picks the layout. With five strings, rows 0 to 3 show case data and row 4
        // is the call-center button.
        if(position == 0) {
            View rowView = inflater.inflate(R.layout.row_with_title_tv_bottom, parent, false);
            AutoResizeTextView leftTV = rowView.findViewById(R.id.leftTV);
            AutoResizeTextView rightTV = rowView.findViewById(R.id.rightTV);
            // The header's left text is cleared so that only the sub-status shows.
            leftTV.setText("");
            rightTV.setText(customerCase.getServiceSubStatus());
            return rowView;
        } else if(position > 0 && position < 4){
            View rowView = inflater.inflate(R.layout.row_with_two_tv, parent, false);
            AutoResizeTextView leftTV = rowView.findViewById(R.id.leftTV);
            AutoResizeTextView rightTV = rowView.findViewById(R.id.rightTV);
            if(position == 1){
                leftTV.setText("Başvuru Tarihi");
                // A null base with BOLD gives the label the default bold typeface.
                leftTV.setTypeface(null, Typeface.BOLD);
                rightTV.setText(customerCase.getRecordDate());
            } else if(position == 2){
                leftTV.setText("Başvuru Yapan");
                leftTV.setTypeface(null, Typeface.BOLD);
                rightTV.setText(customerCase.getApplicantName());
            } else if(position == 3){
                leftTV.setText("Aşama");
                leftTV.setTypeface(null, Typeface.BOLD);
                rightTV.setText(customerCase.getStage());
            } else if(position == 4){
                leftTV.setText("Konu");
                rightTV.setText(customerCase.getServiceHead());
            }

            return rowView;
        } else {

            View rowView = inflater.inflate(R.layout.row_callcenter, parent, false);
        RelativeLayout callCenterBtn = rowView.findViewById(R.id.callCenterBtn);
        callCenterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The call itself is delegated to SCSystemUtilities.callCenter, which receives
                // both the adapter's context and the activity.
                SCSystemUtilities.callCenter(context, baseActivity);
            }
        });

            return rowView;
        }
    }
}
