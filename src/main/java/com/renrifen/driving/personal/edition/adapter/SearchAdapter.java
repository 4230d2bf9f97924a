/*
 * Lists point-of-interest results from the AMap services search SDK. Each row shows the PoiItem
 * title on one line and its location text on a second line. getView inflates item_search_list once
 * per row view, keeps both TextViews in a ViewHolder tag, and refills them for the requested
 * position.
 */
package com.renrifen.driving.personal.edition.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.renrifen.driving.personal.edition.R;

import java.util.List;

public class SearchAdapter extends BaseAdapter{

      private Context mContext;
      private List<PoiItem> mPoiItems;
      public SearchAdapter(Context context,List<PoiItem> poiItems){
          mContext=context;
          mPoiItems=poiItems;
      }

    @Override
    public int getCount() {
       // A null result list is shown as an empty list.
       return  mPoiItems!=null?mPoiItems.size():0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null and getItemId returns 0, so the caller takes the tapped PoiItem from its
        // own list by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View converView, ViewGroup parent) {
        ViewHolder viewHolder=null;
        if (null==converView){
            viewHolder=new ViewHolder();
            converView= LayoutInflater.from(mContext).inflate(R.layout.item_search_list,null);
            viewHolder.mTxtKey= (TextView) converView.findViewById(R.id.item_search_key);
            viewHolder.mTxtAddress= (TextView) converView.findViewById(R.id.item_search_dis);
            converView.setTag(viewHolder);
        }else{
            viewHolder= (ViewHolder) converView.getTag();
        }

        PoiItem poiItem= mPoiItems.get(position);
        viewHolder.mTxtKey.setText(poiItem.getTitle());
        // City name, district name (adName) and snippet are joined with no separator. For example,
        // "C", "D" and "S 5" show as "CDS 5".
        viewHolder.mTxtAddress.setText(poiItem.getCityName()+poiItem.getAdName()+poiItem.getSnippet());
        return  converView;
    }
    class  ViewHolder{
        public  TextView mTxtKey;
        public  TextView mTxtAddress;
    }
}
