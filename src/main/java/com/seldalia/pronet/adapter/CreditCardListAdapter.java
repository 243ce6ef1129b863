/*
 * Read-only list of credit cards, one row per card. Each row shows an icon chosen by whether a
 * subscription uses the card, the holder name, the card number and the last-use date exactly as
 * the model returns them.
 */
package com.seldalia.pronet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.seldalia.pronet.R;
import com.seldalia.pronet.components.AutoResizeTextView;
import com.seldalia.pronet.network.model.CreditCard;

public class CreditCardListAdapter extends ArrayAdapter<CreditCard> {

    private final Context context;
    private final CreditCard[] values;

    public CreditCardListAdapter(Context context,
                                 CreditCard[] values) {
        super(context, -1, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.row_credit_card, parent, false);
        ImageView iconServiceIV = rowView.findViewById(R.id.iconServiceIV);
        AutoResizeTextView holderNameTV = rowView.findViewById(R.id.holderNameTV);
        CreditCard cc = values[position];
        // Cards used by a subscription get the regular card icon; all others get the passive one.
        if (cc.isUsedBySubscription()) {
            iconServiceIV.setImageDrawable(rowView.getResources().getDrawable(R.drawable.ic_credit_card));
        } else {
            iconServiceIV.setImageDrawable(rowView.getResources().getDrawable(R.drawable.passive_creditcard));
        }
        holderNameTV.setText(cc.getCreditCardUserName());

        AutoResizeTextView numberTV = rowView.findViewById(R.id.numberTV);
        // The number is shown as the model returns it, with no formatting in this adapter.
        numberTV.setText(cc.getCreditCardNumber());

        AutoResizeTextView dateTV = rowView.findViewById(R.id.dateTV);
        dateTV.setText(cc.getLastUseDate());
        return rowView;
    }

}
