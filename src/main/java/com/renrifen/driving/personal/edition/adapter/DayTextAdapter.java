/*
 * Fills a calendar-style grid with one cell per DateInfo. Each cell shows the day of the month, a
 * green ring when isHas is true, and a yellow filled circle for today. getView binds each cell and
 * asks isToday whether a date falls on the current day, which it decides by comparing both dates
 * formatted as yyyy-MM-dd.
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
import com.renrifen.driving.personal.edition.model.DateInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DayTextAdapter extends BaseAdapter {
	private List<DateInfo> mDateInfos;

	/**
	 * Used only by isToday, so that two dates compare equal whenever they share a calendar day,
	 * whatever their time of day.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Produces the two-digit day of the month, which getView then turns into a number.
	 */
	private SimpleDateFormat sdf1 = new SimpleDateFormat("dd");

	private Context mContext;

	public DayTextAdapter(Context context, List<DateInfo> dateInfoList) {
		this.mContext = context;
		this.mDateInfos = dateInfoList;
	}

	@Override
	public int getCount() {
		// The list must be non-null before the grid asks for its size.
		return mDateInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mDateInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setPosition(int position) {
		this.mPosition = position;
		notifyDataSetChanged();
	}

    private int mPosition = -1;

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
		
		DateInfo dateInfo = mDateInfos.get(position);
		// A null date leaves the cell blank. isToday also returns false for it, so the cell gets
		// no today styling.
		if (dateInfo.getDate() == null) {
			viewHolder.mTxtPosition.setText("");
		} else {
			// Integer.valueOf strips the leading zero from the "dd" text, so "07" becomes 7 on
			// screen.
			viewHolder.mTxtPosition.setText("" + Integer.valueOf(sdf1.format(dateInfo.getDate())));
		}
		
		// Both branches set the background and the text colour, so a recycled cell never keeps the
		// styling of the date it showed before.
		if (dateInfo.isHas()) {
			viewHolder.mTxtPosition.setBackgroundResource(R.drawable.bg_hoop_green);
			viewHolder.mTxtPosition.setTextColor(Color.parseColor("#2AA738"));
		} else {
			viewHolder.mTxtPosition.setBackgroundResource(R.color.white);
			viewHolder.mTxtPosition.setTextColor(mContext.getResources().getColor(R.color.text_color_33));
		}
		
		
		// This check runs last so that today's yellow circle replaces the green ring, even when
		// isHas is also true.
		if (isToday(dateInfo.getDate())) {
			viewHolder.mTxtPosition.setBackgroundResource(R.drawable.bg_circle_yellow);
			viewHolder.mTxtPosition.setTextColor(mContext.getResources().getColor(
					R.color.white));
		}
		return convertView;
	}

	private boolean isToday(Date date) {
		if (date == null) {
			return false;
		}
		// Both dates are formatted in the default time zone, so equal strings mean the same
		// calendar day on this device.
		String currDate = sdf.format(new Date());
		String data = sdf.format(date);
		return  currDate.equals(data);
	}
	
	class ViewHolder {
		public TextView mTxtPosition;
	}
}
