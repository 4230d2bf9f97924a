/*
 * Lists coach reviews in a ListView, one row per review, with the photo, name, star rating, time
 * and text. getView inflates item_coach_judge only when there is no recycled row. It stores the
 * child views in a ViewHolder kept as the row's tag, then rebinds every field from the review at
 * that position. The list index doubles as the item id.
 */
package com.renrifen.driving.personal.edition.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.model.DriveJudgeInfo;
import com.renrifen.driving.personal.edition.util.ImageLoaderUtils;
import com.renrifen.driving.personal.edition.view.CircleImageView;

import java.util.List;

/**
 * 教练评价列表：学员头像、姓名、评分、时间和评价内容。
 * The adapter keeps the caller's list, so the caller's addAll/clear plus notifyDataSetChanged
 * refresh the rows.
 */
public class CoachJudgeAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<DriveJudgeInfo> mDriveJudgeInfos;

    public CoachJudgeAdapter(Context context, List<DriveJudgeInfo> driveJudgeInfos) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mDriveJudgeInfos = driveJudgeInfos;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getItem and getView are never asked for a position.
        return mDriveJudgeInfos != null ? mDriveJudgeInfos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // No null check here; it relies on getCount having reported zero rows for a null list.
        return mDriveJudgeInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it names a different review after the list is reordered
        // or items are inserted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means a new row: inflate it and look up its children once. Otherwise
        // reuse the holder cached in the recycled row's tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.item_coach_judge, null);
            viewHolder.judgePhotoIv = (CircleImageView) convertView.findViewById(R.id.iv_judge_photo);
            viewHolder.judgeNameTv = (TextView) convertView.findViewById(R.id.tv_judge_name);
            viewHolder.judgeRating = (RatingBar) convertView.findViewById(R.id.judge_rating);
            viewHolder.judgeTimeTv = (TextView) convertView.findViewById(R.id.tv_judge_time);
            viewHolder.judgeContentTv = (TextView) convertView.findViewById(R.id.tv_judge_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every field is set on each call, because a recycled row still shows the previous
        // review's values.
        DriveJudgeInfo driveJudgeInfo = mDriveJudgeInfos.get(position);
        // The default_avt placeholder is shown until the photo loads.
        ImageLoaderUtils.loadImage(mContext, driveJudgeInfo.getCreatedURL(), viewHolder.judgePhotoIv, R.drawable.default_avt);
        viewHolder.judgeNameTv.setText(driveJudgeInfo.getCreatedName());
        // score 是学员评价时提交的星数(1-5)
        viewHolder.judgeRating.setRating(driveJudgeInfo.getScore());
        viewHolder.judgeTimeTv.setText(driveJudgeInfo.getCreatedTime());
        viewHolder.judgeContentTv.setText(driveJudgeInfo.getContent());
        return convertView;
    }

    /**
     * Caches a row's child views so scrolling avoids repeated findViewById calls; it lives in the
     * row's tag.
     */
    class ViewHolder {
        CircleImageView judgePhotoIv;
        TextView judgeNameTv, judgeTimeTv, judgeContentTv;
        RatingBar judgeRating;
    }
}
