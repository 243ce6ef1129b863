/*
 * Picks a row layout from the position alone: row 0 gets the fixed layout, row 1 the system
 * header, and every later row the system row layout. No text from values is bound into the rows.
 */
package com.seldalia.pronet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.seldalia.pronet.R;

public class HomeListAdapter extends ArrayAdapter<String>
{
	private final Context context;
	private final String[] values;

	public HomeListAdapter(Context context, String[] values)
	{
		// The row count comes from values through the base adapter, so 5 values give one fixed
		// row, one header and 3 system rows.
		super(context, -1, values);
		this.context = context;
		this.values = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView;
		if (position == 0)
		{
			rowView = inflater.inflate(R.layout.row_fragment_home_const, parent, false);
		}
		else if (position == 1)
		{
			rowView = inflater.inflate(R.layout.home_system_header, parent, false);
		}
		else
		{
			rowView = inflater.inflate(R.layout.row_home_system, parent, false);
		}

		return rowView;

	}

}
