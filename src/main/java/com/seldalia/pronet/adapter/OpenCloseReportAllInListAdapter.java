/*
 * Renders one list row per SystemOCAll entry: a day header that can be hidden, the member number,
 * and stacked opening and closing times built from the entry's SystemOC list, one line per record.
 * Every timestamp gets the same cleanup. A null becomes "-", "<br/>" is removed, and text
 * containing a space is cut down to a zero-padded hour:minute taken from its second token. Tapping
 * a row rebuilds those times together with the opener and closer names. They are passed as Intent
 * extras to OCReportDetailDialogActivity, which is started from the fragment's activity.
 */
package com.seldalia.pronet.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.seldalia.pronet.R;
import com.seldalia.pronet.components.AutoResizeTextView;
import com.seldalia.pronet.dialogs.OCReportDetailDialogActivity;
import com.seldalia.pronet.fragments.OpenCloseReportFragment;
import com.seldalia.pronet.network.model.SystemOC;
import com.seldalia.pronet.network.model.SystemOCAll;

public class OpenCloseReportAllInListAdapter extends ArrayAdapter<SystemOCAll> {

    private final Context context;
    /**
     * This is the same array handed to ArrayAdapter; getView indexes it directly by position, so
     * it must stay in step with the adapter's count.
     */
    private final SystemOCAll[] values;
    /**
     * Read only inside the click listener, where its activity serves both as the Intent's context
     * and as the caller of startActivity.
     */
    private OpenCloseReportFragment openCloseReportFragment;

