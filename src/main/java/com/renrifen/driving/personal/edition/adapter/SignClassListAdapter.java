/*
 * Lists people signed into a class, showing each person's photo and real name. getView inflates
 * item_sign_class_list once per row view, keeps the ImageView and TextView in a ViewHolder tag,
 * and fills them from the ClassSignInfo at the position.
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
import com.renrifen.driving.personal.edition.model.ClassSignInfo;
import com.renrifen.driving.personal.edition.util.ImageLoaderUtils;

import java.util.List;

public class SignClassListAdapter extends BaseAdapter{

    private Context mContext;
    private List<ClassSignInfo> mClassSignInfos;

    public SignClassListAdapter(Context context, List<ClassSignInfo> classSignInfos) {

        mContext = context;
        mClassSignInfos = classSignInfos;
    }

    @Override
    public int getCount() {
        // A null list is shown as an empty list.
        return mClassSignInfos!=null?mClassSignInfos.size():0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null and getItemId returns 0, so callers read entries from their own list by
        // position.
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
            convertView= LayoutInflater.from(mContext).inflate(R.layout.item_sign_class_list,null);
            viewHolder.actionPhotoIv= (ImageView) convertView.findViewById(R.id.iv_sign_photo);
            viewHolder.actionNameTv= (TextView) convertView.findViewById(R.id.tv_sign_name);
            convertView.setTag(viewHolder);
        }else{
            viewHolder= (ViewHolder) convertView.getTag();
        }
        ClassSignInfo classSignInfo = mClassSignInfos.get(position);
        // The image URL is passed with 0 as the last argument, where the other adapters pass
        // R.drawable.default_avt.
        ImageLoaderUtils.loadImage(mContext,classSignInfo.getImageUrl(), viewHolder.actionPhotoIv, 0);
        viewHolder.actionNameTv.setText(classSignInfo.getRealName());
        return convertView;
    }

    class ViewHolder{
        public ImageView actionPhotoIv;
        public TextView actionNameTv;
    }
}
