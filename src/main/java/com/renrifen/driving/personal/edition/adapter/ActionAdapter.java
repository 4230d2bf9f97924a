/*
 * Binds a list of ActionInfo items to rows showing photo, title, city name, start date and price,
 * reusing each row's views through a ViewHolder stored as the view tag.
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
import com.renrifen.driving.personal.edition.model.ActionInfo;
import com.renrifen.driving.personal.edition.util.ImageLoaderUtils;

import java.util.List;

/**
 * 活动适配器
 */
public class ActionAdapter extends BaseAdapter {

    private Context mContext;
    private List<ActionInfo> mActionInfos;

    public ActionAdapter(Context context, List<ActionInfo> actionInfos) {
        this.mContext = context;
        mActionInfos = actionInfos;
    }

    @Override
    public int getCount() {
        // A null list shows as empty instead of failing.
        return mActionInfos != null ? mActionInfos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Items and ids are not exposed, so a caller that needs the clicked item must index its
        // own list by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Child views are inflated and looked up only for a new row; a recycled row takes its
        // holder from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_action_item, null);
            viewHolder.actionPhotoIv = (ImageView) convertView.findViewById(R.id.iv_action_photo);
            viewHolder.actionNameTv = (TextView) convertView.findViewById(R.id.tv_action_name);
            viewHolder.actionPlaceTv = (TextView) convertView.findViewById(R.id.tv_action_place);
            viewHolder.actionPriceTv = (TextView) convertView.findViewById(R.id.tv_action_price);
            viewHolder.actionDateTv = (TextView) convertView.findViewById(R.id.tv_action_date);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ActionInfo actionInfo = mActionInfos.get(position);
        // The placeholder drawable shows until or unless the photo loads.
        ImageLoaderUtils.loadImage(mContext, actionInfo.getPhotoURL(), viewHolder.actionPhotoIv, R.drawable.bg_holder);
        viewHolder.actionNameTv.setText(actionInfo.getTitle());
        viewHolder.actionPlaceTv.setText(actionInfo.getCityInfo().getName());
        // Keeps the first ten characters of the start time, so a value shaped like yyyy-MM-dd
        // HH:mm becomes yyyy-MM-dd; the string must be at least ten characters long.
        viewHolder.actionDateTv.setText(actionInfo.getStartTime().substring(0, 10));
        // Prefixes the amount with the yuan sign.
        viewHolder.actionPriceTv.setText("￥" + actionInfo.getAmount());

        return convertView;
    }

    class ViewHolder {
        public ImageView actionPhotoIv;
        public TextView actionNameTv, actionPlaceTv, actionDateTv, actionPriceTv;
    }
}
