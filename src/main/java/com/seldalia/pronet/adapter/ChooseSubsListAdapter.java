/*
 * Subscription picker shown inside a popup, in single or multi mode. subsIds holds the chosen
 * subscription IDs and selectedSubscription holds the row last picked. getView marks rows active
 * from subsIds in multi mode, or from selectedSubscription in single mode. Each row's two buttons
 * toggle that row's ID and redraw the list; in single mode they also dismiss the popup. getSubsIds
 * hands back the same list so the choice can be read afterwards.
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
import com.seldalia.pronet.network.model.Subscription;

import java.util.ArrayList;
import java.util.List;

public class ChooseSubsListAdapter extends ArrayAdapter<Subscription> {

    private final Context context;
    private Subscription[] values;
    public Subscription selectedSubscription;
    public List<Long> subsIds;
    private PopupWindow pw;
    private ImageView rightIV;
    /**
     * Unboxed wherever it is tested, so it must not be null.
     */
    private Boolean multiSelect;

    public ChooseSubsListAdapter(Context context, Subscription[] values, Boolean multi, PopupWindow pForm, List<Long> subs) {
        super(context, -1, values);
        this.context = context;
        this.values = values;
        multiSelect = multi;
        pw = pForm;
        // The caller's list is kept, not copied, so every toggle changes the caller's list in
        // place. Only a null argument gets a fresh empty list.
        subsIds = subs;
        if (subsIds == null) {
            subsIds = new ArrayList<>();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.row_select, parent, false);
        final Subscription subscription = values[position];
        AutoResizeTextView titleTV = rowView.findViewById(R.id.titleTV);
        AutoResizeTextView detailTV = rowView.findViewById(R.id.detailTV);

        titleTV.setText("" + subscription.getSubscriptionHead());
        detailTV.setVisibility(View.GONE);

        Button rightBtn = rowView.findViewById(R.id.rightBtn);
        Button leftBtn = rowView.findViewById(R.id.leftBtn);
        rightIV = rowView.findViewById(R.id.rightIV);
        // In multi mode membership in subsIds decides the icon, and each active row also becomes
        // selectedSubscription, so the last active row drawn wins. In single mode only
        // selectedSubscription counts, so starting IDs mark no row until a tap sets it.
        if (subsIds.contains(subscription.getSubscriptionID()) && multiSelect) {
            selectedSubscription = subscription;
            rightIV.setImageDrawable(rowView.getResources().getDrawable(R.drawable.select_active));
        } else if (selectedSubscription != null && selectedSubscription.getSubscriptionID() == subscription.getSubscriptionID() && !multiSelect) {
            selectedSubscription = subscription;
            rightIV.setImageDrawable(rowView.getResources().getDrawable(R.drawable.select_active));
        } else {
            rightIV.setImageDrawable(rowView.getResources().getDrawable(R.drawable.select_passive));
        }
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap toggles the row. An unselected ID is added and becomes
                // selectedSubscription; a selected ID is removed and selectedSubscription is
                // cleared. In single mode a tap always picks its row, in place of earlier IDs.
                if (!multiSelect) {
                    subsIds.clear();
                }
                if (!subsIds.contains(values[position].getSubscriptionID())) {
                    selectedSubscription = values[position];
                    subsIds.add(selectedSubscription.getSubscriptionID());
                } else {
                    selectedSubscription = null;
                    // The ID is a long value, so this removes the matching Long by value, not an
                    // element at that index.
                    subsIds.remove(values[position].getSubscriptionID());

                }
                notifyDataSetChanged();
                if (!multiSelect) {
                    pw.dismiss();
                }
            }
        });
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the right button, so the whole row width acts as one target.
                if (!multiSelect) {
                    subsIds.clear();
                }
                if (!subsIds.contains(values[position].getSubscriptionID())) {
                    selectedSubscription = values[position];
                    subsIds.add(selectedSubscription.getSubscriptionID());
                } else {
                    selectedSubscription = null;
                    subsIds.remove(values[position].getSubscriptionID());

                }
                notifyDataSetChanged();
                if (!multiSelect) {
                    pw.dismiss();
                }
            }
        });
        return rowView;
    }

    /**
     * Returns the live list, not a copy; later taps still change it.
     */
    public List<Long> getSubsIds() {
        return subsIds;
    }
}
