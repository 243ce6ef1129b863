/*
 * Renders one row per SystemOC record, showing the opener and closer names and the formatted
 * opening and closing timestamps. The row layout is chosen from the current display width:
 * displays narrower than 720 pixels get the vertical layout. Each timestamp is split on spaces
 * into a dot-separated date part and a colon-separated time part. Both parts are zero-padded and
 * joined as day.month - hour:minute.
 */
package com.seldalia.pronet.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.seldalia.pronet.R;
import com.seldalia.pronet.components.AutoResizeTextView;
import com.seldalia.pronet.fragments.OpenCloseReportFragment;
import com.seldalia.pronet.network.model.SystemOC;

public class OpenCloseReportListAdapter extends ArrayAdapter<SystemOC> {

    private final Context context;
    private final SystemOC[] values;
    /**
     * Used only to reach the activity's WindowManager for the display width, so it is needed every
     * time a row is drawn.
     */
    private OpenCloseReportFragment openCloseReportFragment;

    public OpenCloseReportListAdapter(@NonNull Context context, @NonNull SystemOC[] objects, OpenCloseReportFragment openCloseReportFragment) {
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

        View rowView;

        // The width is read on every getView call, so the layout choice follows the display size
        // at the moment the row is drawn.
        Display display = openCloseReportFragment.getfActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        if(width < 720){
            rowView = inflater.inflate(R.layout.row_open_close_vertical_report, parent, false);
        } else {
            rowView = inflater.inflate(R.layout.row_open_close_report, parent, false);
        }
        SystemOC systemOC = values[position];
        AutoResizeTextView closerTV = rowView.findViewById(R.id.closerTV);
        // Null names show as "-", and any "<br/>" is stripped before display.
        closerTV.setText(systemOC.getCloser() == null ? "-" : systemOC.getCloser().replace("<br/>", ""));

        AutoResizeTextView mainTV = rowView.findViewById(R.id.mainTV);
        // mainTV carries the opener's name.
        mainTV.setText(systemOC.getOpener() == null ? "-" : systemOC.getOpener().replace("<br/>", ""));

        AutoResizeTextView openDetailTV = rowView.findViewById(R.id.openDetailTV);
        String openingText = systemOC.getOpening() == null ? "-" : systemOC.getOpening().replace("<br/>", "");
        // Only the first two space-separated tokens are used. Only the first two dot parts of the
        // date and the first two colon parts of the time are kept, and each single-digit part gets
        // a leading zero, so a time token "9:5:0" ends as "09:05".
        String[] openingTarget = openingText.split(" ");
        if(openingTarget.length > 1){
            String[] openingDate = openingTarget[0].split("\\.");
            if(openingDate.length > 1){
                String day = openingDate[0].length() > 1 ? openingDate[0] : "0"+openingDate[0];
                String month = openingDate[1].length() > 1 ? openingDate[1] : "0"+openingDate[1];
                openingText = day + "." + month + " - ";
            }
            String[] openingTime = openingTarget[1].split(":");
            if(openingTime.length > 1){
                String hour = openingTime[0].length() > 1 ? openingTime[0] : "0"+openingTime[0];
                String minute = openingTime[1].length() > 1 ? openingTime[1] : "0"+openingTime[1];
                openingText += hour + ":" +minute;
            }
            openDetailTV.setText(openingText);
        } else {
            openDetailTV.setText(openingText);
        }

        AutoResizeTextView closeDetailTV = rowView.findViewById(R.id.closeDetailTV);
        String closingText = systemOC.getClosing() == null ? "-" : systemOC.getClosing().replace("<br/>", "");
        // Closing follows the same steps as opening, written to closeDetailTV.
        String[] closingTarget = closingText.split(" ");
        if(closingTarget.length > 1) {
            String[] closingDate = closingTarget[0].split("\\.");
            if (closingDate.length > 1) {
                String day = closingDate[0].length() > 1 ? closingDate[0] : "0" + closingDate[0];
                String month = closingDate[1].length() > 1 ? closingDate[1] : "0" + closingDate[1];
                closingText = day + "." + month + " - ";
            }
            String[] closingTime = closingTarget[1].split(":");
            if (closingTime.length > 1) {
                String hour = closingTime[0].length() > 1 ? closingTime[0] : "0" + closingTime[0];
                String minute = closingTime[1].length() > 1 ? closingTime[1] : "0" + closingTime[1];
                closingText += hour + ":" + minute;
            }
            closeDetailTV.setText(closingText);
        } else {
                closeDetailTV.setText(closingText);
        }

        return rowView;
    }
}
