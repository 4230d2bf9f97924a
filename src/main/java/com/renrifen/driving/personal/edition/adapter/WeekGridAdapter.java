/*
 * Fills a one-week grid from DateInfo entries, each cell showing a weekday character above the day
 * of month. Days whose isHas is true get a green ring. The cell chosen through setPosition gets a
 * yellow circle with white text, applied after and so over the green style. mPosition starts at
 * -1, so no cell is highlighted until setPosition is called.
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
import java.util.ArrayList;
import java.util.List;

public class WeekGridAdapter extends BaseAdapter {

    /**
     * Index 0 is Sunday through index 6 Saturday, read by row position, so labels match only when
     * the date list starts on a Sunday, and an eighth entry would throw.
     */
    private List<String> mWeeks;
    private Context mContext;
    private List<DateInfo> mDateInfos;
    /**
     * Formats the day of month as two digits, for example "05".
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("dd");
    private int mPosition = -1;

    public WeekGridAdapter(Context context, List<DateInfo> dateInfos) {
        mContext = context;
        mDateInfos = dateInfos;
        mWeeks = initWeeks();

    }

    private List<String> initWeeks() {
        List<String> temp = new ArrayList<String>();
        temp.add("日");
        temp.add("一");
        temp.add("二");
        temp.add("三");
        temp.add("四");
        temp.add("五");
        temp.add("六");

        return temp;
    }

    @Override
    public int getCount() {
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

    /**
     * notifyDataSetChanged redraws every visible cell, so the previously highlighted cell returns
     * to its normal style.
     */
    public void setPosition(int position) {
        mPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_week_grid, null);
            holder.mWeekNum = (TextView) view.findViewById(R.id.tv_week_num);
            holder.mDay = (TextView) view.findViewById(R.id.tv_day);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        DateInfo dateInfo = mDateInfos.get(position);

        holder.mWeekNum.setText(mWeeks.get(position));
        // Parsing the formatted day drops a leading zero, so "05" is shown as 5.
        holder.mDay.setText("" + Integer.valueOf(sdf.format(dateInfo.getDate())));

        if (dateInfo.isHas()) {
            holder.mDay.setBackgroundResource(R.drawable.bg_hoop_green);
            holder.mDay.setTextColor(Color.parseColor("#2AA738"));
        } else {
            holder.mDay.setBackgroundResource(R.color.white);
            holder.mDay.setTextColor(mContext.getResources().getColor(R.color.text_color_33));
        }

        if (position == mPosition) {
            holder.mDay.setBackgroundResource(R.drawable.bg_circle_yellow);
            holder.mDay.setTextColor(mContext.getResources().getColor(R.color.white));
        }

        return view;
    }

    class ViewHolder {
        public TextView mWeekNum;
        public TextView mDay;
    }

}
