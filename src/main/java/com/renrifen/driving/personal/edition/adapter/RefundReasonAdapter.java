package com.renrifen.driving.personal.edition.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.R;

/**
 * Spinner adapter over an array of reason strings. The closed spinner and its dropdown use
 * different layouts.
 */
public class RefundReasonAdapter extends BaseAdapter {
    /**
     * The {@link android.content.Context} used to inflate the layout.
     */
    private Context mContext;

    /**
     * The strings used to generate the views.
     */
    private String[] mReasons;

    /**
     * The layout inflated for the selected item view.
     */
    private int mResource;

    /**
     * Creates the adapter from a string array resource, obtained through
     * {@link android.content.res.Resources#getStringArray(int)}.
     *
     * @param context The context used to retrieve the Resources object.
     * @param textArrayResId The resource id of the string array
     */

    public RefundReasonAdapter(Context context, String[] objects) {
        mContext=context;
        // The array is kept as passed, so later changes to it show up on the next bind.
        mReasons=objects;
        layout=LayoutInflater.from(mContext);
        mResource=R.layout.spinner_resource;
    }
    public RefundReasonAdapter(Context context, int textArrayResId) {
        mContext = context;
        // The array is read once here. A null or unknown resource id fails at construction.
        mReasons = context.getResources().getStringArray(textArrayResId);
        layout=LayoutInflater.from(mContext);
        mResource=R.layout.spinner_resource;
    }

    @Override
    public int getCount() {
        // A null array throws here. There is no null guard.
        return mReasons.length;
    }

    @Override
    public String getItem(int position) {
        return mReasons[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = layout.inflate(mResource, parent, false);
        }
        // The closed-state layout must contain a TextView with id text1.
        TextView tv = (TextView) view.findViewById(R.id.text1);  // 选择框
        // Appending "" turns a null entry into the text "null" instead of passing null.
        tv.setText(getItem(position)+"");

        return view;
    }
    private LayoutInflater layout;
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layout.inflate(R.layout.spinner_text,null);
        }
        // The dropdown layout's root view must itself be a TextView, or this cast throws
        // ClassCastException.
        TextView tv = (TextView) convertView;
        tv.setText(mReasons[position]);

        return convertView;
    }
}
