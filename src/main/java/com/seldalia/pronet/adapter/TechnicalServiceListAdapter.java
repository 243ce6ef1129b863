/*
 * Builds the rows of a summary list for one technical service case, with layout and text chosen by
 * row position. The values array only sets the row count. Position 0 is a title taken from the
 * part of the service head before the first "/", or from the logged-in subscription's full text.
 * Positions 1 to 5 are label/value rows, position 6 is a title-style row with the full service
 * head, and later positions get an empty layout.
 */
package com.seldalia.pronet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.seldalia.pronet.R;
import com.seldalia.pronet.components.AutoResizeTextView;
import com.seldalia.pronet.network.model.LoginUser;
import com.seldalia.pronet.network.model.TechnicalServiceCase;

public class TechnicalServiceListAdapter extends ArrayAdapter<String> {
    private final Context context;
    private final String[] values;
    private TechnicalServiceCase technicalServiceCase;


    public TechnicalServiceListAdapter(Context context, String[] values, TechnicalServiceCase technicalServiceCase) {
        // -1 is passed as the row resource because getView inflates every row itself.
        super(context, -1, values);
        this.context = context;
        this.values = values;
        this.technicalServiceCase = technicalServiceCase;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (position == 0) {
            View rowView = inflater.inflate(R.layout.row_with_title_tv_bottom, parent, false);

            AutoResizeTextView leftTV = rowView.findViewById(R.id.leftTV);
            AutoResizeTextView rightTV = rowView.findViewById(R.id.rightTV);
            leftTV.setText("");

            // split drops trailing empty strings, so "Arıza/Modem" gives the title "Arıza". A head
            // with no "/" yields one element, the whole head, and a head of only "/" characters
            // yields length 0, which is the only case that selects the subscription text.
            String serviceHeadArray[] = technicalServiceCase.getServiceHead().split("/");

            String subscriptionFullTextHeader = "";
            // The fallback stays an empty string when the singleton has no subscription or that
            // subscription has no full text.
            if (LoginUser.getInstance().subscription != null && LoginUser.getInstance().subscription.getSubscriptionFullText() != null) {
                subscriptionFullTextHeader = LoginUser.getInstance().subscription.getSubscriptionFullText();
            }

            rightTV.setText((serviceHeadArray.length > 0) ? serviceHeadArray[0] : subscriptionFullTextHeader);

            return rowView;
        } else if (position > 0 && position < 6) {
            View rowView = inflater.inflate(R.layout.row_with_two_tv, parent, false);

            AutoResizeTextView leftTV = rowView.findViewById(R.id.leftTV);
            AutoResizeTextView rightTV = rowView.findViewById(R.id.rightTV);

            if (position == 1) {
                leftTV.setText("Başvuru Tarihi");
                rightTV.setText(technicalServiceCase.getRecordDate());
            } else if (position == 2) {
                leftTV.setText("Başvuru No");
                rightTV.setText(technicalServiceCase.getServiceNo());
            } else if (position == 3) {
                leftTV.setText("Kategori");
                rightTV.setText(technicalServiceCase.getServiceCat());
            } else if (position == 4) {
                leftTV.setText("Durum");
                rightTV.setText(technicalServiceCase.getServiceSubStatus());
            } else if (position == 5) {
                leftTV.setText("Aşama");
                rightTV.setText(technicalServiceCase.getStage());
            } else if (position == 6) {
                leftTV.setText("Konu");
                rightTV.setText(technicalServiceCase.getServiceHead());
            }

            return rowView;
        } else if (position == 6) {
            View rowView = inflater.inflate(R.layout.row_with_title_tv_bottom, parent, false);

            AutoResizeTextView leftTV = rowView.findViewById(R.id.leftTV);
            AutoResizeTextView rightTV = rowView.findViewById(R.id.rightTV);
            // In this layout the right view holds the fixed label and the left view holds the
            // service head text.
            rightTV.setText("Konu");
            leftTV.setText(technicalServiceCase.getServiceHead());

            return rowView;
        } else {
            // Positions 7 and beyond get a fresh row_technical_service layout with no case data
            // set.
            return inflater.inflate(R.layout.row_technical_service, parent, false);
        }
    }
}
