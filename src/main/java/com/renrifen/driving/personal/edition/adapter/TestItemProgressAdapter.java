/*
 * Binds each TestItemProgressInfo to a row showing the test item's name, a fixed one-hour tag, a
 * video icon and, once practised, a mastery label and practice date. A mark above 0 counts as
 * practised and paints the row green with the enabled progress icon; a mark of 0 or less hides
 * date and status and paints it gray. Both branches set the same colours, icon and visibilities,
 * so a recycled row never keeps the look of its previous position.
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
import com.renrifen.driving.personal.edition.model.TestItemProgressInfo;

import java.util.List;

public class TestItemProgressAdapter extends BaseAdapter {

    private Context mContext;
    private List<TestItemProgressInfo> mTrainingProgressInfos;

    public TestItemProgressAdapter(Context context, List<TestItemProgressInfo> trainingProgressInfos) {
        mContext = context;
        mTrainingProgressInfos = trainingProgressInfos;
    }

    @Override
    public int getCount() {
        // A null list yields an empty list view rather than a failure.
        return mTrainingProgressInfos != null ? mTrainingProgressInfos.size() : 0;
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
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.layout_test_item_progress, null);

            holder.mTxtName = (TextView) view.findViewById(R.id.tv_name);
            holder.mTxtHour = (TextView) view.findViewById(R.id.tv_hour);
            holder.mTxtTime = (TextView) view.findViewById(R.id.tv_time);
            holder.mTxtStatus = (TextView) view.findViewById(R.id.tv_status);
            holder.mStatusPic = (ImageView) view.findViewById(R.id.iv_status_pic);
            holder.mHasVideo = (ImageView) view.findViewById(R.id.iv_video);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        TestItemProgressInfo testItemProgressInfo = mTrainingProgressInfos.get(position);

        holder.mTxtName.setText(testItemProgressInfo.getTestItem().getName());
        holder.mTxtHour.setText("1小时");
        // GONE rather than INVISIBLE, so the icon takes no space when the item has no video.
        holder.mHasVideo.setVisibility(testItemProgressInfo.isHasVideo() ? View.VISIBLE : View.GONE);

        if (testItemProgressInfo.getMark() > 0) {

            // Marks 1, 2 and 3 map to not mastered, basically mastered and fully mastered; any
            // other positive mark leaves the status text as it was.
            switch (testItemProgressInfo.getMark()) {
                case 1:
                    holder.mTxtStatus.setText("未掌握");
                    break;
                case 2:
                    holder.mTxtStatus.setText("基本掌握");
                    break;
                case 3:
                    holder.mTxtStatus.setText("完全掌握");
                    break;

                default:
                    break;
            }

            holder.mTxtTime.setVisibility(View.VISIBLE);
            // Keeps the first ten characters of the created time; a shorter string throws
            // StringIndexOutOfBoundsException, so practised items need a time at least that long.
            holder.mTxtTime.setText("练车时间:" + testItemProgressInfo.getCreatedTime().substring(0, 10));

            holder.mStatusPic.setImageResource(R.drawable.icon_progress_enable);
            holder.mTxtStatus.setVisibility(View.VISIBLE);
            holder.mTxtHour.setBackgroundResource(R.drawable.bg_training_radius_green);
            holder.mTxtHour.setTextColor(mContext.getResources().getColor(R.color.green));

            holder.mTxtName.setTextColor(mContext.getResources().getColor(R.color.green));
        } else {

            // Time and status are hidden rather than cleared; their text is set again when the row
            // is next bound to a practised item.
            holder.mTxtTime.setVisibility(View.GONE);
            holder.mTxtStatus.setVisibility(View.GONE);

            holder.mStatusPic.setImageResource(R.drawable.icon_progress_disable);
            holder.mTxtName.setTextColor(mContext.getResources().getColor(R.color.text_color_99));
            holder.mTxtHour.setBackgroundResource(R.drawable.bg_training_radius_gray);
            holder.mTxtHour.setTextColor(mContext.getResources().getColor(R.color.text_color_99));
        }

        return view;
    }

    class ViewHolder {
        TextView mTxtName;
        TextView mTxtHour;
        TextView mTxtTime;
        TextView mTxtStatus;
        ImageView mStatusPic;
        ImageView mHasVideo;
    }

}
