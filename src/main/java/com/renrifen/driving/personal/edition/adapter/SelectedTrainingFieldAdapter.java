/*
 * Lists the training fields the user has chosen, each with its name, address and a delete icon.
 * The adapter does not remove anything itself. Tapping the icon sends an empty message to the
 * Handler passed in by the owner, with the row position as the message's what field. The owner
 * then removes the entry from the shared list and refreshes the adapter.
 */
package com.renrifen.driving.personal.edition.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.model.ChooseTrainingFieldInfo;
import com.renrifen.driving.personal.edition.model.TrainingFieldInfo;

import java.util.List;

public class SelectedTrainingFieldAdapter extends BaseAdapter {

    private Context mContext;
    private List<ChooseTrainingFieldInfo> mChooseTrainingFieldInfos;

    /**
     * Receives delete requests; the message's what field is the index of the row to remove.
     */
    private Handler mHandler;

    public SelectedTrainingFieldAdapter(Context context, List<ChooseTrainingFieldInfo> chooseTrainingFieldInfos, Handler handler) {
        mContext = context;
        mChooseTrainingFieldInfos = chooseTrainingFieldInfos;
        mHandler = handler;
    }

    @Override
    public int getCount() {
        // The list must not be null, because size() is called on it directly.
        return mChooseTrainingFieldInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mChooseTrainingFieldInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder=null;
        if(convertView==null){
            viewHolder=new ViewHolder();
            convertView= LayoutInflater.from(mContext).inflate(R.layout.item_selected_training_place_list,null);
            viewHolder.trainingPlaceNameTv= (TextView) convertView.findViewById(R.id.tv_training_place_name);
            viewHolder.trainingPlaceAddressTv= (TextView) convertView.findViewById(R.id.tv_training_place_address);
            viewHolder.delIv= (ImageView) convertView.findViewById(R.id.iv_del);
            convertView.setTag(viewHolder);
        }else{
            viewHolder= (ViewHolder) convertView.getTag();
        }
        ChooseTrainingFieldInfo chooseTrainingFieldInfo = mChooseTrainingFieldInfos.get(position);
        // Each entry wraps a TrainingFieldInfo, which must be non-null because its fields are read
        // without a check.
        TrainingFieldInfo trainingFieldInfo = chooseTrainingFieldInfo.getTrainingFieldInfo();
        viewHolder.trainingPlaceNameTv.setText(trainingFieldInfo.getName());
        // District name and address are joined with no separator, as in the released field list.
        viewHolder.trainingPlaceAddressTv.setText(trainingFieldInfo.getDistrictName()+trainingFieldInfo.getAddress());
        viewHolder.delIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The captured bind-time position is sent as the message's what field. For
                // example, tapping the delete icon on the third row sends what = 2.
                mHandler.sendEmptyMessage(position);
            }
        });

        return convertView;
    }

    class ViewHolder{
        public TextView trainingPlaceNameTv;
        public TextView trainingPlaceAddressTv;
        public ImageView delIv;
    }
}
