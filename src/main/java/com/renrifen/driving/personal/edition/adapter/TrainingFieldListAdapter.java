/*
 * Shows TrainingFieldInfo entries as a read-only list of fields with name, coach count, district
 * plus address and distance. The coach count is built as HTML so Html.fromHtml can colour just the
 * number red inside its label. A null list gives an empty view.
 */
package com.renrifen.driving.personal.edition.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.model.TrainingFieldInfo;

import java.util.List;

public class TrainingFieldListAdapter extends BaseAdapter {

    private Context mContext;
    private List<TrainingFieldInfo> mTrainingFieldInfos;

    public TrainingFieldListAdapter(Context context, List<TrainingFieldInfo> trainingFieldInfos) {
        mContext = context;
        mTrainingFieldInfos = trainingFieldInfos;
    }

    @Override
    public int getCount() {
        return mTrainingFieldInfos != null ? mTrainingFieldInfos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0 and getItem returns null, so a click handler has to look up the
        // TrainingFieldInfo by position.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_field_list, null);

            holder.fieldAddressTv = (TextView) view.findViewById(R.id.tv_field_address);
            holder.fieldCoachCountTv = (TextView) view.findViewById(R.id.tv_coach_count);
            holder.fieldDistanceTv = (TextView) view.findViewById(R.id.tv_distance);
            holder.fieldNameTv = (TextView) view.findViewById(R.id.tv_field_name);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        TrainingFieldInfo trainingFieldInfo = mTrainingFieldInfos.get(position);

        holder.fieldNameTv.setText(trainingFieldInfo.getName());
        // Only the number sits inside the font tag, so the label prefix keeps the TextView's own
        // colour.
        String countTxt = "教练数:<font color=\"#FF0000\">" + trainingFieldInfo.getCoachAmount() + "</font>";
        holder.fieldCoachCountTv.setText(Html.fromHtml(countTxt));
        // District and address are joined with no separator.
        holder.fieldAddressTv.setText(trainingFieldInfo.getDistrictName() + trainingFieldInfo.getAddress());
        holder.fieldDistanceTv.setText(formatDistance(trainingFieldInfo.getDistance()));

        return view;
    }

    /**
     * Whole metres up to 1000, otherwise kilometres to one decimal. Example: 999 gives "999m";
     * 2549 gives 2.549, times 10 is 25.49, rounds to 25, then 2.5, so "2.5km".
     */
    private String formatDistance(int distance) {
        if (distance <= 1000) {
            return distance + "m";
        } else {
            float temp = (float) distance / 1000;
            temp = (float) Math.round(temp * 10) / 10;
            return temp + "km";
        }
    }

    class ViewHolder {
        public TextView fieldNameTv;
        public TextView fieldCoachCountTv;
        public TextView fieldAddressTv;
        public TextView fieldDistanceTv;
    }
}
