/*
 * Fills a grid with one icon per drawable id, painting a blue circle behind the cell at
 * selectedIcon and a grey circle behind all others. Cells are reused through convertView, and both
 * the icon and the background are set on every bind.
 */
package com.seldalia.pronet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.seldalia.pronet.R;
import com.seldalia.pronet.fragments.EditNickNameFragment;

/**
 * iconIds holds drawable resource ids, one grid cell per id.
 */
public class IconGridAdapter extends BaseAdapter
{
	private Context context;
	private final int[] iconIds;
	/**
	 * getView reads this index on each bind, so a new value shows once the cells are drawn again;
	 * an index outside 0..length-1 leaves every circle grey.
	 */
	public int selectedIcon = 0;
	private EditNickNameFragment editNickNameFragment;

	public IconGridAdapter(Context context, int[] iconIds, EditNickNameFragment editNickNameFragment, int selectedIcon)
	{
		this.context = context;
		this.iconIds = iconIds;
		this.editNickNameFragment = editNickNameFragment;
		this.selectedIcon = selectedIcon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View gridView;

		if (convertView == null)
		{
			gridView = inflater.inflate(R.layout.row_only_icon, null);

		}
		else
		{
			// A recycled cell keeps its old drawables until the two set calls below overwrite both
			// of them.
			gridView = convertView;
		}

		RelativeLayout circleRL = gridView.findViewById(R.id.circleRL);
		ImageView iconIV = gridView.findViewById(R.id.iconIV);
		iconIV.setImageDrawable(gridView.getResources().getDrawable(iconIds[position]));
		// With selectedIcon 2, only the third cell gets blue_circle_view and every other cell gets
		// grey_circle_view.
		circleRL.setBackground(gridView.getResources().getDrawable(
				selectedIcon == position ? R.drawable.blue_circle_view : R.drawable.grey_circle_view));

		return gridView;

	}

	@Override
	public int getCount()
	{
		// One cell per id, so an empty array gives an empty grid.
		return iconIds.length;
	}

	@Override
	public Object getItem(int position)
	{
		// getItem returns null and getItemId returns 0, so callers must work from the position and
		// iconIds.
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}
}
