/*
 * Shows each AddressInfo as a single text row holding its address string, reusing rows through a
 * ViewHolder kept in the view tag.
 */
package com.renrifen.driving.personal.edition.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.model.AddressInfo;

import java.util.List;

public class AddressAdapter extends BaseAdapter {

    private Context mContext;
    private List<AddressInfo> mAddressInfos;
    private LayoutInflater mLayoutInflater;

    public AddressAdapter(Context context, List<AddressInfo> addressInfos) {
        mContext = context;
        // The inflater is created once here, not for every row.
        mLayoutInflater = LayoutInflater.from(mContext);
        mAddressInfos = addressInfos;
    }

    @Override
    public int getCount() {
        // A null list shows as empty instead of failing.
        return mAddressInfos != null ? mAddressInfos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // No item or id is exposed, so position alone identifies a row.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View converView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates and looks up the text view only for a new row; a recycled row reuses the holder
        // from its tag.
        if (converView == null) {
            converView = mLayoutInflater.inflate(R.layout.item_address, null);
            viewHolder = new ViewHolder();
            viewHolder.mTxtAddress = (TextView) converView.findViewById(R.id.item_address_name);
            converView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) converView.getTag();
        }
        viewHolder.mTxtAddress.setText(mAddressInfos.get(position).getAddress());
        return converView;
    }

    class ViewHolder {
        TextView mTxtAddress;
    }
}
