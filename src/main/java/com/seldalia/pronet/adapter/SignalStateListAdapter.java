/*
 * Lists partitions from a PartitionInfo array, building a new row_signalstate row on every getView
 * call. Each row shows an unlocked padlock for an active partition and a locked one otherwise,
 * next to the partition's name.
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
import com.seldalia.pronet.fragments.SignalStateFragment;
import com.seldalia.pronet.network.model.PartitionInfo;

/**
 * Sinyal Durumu listesi adaptörü
 *
 */
public class SignalStateListAdapter extends ArrayAdapter<PartitionInfo> {
    private final Context context;
    private PartitionInfo[] values;
    private SignalStateFragment signalStateFragment;

    public SignalStateListAdapter(Context context, SignalStateFragment signalStateFragment, PartitionInfo[] values) {
        // -1 is a placeholder layout; rows are inflated in getView, and the array given here also
        // supplies the row count.
        super(context, -1, values);
        this.context = context;
        this.values = values;
        this.signalStateFragment = signalStateFragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.row_signalstate, parent, false);
        // position indexes values directly, the same array handed to the base adapter.
        final PartitionInfo partitionInfo = values[position];
        final ImageView signalNoIV = rowView.findViewById(R.id.signalNoIV);
        if (partitionInfo.getActive()) {
            signalNoIV.setImageDrawable(rowView.getResources().getDrawable(R.drawable.ic_unlocked_padlock));
        } else {
            signalNoIV.setImageDrawable(rowView.getResources().getDrawable(R.drawable.ic_locked_padlock));
        }
        final AutoResizeTextView titleTV = rowView.findViewById(R.id.titleTV);
        // Appending "" makes a null name display as the text "null".
        titleTV.setText(partitionInfo.getName() + "");
        return rowView;
    }
}
