/*
 * Draws a grid of numbered cells from an int array, where 0 means an empty cell. A cell is
 * highlighted when its number also appears at the same index of a second array set through
 * setIntArray. setPosition stores a cell number, not an index, to mark as chosen. Both setters
 * call notifyDataSetChanged so the grid redraws at once.
 */
package com.renrifen.driving.personal.edition.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.R;

public class GridViewAdapter extends BaseAdapter {

	private int[] mIntArray;

	private Context mContext;

	/**
	 * Must be set through setIntArray, and be at least as long as mIntArray, before the grid
	 * draws, because getView reads it at every position.
	 */
	private int[] mIntDataArrat;

	public GridViewAdapter(Context context, int[] intArray) {
		this.mContext = context;
		this.mIntArray = intArray;
	}

	@Override
	public int getCount() {
		return mIntArray != null ? mIntArray.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every cell reports id 0.
		return 0;
	}

	public void setPosition(int position) {
		this.mPosition = position;
		notifyDataSetChanged();
	}

    /**
     * -1 never equals a positive cell number, so no cell gets the yellow mark until setPosition is
     * called.
     */
    private int mPosition = -1;

	public void setIntArray(int[] arr) {
		this.mIntDataArrat = arr;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.layout_grid_view, null);
			viewHolder.mTxtPosition = (TextView) convertView.findViewById(R.id.item_grid_view);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Zero cells show empty text and, failing the check below that requires a number above 0,
		// stay white.
		if (mIntArray[position] == 0) {
			viewHolder.mTxtPosition.setText("");
		} else {
			viewHolder.mTxtPosition.setText("" + mIntArray[position]);
		}
		// Example: with mIntArray {0, 0, 1, 2}, mIntDataArrat {0, 0, 0, 2} and mPosition 2, only
		// the last cell passes this check, and because its number equals mPosition it turns
		// yellow.
		if (mIntArray[position] == mIntDataArrat[position] && mIntArray[position] > 0) {
			// mPosition is compared with the cell's number, not with its index in the grid.
			if (mIntArray[position] == mPosition) {
				viewHolder.mTxtPosition.setBackgroundResource(R.drawable.bg_circle_yellow);
				viewHolder.mTxtPosition.setTextColor(mContext.getResources().getColor(
						R.color.white));
			} else {
				viewHolder.mTxtPosition.setBackgroundResource(R.drawable.bg_hoop_green);
				viewHolder.mTxtPosition.setTextColor(Color.parseColor("#2AA738"));
			}
		} else {
			// Unmatched cells are reset to white with dark text, so a recycled cell does not keep
			// an earlier highlight.
			viewHolder.mTxtPosition.setBackgroundResource(R.color.white);
			viewHolder.mTxtPosition.setTextColor(mContext.getResources().getColor(R.color.text_color_33));
		}
		return convertView;
	}

	class ViewHolder {
		public TextView mTxtPosition;
	}

}
