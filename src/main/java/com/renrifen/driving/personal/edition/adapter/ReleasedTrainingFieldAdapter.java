/*
 * Shows training fields as rows with the field name and its full address. getView inflates
 * item_released_training_field_list once per row view and stores its two TextViews in a ViewHolder
 * tag. Recycled views are then only filled with the TrainingFieldInfo at the requested position.
 */
package com.renrifen.driving.personal.edition.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.model.TrainingFieldInfo;

import java.util.List;

public class ReleasedTrainingFieldAdapter extends BaseAdapter{

    private Context mContext;
    /**
     * The list is held by reference and must not be null, because getCount calls size() on it
     * directly.
     */
    private List<TrainingFieldInfo> mTrainingFieldInfos;

    public ReleasedTrainingFieldAdapter(Context context, List<TrainingFieldInfo> trainingFieldInfos) {
        mContext = context;
        mTrainingFieldInfos = trainingFieldInfos;
    }

    @Override
    public int getCount() {
        return mTrainingFieldInfos.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the TrainingFieldInfo itself, and getItemId returns the position, so click
        // handlers can use either one.
        return mTrainingFieldInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder=null;
        if(convertView==null){
            viewHolder=new ViewHolder();
            convertView= LayoutInflater.from(mContext).inflate(R.layout.item_released_training_field_list,null);
            viewHolder.trainingPlaceNameTv= (TextView) convertView.findViewById(R.id.tv_training_place_name);
            viewHolder.trainingPlaceAddressTv= (TextView) convertView.findViewById(R.id.tv_training_place_address);

            convertView.setTag(viewHolder);
        }else{
            viewHolder= (ViewHolder) convertView.getTag();
        }
        TrainingFieldInfo trainingFieldInfo = mTrainingFieldInfos.get(position);
        viewHolder.trainingPlaceNameTv.setText(trainingFieldInfo.getName());
        // District name and address are joined with no separator. For example, district "X" and
        // address "Y 1" display as "XY 1", and a null part appears as the text "null".
        viewHolder.trainingPlaceAddressTv.setText(trainingFieldInfo.getDistrictName()+trainingFieldInfo.getAddress());
        return convertView;
    }

    class ViewHolder{
        public TextView trainingPlaceNameTv;
        public TextView trainingPlaceAddressTv;
    }
}
