/*
 * Fills a city picker from one of two sources: the full city list when it is non-null, otherwise
 * the city history list, capped at three rows. getCount and getView test the same field in the
 * same order, so both read the same list.
 */
package com.renrifen.driving.personal.edition.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.model.CityHistoryInfo;
import com.renrifen.driving.personal.edition.model.CityInfo;

import java.util.List;

public class CityChooseAdapter extends BaseAdapter {
    private Context mContext;
    private List<CityInfo> mCityInfos;
    private List<CityHistoryInfo> mCityHistoryInfos;
    private LayoutInflater mLayoutInflater;

    public CityChooseAdapter(Context context, List<CityInfo> cityInfos, List<CityHistoryInfo> cityHistoryInfos) {
        super();
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mCityInfos = cityInfos;
        mCityHistoryInfos = cityHistoryInfos;
    }

    @Override
    public int getCount() {
        // The full list wins even when it is empty, so a non-null empty city list gives zero rows
        // and hides the history. E.g. no city list and five history entries give 3 rows.
        if (mCityInfos != null) {
            return mCityInfos.size();
        } else if (mCityHistoryInfos != null) {
            // 历史城市最多显示 3 个
            return mCityHistoryInfos.size() > 3 ? 3 : mCityHistoryInfos.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, so callers get an Integer index, not a city record.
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
            viewHolder = new ViewHolder();
            converView = mLayoutInflater.inflate(R.layout.item_city_choose, null);
            viewHolder.mCityName = (TextView) converView.findViewById(R.id.city_name);
            converView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) converView.getTag();
        }
        if (mCityInfos != null) {
            viewHolder.mCityName.setText(mCityInfos.get(position).getName());
        } else {
            // In history mode only positions 0 to 2 reach here, because getCount limits the rows.
            viewHolder.mCityName.setText(mCityHistoryInfos.get(position).getName());
        }

        return converView;
    }

    class ViewHolder {
        public TextView mCityName;
    }
}
