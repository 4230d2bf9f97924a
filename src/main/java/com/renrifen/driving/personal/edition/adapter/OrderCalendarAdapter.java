/*
 * Shows a calendar as a list of months, one row per inner list of DateInfo. Each row has a month
 * heading and a MyGridView of days, and the grid is filled by DayTextAdapter. Tapping a day posts
 * an OrderEvent carrying that day's date on the default EventBus, so whichever subscriber is
 * registered receives the choice. The outer list is kept by reference, so changes the caller makes
 * to it appear after the adapter is notified.
 */
package com.renrifen.driving.personal.edition.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.event.OrderEvent;
import com.renrifen.driving.personal.edition.model.DateInfo;
import com.renrifen.driving.personal.edition.view.MyGridView;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.List;

public class OrderCalendarAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Each inner list must hold at least eleven entries, because getView reads index 10 to build
     * the month heading.
     */
    private List<List<DateInfo>> mDateInfoLists;

    public OrderCalendarAdapter(Context context, List<List<DateInfo>> dateInfos) {
        mContext = context;
        mDateInfoLists = dateInfos;
        mInflater = LayoutInflater.from(context);
    }

    public static class ViewHolder {
        TextView month;
        MyGridView gridView;
    }

    @Override
    public int getCount() {
        return mDateInfoLists.size();
    }

    @Override
    public Object getItem(int position) {
        return mDateInfoLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The holder is created and tagged only when a row is first inflated; recycled rows read
        // it back from the tag.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_month_list,
                    null);
            holder.month = (TextView) convertView.findViewById(R.id.tv_month);
            holder.gridView = (MyGridView) convertView.findViewById(R.id.grid_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final List<DateInfo> dateInfos = mDateInfoLists.get(position);
        // The heading is formatted as year and month from the entry at index 10, not the first
        // one; an inner list with fewer than eleven entries throws IndexOutOfBoundsException here.
        String monthStr = new SimpleDateFormat("yyyy年MM月").format(dateInfos.get(10)
                .getDate());
        holder.month.setText(monthStr);

        // A new DayTextAdapter and click listener are set on every bind, so a recycled row shows
        // this month's days and its listener uses this row's final dateInfos.
        DayTextAdapter adapter = new DayTextAdapter(mContext, dateInfos);
        holder.gridView.setAdapter(adapter);
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Here position is the index of the tapped cell in the day grid and shadows the
                // outer row position; it indexes the same dateInfos list that the grid's adapter
                // was built from.
                EventBus.getDefault().post(new OrderEvent(dateInfos.get(position).getDate()));
            }
        });

        return convertView;
    }
}
