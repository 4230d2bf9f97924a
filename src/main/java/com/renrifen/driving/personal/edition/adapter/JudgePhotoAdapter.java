/*
 * Feeds a grid of photo thumbnails, taking each bitmap from a list of photo records. Each photo
 * sits in a square cell sized so that six fit across the screen. Views are recycled through a
 * holder stored in the view tag, so the size is computed on every call but applied only when a new
 * cell is inflated. A null list yields an empty grid.
 */
package com.renrifen.driving.personal.edition.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.model.JudgePhotoInfo;
import com.renrifen.driving.personal.edition.util.DensityUtil;
import com.renrifen.driving.personal.edition.util.ScreenUtils;

import java.util.List;

public class JudgePhotoAdapter extends BaseAdapter {
    private Context mContext;
    private List<JudgePhotoInfo> mJudgePhotoInfos;

    public JudgePhotoAdapter(Context context,List<JudgePhotoInfo> judgePhotoInfos){
        this.mContext = context;
        this.mJudgePhotoInfos = judgePhotoInfos;
    }

    @Override
    public int getCount() {
        return mJudgePhotoInfos != null ? mJudgePhotoInfos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Six columns with five 10dp gaps: on a 1080px wide screen at density 3, 10dp is 30px, so
        // (1080 - 150) / 6 gives 155px per side.
        int imageWidth = (ScreenUtils.getScreenWidth(mContext)-DensityUtil.dip2px(mContext, 10)*5)/6;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_judge_photo_grid, null);
            viewHolder.mJudgePhoto = (ImageView)convertView.findViewById(R.id.iv_photo);
            LayoutParams lp = viewHolder.mJudgePhoto.getLayoutParams();
            lp.width = imageWidth;
            lp.height = imageWidth;
            viewHolder.mJudgePhoto.setLayoutParams(lp);
            convertView.setTag(viewHolder);
        } else {
            // A recycled cell keeps its holder and its earlier size; only the bitmap is replaced
            // below.
            viewHolder = (ViewHolder)convertView.getTag();
        }

        JudgePhotoInfo judgePhotoInfo = mJudgePhotoInfos.get(position);
        viewHolder.mJudgePhoto.setImageBitmap(judgePhotoInfo.getPhoto());
        return convertView;
    }

    class ViewHolder {
        public ImageView mJudgePhoto;
    }
}
