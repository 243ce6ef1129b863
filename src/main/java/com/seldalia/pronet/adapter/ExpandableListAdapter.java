/*
 * Backs a two-level expandable list: each group is a header string, and its children are strings
 * looked up in a map keyed by that header. Group rows show the header text with a green down-arrow
 * and hide the detail text. Child rows render their string as HTML and hide the icon and detail
 * text. Both row kinds reuse convertView when one is passed in.
 */
package com.seldalia.pronet.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldalia.pronet.R;
import com.seldalia.pronet.fragments.SSSFragment;

import java.util.HashMap;
import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter
{

	private Context _context;
	private List<String> _listDataHeader; // header titles
	// child data in format of header title, child title
	private HashMap<String, List<String>> _listDataChild;
	private SSSFragment sssFragment;

	public ExpandableListAdapter(Context context, List<String> listDataHeader, HashMap<String, List<String>> listChildData, SSSFragment sssFragment)
	{
		this._context = context;
		this._listDataHeader = listDataHeader;
		this._listDataChild = listChildData;
		this.sssFragment = sssFragment;
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon)
	{
		// Two lookups: the header at groupPosition, then that header's child list at
		// childPosititon.
		return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// Ids are just positions, so they change when the lists change; hasStableIds reports false
		// for this reason.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{

		final String childText = (String) getChild(groupPosition, childPosition);

		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.row_child_right_arrow_nonsmall, null);
		}

		TextView txtListChild = convertView.findViewById(R.id.mainTV);
		ImageView rightIV = convertView.findViewById(R.id.rightIV);
		// Visibility is set on every bind, not just on first inflation, so a recycled view always
		// ends up with these parts hidden.
		rightIV.setVisibility(View.GONE);
		TextView detailTV = convertView.findViewById(R.id.detailTV);
		detailTV.setVisibility(View.GONE);

		// The child text is parsed as HTML, so a child such as "<b>x</b>" shows bold text and
		// entities are decoded.
		txtListChild.setText(Html.fromHtml(childText));
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return this._listDataChild.get(this._listDataHeader.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return this._listDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount()
	{
		return this._listDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		String headerTitle = (String) getGroup(groupPosition);
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.row_right_arrow_nonsmall, null);
		}
		TextView lblListHeader = convertView.findViewById(R.id.mainTV);
		TextView detailTV = convertView.findViewById(R.id.detailTV);
		detailTV.setVisibility(View.GONE);
		ImageView rightIV = convertView.findViewById(R.id.rightIV);
		// The arrow drawable is reset on every bind, whether or not the group is expanded.
		rightIV.setImageDrawable(convertView.getResources().getDrawable(R.drawable.down_arrow_green));
		lblListHeader.setText(headerTitle);

		return convertView;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		// Children report themselves selectable, so the list delivers child clicks to any
		// listener.
		return true;
	}
}
