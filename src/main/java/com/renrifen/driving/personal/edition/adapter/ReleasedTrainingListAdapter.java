/*
 * Lists released training orders. Each row shows the training field and its number of places, the
 * training time, a status label, and the coach's photo. getView reuses inflated rows through a
 * ViewHolder tag. It reads the ReleasedTrainingListInfo at the position, builds the display
 * strings by concatenation, maps the numeric status to a fixed label, and passes the photo URL to
 * ImageLoaderUtils.
 */
package com.renrifen.driving.personal.edition.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.model.ReleasedTrainingListInfo;
import com.renrifen.driving.personal.edition.util.ImageLoaderUtils;
import com.renrifen.driving.personal.edition.view.CircleImageView;

import java.util.List;

public class ReleasedTrainingListAdapter extends BaseAdapter{

    private Context mContext;
    private List<ReleasedTrainingListInfo> mReleasedTrainingListInfos;

    public ReleasedTrainingListAdapter(Context context, List<ReleasedTrainingListInfo> releasedTrainingListInfos) {
        mContext = context;
        mReleasedTrainingListInfos = releasedTrainingListInfos;
    }

    @Override
    public int getCount() {
        // A null list is shown as an empty list.
        return mReleasedTrainingListInfos!=null?mReleasedTrainingListInfos.size():0;
    }

    @Override
    public Object getItem(int position) {
        // getItem returns null and getItemId returns 0, so click handlers must take the order from
        // their own list by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder=null;
        if(convertView==null){
            viewHolder=new ViewHolder();
            convertView= LayoutInflater.from(mContext).inflate(R.layout.item_released_training_list,null);
            viewHolder.trainingFieldTv= (TextView) convertView.findViewById(R.id.tv_training_field);
            viewHolder.trainingTimeTv= (TextView) convertView.findViewById(R.id.tv_training_time);
            viewHolder.statusTv= (TextView) convertView.findViewById(R.id.tv_status);
            viewHolder.coachPhotoIv= (CircleImageView) convertView.findViewById(R.id.iv_coach_photo);
            convertView.setTag(viewHolder);
        }else{
            viewHolder= (ViewHolder) convertView.getTag();
        }
        ReleasedTrainingListInfo releasedTrainingListInfo = mReleasedTrainingListInfos.get(position);
        // The time text is the date string, a space, then the serve time, and it is shown after
        // the "练车时间:" prefix.
        String time = releasedTrainingListInfo.getDateStr() + " " + releasedTrainingListInfo.getServeTime();
        viewHolder.trainingTimeTv.setText("练车时间:"+time);
        // Field name, a space, the field count, then the "个场地" suffix; for example, a field name
        // "A" with count 2 shows "A 2个场地".
        viewHolder.trainingFieldTv.setText(releasedTrainingListInfo.getTrainingFieldName()+" "+releasedTrainingListInfo.getTrainingFieldNumber()+"个场地");

        // Status codes map to labels: 5 cancelled, 0 the coach has accepted (shown as waiting to
        // train), -1 waiting for a coach to accept, 3 awaiting review, 4 completed. Any other code
        // matches no case, and the label text is not set.
        switch (releasedTrainingListInfo.getStatus()) {
            case 5://已取消
                viewHolder.statusTv.setText("已取消");
                break;
            case 0://教练已接单
                viewHolder.statusTv.setText("等待练车");
                break;
            case -1://等待教练接单
                viewHolder.statusTv.setText("等待教练接单");
                break;
            case 3://待评价
                viewHolder.statusTv.setText("待评价");
                break;
            case 4://交易完成
                viewHolder.statusTv.setText("交易完成");
                break;
        }
        // The coach photo URL is passed with R.drawable.default_avt as the last argument.
        ImageLoaderUtils.loadImage(mContext,releasedTrainingListInfo.getCoachImageUrl(),viewHolder.coachPhotoIv,R.drawable.default_avt);

        return convertView;
    }

    class ViewHolder{
        public TextView trainingFieldTv;
        public TextView trainingTimeTv;
        public TextView statusTv;
        public CircleImageView coachPhotoIv;
    }
}
