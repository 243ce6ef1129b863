/*
 * Shows one row per filter string, with the check icon visible only on the row whose text equals
 * selectedType.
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

public class FilterListAdapter extends ArrayAdapter<String>
{
	private final Context context;
	private String[] values;
	private ImageView rightIV;
	/**
	 * The constructor replaces null with "", so the equals call in getView always has a receiver;
	 * reassigning null later would break that.
	 */
	public String selectedType;

	public FilterListAdapter(Context context, String[] values, String selectedType)
	{
		super(context, -1, values);
		this.context = context;
		this.values = values;
		this.selectedType = selectedType == null ? "" : selectedType;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is not reused.
		final View rowView = inflater.inflate(R.layout.row_filter, parent, false);
		final String value = values[position];
		AutoResizeTextView mainTV = rowView.findViewById(R.id.systemNameTV);
		mainTV.setText(value);
		rightIV = rowView.findViewById(R.id.rightIV);
		// The match is exact and case-sensitive through String.equals.
		if (selectedType.equals(value))
		{
			rightIV.setVisibility(View.VISIBLE);
		}
		else
		{
			rightIV.setVisibility(View.GONE);
		}

		return rowView;

	}

}
