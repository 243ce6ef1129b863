/*
 * Single-choice string list in a popup, with the same behaviour as the open/close hour chooser.
 * The row whose text equals selectedType gets the active icon and disabled buttons. A tap on any
 * other row stores its string in the public selectedType, redraws the rows and dismisses the
 * popup, so at most one choice is made per popup.
 */
package com.seldalia.pronet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.seldalia.pronet.R;
import com.seldalia.pronet.components.AutoResizeTextView;

public class ChooseTypeListAdapter extends ArrayAdapter<String> {

    private final Context context;
    private String[] values;
    public String selectedType;
    private PopupWindow pw;
    private ImageView rightIV;

    public ChooseTypeListAdapter(Context context, String[] values, PopupWindow pForm, String typeSub) {
        super(context, -1, values);
        this.context = context;
        this.values = values;
        pw = pForm;
        // A null starting type becomes an empty string so the equals check in getView never has a
        // null receiver.
        selectedType = typeSub != null ? typeSub : "";
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.row_select, parent, false);
        final String value = values[position];
        AutoResizeTextView titleTV = rowView.findViewById(R.id.titleTV);
        AutoResizeTextView detailTV = rowView.findViewById(R.id.detailTV);

        titleTV.setText(value);
        detailTV.setVisibility(View.GONE);

        Button rightBtn = rowView.findViewById(R.id.rightBtn);
        Button leftBtn = rowView.findViewById(R.id.leftBtn);
        // Reassigned for each row built, so the field only refers to the icon of the most recent
        // row.
        rightIV = rowView.findViewById(R.id.rightIV);
        // An exact, case-sensitive string match marks the current choice and blocks picking it
        // again.
        if (selectedType.equals(value)) {
            rightIV.setImageDrawable(rowView.getResources().getDrawable(R.drawable.select_active));
            rightBtn.setEnabled(false);
            leftBtn.setEnabled(false);
        } else {
            rightIV.setImageDrawable(rowView.getResources().getDrawable(R.drawable.select_passive));
            rightBtn.setEnabled(true);
            leftBtn.setEnabled(true);
        }
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedType = values[position];
                notifyDataSetChanged();
                pw.dismiss();
            }
        });
        // Mirrors the right button, so a tap on either side of the row picks it.
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedType = values[position];
                notifyDataSetChanged();
                pw.dismiss();
            }
        });
        return rowView;
    }
}
