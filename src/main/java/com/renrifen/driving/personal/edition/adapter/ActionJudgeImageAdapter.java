/*
 * Shows a comment's photos as square thumbnails in a three-column grid, sizing each cell from the
 * screen width and loading each image by its URL.
 */
package com.renrifen.driving.personal.edition.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.model.JudgePhotoInfo;
import com.renrifen.driving.personal.edition.util.DensityUtil;
import com.renrifen.driving.personal.edition.util.ImageLoaderUtils;
import com.renrifen.driving.personal.edition.util.ScreenUtils;

import java.util.List;

public class ActionJudgeImageAdapter extends BaseAdapter {
    private Context mContext;
    private List<JudgePhotoInfo> mJudgePhotoInfos;

    public ActionJudgeImageAdapter(Context context, List<JudgePhotoInfo> judePhotoInfos) {
        super();
        mContext = context;
        mJudgePhotoInfos = judePhotoInfos;
    }

    @Override
    public int getCount() {
        // Unlike the other adapters here, this one needs a non-null list.
        return mJudgePhotoInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mJudgePhotoInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Three cells share the screen width minus four 10dp gaps. For 1080 px at density 3, a gap
        // is 30 px: 1080 minus 120 is 960, so each side is 320 px.
        int imageWidth = (ScreenUtils.getScreenWidth(mContext) - DensityUtil.dip2px(mContext, 10) * 4) / 3;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_judge_photo_grid, null);
            viewHolder.mJudgePhoto = (ImageView) convertView.findViewById(R.id.iv_photo);
            ViewGroup.LayoutParams lp = viewHolder.mJudgePhoto.getLayoutParams();
            // Equal width and height give square cells. The size is set only when a view is
            // inflated, and recycled views keep it.
            lp.width = imageWidth;
            lp.height = imageWidth;
            viewHolder.mJudgePhoto.setLayoutParams(lp);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        JudgePhotoInfo judgePhotoInfo = mJudgePhotoInfos.get(position);
        ImageLoaderUtils.loadImage(mContext, judgePhotoInfo.getPhotoURL(), viewHolder.mJudgePhoto, R.drawable.bg_holder);
        return convertView;
    }

    class ViewHolder {
        public ImageView mJudgePhoto;
    }
}
