/*
 * Shows each ClassInfo as a row with a photo, its name and its amount prefixed by the ￥ sign. Each
 * row's views are cached in a ViewHolder kept in the row's tag.
 */
package com.renrifen.driving.personal.edition.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.model.ClassInfo;
import com.renrifen.driving.personal.edition.util.ImageLoaderUtils;

import java.util.List;

public class ClassAdapter extends BaseAdapter {

    private Context mContext;
    private List<ClassInfo> mClassInfos;

    public ClassAdapter(Context context, List<ClassInfo> classInfos) {
        super();
        mContext = context;
        mClassInfos = classInfos;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return mClassInfos != null ? mClassInfos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Every row has a null item and id 0, so click handlers can only rely on the position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Views are looked up only when a row is first inflated; later binds read them from the
        // tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_class_item, null);
            viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.layout_class_item_photo);
            viewHolder.mTxtName = (TextView) convertView.findViewById(R.id.layout_class_item_name);
            viewHolder.mTxtPrice = (TextView) convertView.findViewById(R.id.layout_class_item_price);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ClassInfo classInfo = mClassInfos.get(position);
        // Called on every bind, including recycled rows, so the image view is pointed at this
        // row's URL each time, with bg_holder passed as the placeholder resource.
        ImageLoaderUtils.loadImage(mContext, classInfo.getPhotoURL(), viewHolder.mImageView, R.drawable.bg_holder);
        viewHolder.mTxtName.setText(classInfo.getName());
        // Puts the ￥ sign before the amount, so an amount of 120 shows as ￥120.
        viewHolder.mTxtPrice.setText("￥" + classInfo.getAmount());
        return convertView;
    }

    class ViewHolder {
        public ImageView mImageView;
        public TextView mTxtName;
        public TextView mTxtPrice;
    }
}
