package com.renrifen.driving.personal.edition.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.model.PushMsgInfo;
import com.renrifen.driving.personal.edition.view.CircleImageView;

import java.util.HashMap;
import java.util.List;

/**
 * Message-centre list with optional per-row checkboxes. The selection map is static, so every
 * instance shares it.
 */
public class MessageAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<PushMsgInfo> mMsgList;
    /**
     * Keyed by row position. getView unboxes the value for each position, so every shown position
     * needs an entry.
     */
    public static HashMap<Integer, Boolean> mIsSelectedMap;
    private boolean mIsShowCheckBox = false;

    public MessageAdapter(Context context, List<PushMsgInfo> msgList) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mMsgList = msgList;
    }

    /**
     * Resets every row to unselected. Only positions present in the current list get an entry.
     */
    private void initSelectedData() {
        mIsSelectedMap = new HashMap<Integer, Boolean>();
        for (int i = 0; i < mMsgList.size(); i++) {
            mIsSelectedMap.put(i, false);
        }
    }

    /**
     * Only sets the flag; rows change on the next redraw, for example after updateData.
     */
    public void showCheckBox(boolean isShow) {
        mIsShowCheckBox = isShow;
    }

    /**
     * Pass isFirst = true to rebuild the selection map for the new list. Otherwise existing
     * selections are kept by position.
     */
    public void updateData(List<PushMsgInfo> msgList, boolean isFirst) {
        this.mMsgList = msgList;
        if (isFirst) {
            initSelectedData();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mMsgList.size();
    }

    @Override
    public Object getItem(int position) {
        return mMsgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.msg_center_list_item, null);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
            holder.readCiv = (CircleImageView) convertView.findViewById(R.id.civ_read);
            holder.checkLayout = convertView.findViewById(R.id.check_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        final PushMsgInfo msg = mMsgList.get(position);
        holder.checkBox.setVisibility(mIsShowCheckBox ? View.VISIBLE : View.GONE);
        // Unread messages show the dot, read ones hide it.
        holder.readCiv.setVisibility(msg.isRead() ? View.GONE : View.VISIBLE);
        holder.checkBox.setChecked(mIsSelectedMap.get(position));
        holder.tvTime.setText(msg.getNoticeTime());
        holder.tvContent.setText(msg.getMsg());
        if (mIsShowCheckBox) {
            final ViewHolder capturedHolder = holder;
            holder.checkLayout.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Flips the checkbox and the stored selection together, so the map and the row
                    // stay in step.
                    capturedHolder.checkBox.setChecked(!mIsSelectedMap.get(position));
                    mIsSelectedMap.put(position, !mIsSelectedMap.get(position));
                }
            });
        } else {
            // Clears the listener that a recycled row may still carry from selection mode, and
            // lets a tap reach the list's item click.
            holder.checkLayout.setOnClickListener(null);
            holder.checkLayout.setClickable(false);
        }
        return convertView;
    }

    public static class ViewHolder {
        TextView tvTime;
        TextView tvContent;
        CheckBox checkBox;
        CircleImageView readCiv;
        View checkLayout;
    }
}
