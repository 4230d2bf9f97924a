/*
 * Lists districts in a filter popup, one text row per FilterDistrictInfo. It uses the ViewHolder
 * pattern with item_filter_condition. The row color follows each item's isChecked flag: green when
 * checked, the normal text color otherwise. Marking a different district therefore means changing
 * the flags in the list and then calling notifyDataSetChanged.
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

/**
 * 区县筛选弹窗列表：每行一个区县名，选中的一行显示为绿色。
 */
public class FilterConditionAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<FilterDistrictInfo> mFilterDistrictInfos;

    public FilterConditionAdapter(Context context, List<FilterDistrictInfo> filterDistrictInfos) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mFilterDistrictInfos = filterDistrictInfos;
    }

    @Override
    public int getCount() {
        // Null list gives zero rows; getItem and getView depend on this.
        return mFilterDistrictInfos != null ? mFilterDistrictInfos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mFilterDistrictInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position is used as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflate and cache the text view only when there is no recycled row to reuse.
            convertView = mLayoutInflater.inflate(R.layout.item_filter_condition, null);
            viewHolder = new ViewHolder();
            viewHolder.mTxtDistrict = (TextView) convertView.findViewById(R.id.tv_filter_district);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        FilterDistrictInfo filterDistrictInfo = mFilterDistrictInfos.get(position);
        viewHolder.mTxtDistrict.setText(filterDistrictInfo.getDistrict());
        // 当前选中的区县用绿色，其余为正文色
        if (filterDistrictInfo.isChecked()) {
            viewHolder.mTxtDistrict.setTextColor(mContext.getResources().getColor(R.color.green));
        } else {
            viewHolder.mTxtDistrict.setTextColor(mContext.getResources().getColor(R.color.text_color_33));
        }
        return convertView;
    }

    class ViewHolder {
        TextView mTxtDistrict;
    }
}
