/*
 * Shows coach avatars in a grid, one round picture per coach, sized so that five pictures and six
 * 10dp gaps fill the screen width. Rows are recycled through a view holder. Each bind loads the
 * current coach's picture URL into the image, with a default avatar as fallback.
 */
package com.renrifen.driving.personal.edition.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.model.CoachInfo;
import com.renrifen.driving.personal.edition.util.DensityUtil;
import com.renrifen.driving.personal.edition.util.ImageLoaderUtils;
import com.renrifen.driving.personal.edition.util.ScreenUtils;
import com.renrifen.driving.personal.edition.view.CircleImageView;

import java.util.List;

public class NotifyCoachGridAdapter extends BaseAdapter {

    private Context mContext;

    private List<CoachInfo> mCoachInfos;

    public NotifyCoachGridAdapter(Context context, List<CoachInfo> coachInfos) {
        this.mContext = context;
        this.mCoachInfos = coachInfos;
    }

    @Override
    public int getCount() {
        // A null list makes the grid report zero cells.
        return null != mCoachInfos ? mCoachInfos.size() : 0;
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
        int screenWidth = ScreenUtils.getScreenWidth(mContext);
        int defaultMargin = DensityUtil.dip2px(mContext, 10);
        // Five columns share the width left after six margins. For example, if dip2px turns 10dp
        // into 30px on a 1080px-wide screen, each picture is (1080 - 180) / 5 = 180px.
        int imageWidth = (screenWidth - defaultMargin * 6) / 5;
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_coach_photo_grid, null);
            viewHolder.mJudgePhoto = (CircleImageView) convertView.findViewById(R.id.iv_photo);
            // The size is computed on every call but applied only when a cell is inflated;
            // recycled cells keep the size they were given then.
            ViewGroup.LayoutParams lp = viewHolder.mJudgePhoto.getLayoutParams();
            lp.width = imageWidth;
            lp.height = imageWidth;
            viewHolder.mJudgePhoto.setLayoutParams(lp);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        CoachInfo coachInfo = mCoachInfos.get(position);
        ImageLoaderUtils.loadImage(mContext, coachInfo.getImageUrl(), viewHolder.mJudgePhoto, R.drawable
                .default_avt);

        return convertView;
    }

    /**
     * Caches the single avatar view of an inflated cell.
     */
    class ViewHolder {
        public CircleImageView mJudgePhoto;
    }
}
