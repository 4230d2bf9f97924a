/*
 * Lists province names (ProviceInfo) in single-text rows and highlights one of them. The
 * highlighted index is kept in mPosition, which starts at 0, so the first row is highlighted until
 * setSelect is called. setSelect only stores the index, so the caller must call
 * notifyDataSetChanged afterwards before any row changes colour.
 */
package com.renrifen.driving.personal.edition.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.model.ProviceInfo;

import java.util.List;

public class ProAdapter extends BaseAdapter{

    private  Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<ProviceInfo>  mProviceInfos=null;
    /**
     * Index of the highlighted row; getView compares every bound position against it.
     */
    private int mPosition;
    public  ProAdapter(Context context,List<ProviceInfo> proviceInfos){
        mContext=context;
        mLayoutInflater=LayoutInflater.from(mContext);
        mProviceInfos=proviceInfos;
    }

    @Override
    public int getCount() {
        // A null list is shown as an empty list.
        return  mProviceInfos!=null?mProviceInfos.size():0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null and getItemId returns 0, so callers read the chosen ProviceInfo from their
        // own list by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void setSelect(int position){
        mPosition=position;
    }

    @Override
    public View getView(int position, View converView, ViewGroup parent) {
        ViewHolder   viewHolder=null;
        if(null==converView){
            converView=mLayoutInflater.inflate(R.layout.item_list_pro,null);
            viewHolder=new ViewHolder();
            viewHolder.mTxtNmae= (TextView) converView.findViewById(R.id.name);
            converView.setTag(viewHolder);
        }else{
            viewHolder= (ViewHolder) converView.getTag();
        }
        viewHolder.mTxtNmae.setText(mProviceInfos.get(position).getName());
        // Both branches set a background because row views are recycled; without the white branch,
        // a reused view could keep the highlight from an earlier position.
        if(mPosition==position){
            viewHolder.mTxtNmae.setBackgroundResource(R.color.activity_bg_color);
        }else{
            viewHolder.mTxtNmae.setBackgroundResource(R.color.white);
        }
        return converView;
    }

    class ViewHolder{
         public  TextView mTxtNmae;
    }
}
