/*
 * Lists city names in rows built from item_list_city, keeping each row's TextView in a ViewHolder
 * stored in its tag.
 */
package com.renrifen.driving.personal.edition.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.model.CityInfo;

import java.util.List;

public class CityAdapter extends BaseAdapter {

    private Context mContext;
    private List<CityInfo> mCityInfos;
    private LayoutInflater mLayoutInflater;
    private int mPosition;

    public CityAdapter(Context context, List<CityInfo> cityInfos) {
        super();
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mCityInfos = cityInfos;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of throwing.
        return mCityInfos != null ? mCityInfos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // getItem returns null and getItemId returns 0 for every row, so rows can only be told
        // apart by their position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Records the given position only; it does not call notifyDataSetChanged.
     */
    public void setSelect(int position) {
        this.mPosition = position;
    }

    @Override
    public View getView(int position, View converView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Only new rows are inflated and tagged; recycled rows reuse the holder from their tag.
        if (converView == null) {
            converView = mLayoutInflater.inflate(R.layout.item_list_city, null);
            viewHolder = new ViewHolder();
            viewHolder.mTxtNmae = (TextView) converView.findViewById(R.id.name);
            converView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) converView.getTag();
        }
        viewHolder.mTxtNmae.setText(mCityInfos.get(position).getName());
        return converView;
    }

    class ViewHolder {
        public TextView mTxtNmae;
    }
}
