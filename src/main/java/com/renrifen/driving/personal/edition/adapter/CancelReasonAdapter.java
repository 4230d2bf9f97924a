/*
 * Feeds cancel reasons to a spinner-style widget. Each reason's value text appears both in the
 * collapsed view and in the drop-down rows.
 */
package com.renrifen.driving.personal.edition.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.model.CancelReasonInfo;

import java.util.List;

public class CancelReasonAdapter extends BaseAdapter {

    /**
     * Must be non-null, because getCount, getItem and both view methods use it without a check.
     */
    private List<CancelReasonInfo> mReasons;
    private LayoutInflater layout;
    private Context mContext;
    private int mResource;

    public CancelReasonAdapter(Context context, List<CancelReasonInfo> reasons) {
        this.mContext = context;
        this.mReasons = reasons;
        layout = LayoutInflater.from(context);
        mResource = R.layout.spinner_resource;
    }

    @Override
    public int getCount() {
        return mReasons.size();
    }

    @Override
    public String getItem(int position) {
        // Returns the reason's value string rather than the record, so callers of getItem receive
        // text.
        return mReasons.get(position).getValue();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // Inflated with the parent but attachToRoot false, so the layout params resolve
            // against the parent and the adapter view does not add the row itself.
            view = layout.inflate(mResource, parent, false);
        }
        TextView tv = (TextView) view.findViewById(R.id.text1);
        tv.setText("" + getItem(position));

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layout.inflate(R.layout.spinner_text, null);
        }
        // The drop-down root is cast directly, so spinner_text must have a TextView as its root.
        TextView tv = (TextView) convertView;
        tv.setText(mReasons.get(position).getValue());
        return convertView;
    }
}