    public OpenCloseReportAllInListAdapter(@NonNull Context context, @NonNull SystemOCAll[] objects, OpenCloseReportFragment openCloseReportFragment) {
        // The -1 resource is never inflated by ArrayAdapter because getView is overridden and
        // inflates its own layout.
        super(context, -1, objects);
        this.context = context;
        this.values = objects;
        this.openCloseReportFragment = openCloseReportFragment;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A fresh row is inflated on every call, so each row's views and click listener belong
            // to that row alone.
            View rowView = inflater.inflate(R.layout.row_oc_report_list_item, parent, false);

            final SystemOCAll systemOC = values[position];
            RelativeLayout dayRL = rowView.findViewById(R.id.dayRL);
            // isShowDate only controls visibility; the day text below is set whether or not the
            // header is shown.
            if(systemOC.isShowDate()){
                dayRL.setVisibility(View.VISIBLE);
            } else {
                dayRL.setVisibility(View.GONE);
            }
            AutoResizeTextView dayTV = rowView.findViewById(R.id.dayTV);
            dayTV.setText(systemOC.getDayDate());
            AutoResizeTextView nameTV = rowView.findViewById(R.id.ocReportListItemNameTV);
            AutoResizeTextView openTV = rowView.findViewById(R.id.ocReportListItemOpeningTV);
            AutoResizeTextView closeTV = rowView.findViewById(R.id.ocReportListItemClosingTV);
            nameTV.setText(systemOC.getMemberNo());
            // The name starts at 20F, and AutoResizeTextView may shrink it to no less than 16F.
            nameTV.setTextSize(20F);
            nameTV.setMinTextSize(16F);
            String openingText = "";
            String closingText = "";

            // i counts records so that only the last one gets no trailing newline: with three
            // records the separators are "\n", "\n", "". An empty OC list leaves both columns as
            // empty strings.
            int i = 1;

        for(SystemOC oc: systemOC.getOCs()){
            String separator = "";
            if (i == systemOC.getOCs().size()) {
                separator = "";
            }else {
                i++;
                separator = "\n";
            }
            // Example: "<day> 9:5:0" splits on spaces, and its second token splits on ":" into 9,
            // 5 and 0, giving "09:05"; seconds and any further tokens are dropped. Text without a
            // space, including "-" for null, is kept as it is.
            String opening = oc.getOpening() == null ? "-" : oc.getOpening().replace("<br/>", "");
            String[] openingTarget = opening.split(" ");
            if(openingTarget.length > 1) {
                String[] openingTime = openingTarget[1].split(":");
                if(openingTime.length > 1){
                    String hour = openingTime[0].length() > 1 ? openingTime[0] : "0"+openingTime[0];
                    String minute = openingTime[1].length() > 1 ? openingTime[1] : "0"+openingTime[1];
                    opening = hour + ":" +minute;
                }
                openingText += opening+separator;
            }else {
                openingText += opening+separator;
            }

            // Closing goes through the same steps as opening, so both columns have one line per
            // record and line up record by record.
            String closing = oc.getClosing() == null ? "-" : oc.getClosing().replace("<br/>", "");
            String[] closingTarget = closing.split(" ");
            if(closingTarget.length > 1) {
                String[] closingTime = closingTarget[1].split(":");
                if(closingTime.length > 1){
                    String hour = closingTime[0].length() > 1 ? closingTime[0] : "0"+closingTime[0];
                    String minute = closingTime[1].length() > 1 ? closingTime[1] : "0"+closingTime[1];
                    closing = hour + ":" +minute;
                }
                closingText += closing+separator;
            }else {
                closingText += closing+separator;
            }
        }
        openTV.setText(openingText);
        closeTV.setText(closingText);

        LinearLayout allLl = rowView.findViewById(R.id.allLL);
        // The listener captures the final systemOC and recomputes the detail strings on each click
        // rather than reusing the row's openingText and closingText.
        allLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(openCloseReportFragment.getfActivity(), OCReportDetailDialogActivity.class);
                intent.putExtra("member", systemOC.getMemberNo());

                // These are four newline-joined strings. Line n of opening and line n of opener
                // come from the same record, and the same holds for closing and closer.
                String opener = "", opening = "", closer = "", closing = "";
                int i = 1;
                for(SystemOC oc: systemOC.getOCs()){
                    String separator = "";
                    if (i == systemOC.getOCs().size()) {
                        separator = "";
                    }else {
                        i++;
                        separator = "\n";
                    }
                    String openingText = oc.getOpening() == null ? "-" : oc.getOpening().replace("<br/>", "");
                    String[] openingTarget = openingText.split(" ");
                    // Unlike the row text, a record whose opening has no space adds nothing here,
                    // not even its opener, so opening and opener skip it together.
                    if(openingTarget.length > 1){
                        String[] openingTime = openingTarget[1].split(":");
                        if(openingTime.length > 1){
                            String hour = openingTime[0].length() > 1 ? openingTime[0] : "0"+openingTime[0];
                            String minute = openingTime[1].length() > 1 ? openingTime[1] : "0"+openingTime[1];
                            openingText = hour + ":" +minute;
                        }
                        opening += openingText+separator;
                        opener += oc.getOpener()+separator;
                    }
                    String closingText = oc.getClosing() == null ? "-" : oc.getClosing().replace("<br/>", "");
                    String[] closingTarget = closingText.split(" ");
                    // The same rule applies to closing and closer: a record whose closing has no
                    // space is left out of both strings.
                    if(closingTarget.length > 1) {
                        String[] closingTime = closingTarget[1].split(":");
                        if(closingTime.length > 1){
                            String hour = closingTime[0].length() > 1 ? closingTime[0] : "0"+closingTime[0];
                            String minute = closingTime[1].length() > 1 ? closingTime[1] : "0"+closingTime[1];
                            closingText = hour + ":" +minute;
                        }
                        closing += closingText+separator;
                        closer += oc.getCloser()+separator;
                    }
                }
                // Extras are keyed by plain strings, so a renamed key must match what the
                // receiving activity reads.
                intent.putExtra("opener", opener);
                intent.putExtra("closing", closing);
                intent.putExtra("opening", opening);
                intent.putExtra("closer", closer);

                openCloseReportFragment.getfActivity().startActivity(intent);
            }
        });

        return rowView;
    }
}
