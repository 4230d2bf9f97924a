/*
 * Supplies district names from a FilterDistrictInfo list to a spinner-style view. getView draws
 * the closed selection with spinner_resource and its text1 view, while getDropDownView draws each
 * entry of the open list with spinner_text, whose root view is itself the TextView. getItem
 * returns the district name, which getView displays.
 */
package com.renrifen.driving.personal.edition.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.model.FilterDistrictInfo;

import java.util.List;

public class FilterDistrictAdapter extends BaseAdapter {

	private List<FilterDistrictInfo> mFilterDistrictInfos;

	private Context mContext;

	private LayoutInflater layout;
	private int mResource;

	public FilterDistrictAdapter(Context context, List<FilterDistrictInfo> filterDistrictInfos) {
		this.mContext = context;
		this.mFilterDistrictInfos = filterDistrictInfos;
		layout = LayoutInflater.from(context);
		// The closed view's layout is fixed at construction, and getView inflates it whenever it
		// is given no view to reuse.
		mResource = R.layout.spinner_resource;
	}

	@Override
	public int getCount() {
		// The list must be non-null, because its size is read with no check.
		return mFilterDistrictInfos.size();
	}

	@Override
	public String getItem(int position) {
		FilterDistrictInfo FilterDistrictInfo = mFilterDistrictInfos.get(position);
		return FilterDistrictInfo.getDistrict();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// Inflating against the parent with attachToRoot false gives the view layout params
			// sized for the parent without adding it; the spinner adds it.
			view = layout.inflate(mResource, parent, false);
		}
		TextView tv = (TextView) view.findViewById(R.id.text1);

		// getView shows the name through getItem, so both the closed view and the drop-down read
		// getDistrict from the same record.
		tv.setText(getItem(position) + "");

		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layout.inflate(R.layout.spinner_text, null);
		}
		// The cast holds only while spinner_text has a TextView as its root view.
		TextView tv = (TextView) convertView;

		FilterDistrictInfo FilterDistrictInfo = mFilterDistrictInfos.get(position);
		tv.setText(FilterDistrictInfo.getDistrict());
		return convertView;
	}
}
