/*
 * Shows each string of a fixed array as one row of a list, reusing rows through a ViewHolder that
 * caches the row's text view.
 */
package com.renrifen.driving.personal.edition.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.R;

public class DrivingTypeAdapter extends BaseAdapter {

	private Context mContext;

	private String[] mStrArr;

	private LayoutInflater mLayoutInflater;

	public DrivingTypeAdapter(Context context, String[] strArr) {
		this.mContext = context;
		this.mStrArr = strArr;
		this.mLayoutInflater = LayoutInflater.from(mContext);
	}

	// 返回该列表包含的项目数
	@Override
	public int getCount() {
		// A null array gives zero rows, so getView is never asked to index it.
		return mStrArr != null ? mStrArr.length : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, rather than the string at that
		// position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (converView == null) {
			converView = mLayoutInflater.inflate(R.layout.item_driving_type, null);
			viewHolder = new ViewHolder();
			viewHolder.mTxtView = (TextView) converView.findViewById(R.id.item_driving_type_text);
			converView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) converView.getTag();
		}
		// The background is reset to white on every bind, so a recycled row always starts from the
		// same look.
		viewHolder.mTxtView.setBackgroundResource(R.color.white);
		viewHolder.mTxtView.setText(mStrArr[position]);
		return converView;
	}

	class ViewHolder {
		public LinearLayout mLinearLayout;
		public TextView mTxtView;
	}
}
