/*
 * Lists ChooseTrainingFieldInfo entries as training fields with name, district plus address, a
 * formatted distance and a checkbox mirroring each entry's choose flag. The checkbox gets no
 * listener here, so selection has to change in the model list and the adapter be notified to
 * redraw. The adapter keeps the caller's list reference.
 */
package com.renrifen.driving.personal.edition.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.model.ChooseTrainingFieldInfo;
import com.renrifen.driving.personal.edition.model.TrainingFieldInfo;

import java.util.List;

public class TrainingFieldAdapter extends BaseAdapter {

    private Context mContext;

    private List<ChooseTrainingFieldInfo> mChooseTrainingFieldInfos;

    public TrainingFieldAdapter(Context context, List<ChooseTrainingFieldInfo> chooseTrainingFieldInfos) {
        mContext = context;
        mChooseTrainingFieldInfos = chooseTrainingFieldInfos;
    }

    @Override
    public int getCount() {
        // The list has to be non-null here, since size is called on it directly.
        return mChooseTrainingFieldInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mChooseTrainingFieldInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id matches the same field only while the list order stays
        // fixed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;

        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_training_place_list, null);

            holder.trainingPlaceNameTv = (TextView) view.findViewById(R.id.tv_training_place_name);
            holder.trainingPlaceAddressTv = (TextView) view.findViewById(R.id.tv_training_place_address);
            holder.trainingPlaceDistanceTv = (TextView) view.findViewById(R.id.tv_training_place_distance);
            holder.isChoiceCbx = (CheckBox) view.findViewById(R.id.ckb_choice);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        ChooseTrainingFieldInfo chooseTrainingFieldInfo = mChooseTrainingFieldInfos.get(position);

        TrainingFieldInfo trainingFieldInfo = chooseTrainingFieldInfo.getTrainingFieldInfo();

        holder.trainingPlaceNameTv.setText(trainingFieldInfo.getName());
        // District and address are joined with no separator.
        holder.trainingPlaceAddressTv.setText(trainingFieldInfo.getDistrictName() + trainingFieldInfo.getAddress());
        holder.trainingPlaceDistanceTv.setText(formatDistance(trainingFieldInfo.getDistance()));

        holder.isChoiceCbx.setChecked(chooseTrainingFieldInfo.isChoose());

        return view;
    }

    /**
     * Up to 1000 it shows whole metres; above that, kilometres rounded to one decimal. Example:
     * 1000 gives "1000m"; 1234 becomes 1.234, times 10 is 12.34, rounds to 12, divided by 10 is
     * 1.2, giving "1.2km"; 2000 gives "2.0km" because float text keeps one decimal.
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
        public TextView trainingPlaceNameTv;
        public TextView trainingPlaceAddressTv;
        public TextView trainingPlaceDistanceTv;
        public CheckBox isChoiceCbx;
    }
}
