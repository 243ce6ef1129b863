/*
 * Shows alarm zones as read-only text rows, one for each entry in the given AlarmUser array. Each
 * row shows that entry's zone number and zone name. The fragment, partition id and user id are
 * stored by the constructor, but getView never uses them.
 */
package com.seldalia.pronet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.seldalia.pronet.R;
import com.seldalia.pronet.components.AutoResizeTextView;
import com.seldalia.pronet.fragments.ZoneListFragment;
import com.seldalia.pronet.network.model.AlarmUser;

public class ZoneListAdapter extends ArrayAdapter<AlarmUser> {
    private final Context context;
    private AlarmUser[] values;
    private String partitionId;
    private String userId;

    private ZoneListFragment zoneListFragment;

    public ZoneListAdapter(final Context context, ZoneListFragment _zoneListFragment, String _partitionId, String _userId, AlarmUser[] _values) {
        super(context, -1, _values);
        this.context = context;
        this.values = _values;
        this.partitionId = _partitionId;
        this.userId = _userId;
        zoneListFragment = _zoneListFragment;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new row_onlytext layout and ignores convertView.
        View rowView = inflater.inflate(R.layout.row_onlytext, parent, false);
        // The position indexes values directly, so it must be the same array handed to
        // ArrayAdapter.
        final AlarmUser zone = values[position];

        AutoResizeTextView zoneCode = rowView.findViewById(R.id.zoneNoTV);
        // Concatenating with "" turns the value into text for the view.
        zoneCode.setText("" + zone.getZoneNo());

        AutoResizeTextView titleTV = rowView.findViewById(R.id.titleTV);
        titleTV.setText("" + zone.getZoneName());

        return rowView;
    }
}
