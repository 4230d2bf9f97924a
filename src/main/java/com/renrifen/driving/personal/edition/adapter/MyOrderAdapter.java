/*
 * Binds order records to list rows. Each row shows an order-type icon, a status text, the coach's
 * name and picture, the subject and the training time slot, plus a phone icon that opens the
 * dialer with the coach's number. The coach is stored on each order as a JSON string and is parsed
 * with fastjson on every bind. Rows are recycled through a view holder in the tag, and each bind
 * first resets a few fields and applies the normal look. The finished, cancelled and expired
 * statuses then swap in gray drawables. Exceptions during binding are printed and the row is
 * returned as far as it was filled.
 */
package com.renrifen.driving.personal.edition.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.model.CoachInfo;
import com.renrifen.driving.personal.edition.model.OrderInfo;
import com.renrifen.driving.personal.edition.util.ImageLoaderUtils;
import com.renrifen.driving.personal.edition.view.CircleImageView;

import java.util.List;

public class MyOrderAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Backing list, used as given; a null list makes the adapter report zero rows.
     */
    private List<OrderInfo> mOrderInfos;

    private LayoutInflater mLayoutInflater;

    public MyOrderAdapter(Context context, List<OrderInfo> orderInfos) {
        this.mContext = context;
        this.mOrderInfos = orderInfos;
        this.mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return null != mOrderInfos ? mOrderInfos.size() : 0;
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
    public View getView(int position, View converView, ViewGroup parent) {
        try {
            // Child views are looked up only when a row is inflated; a recycled row reuses the
            // holder stored in its tag.
            ViewHolder viewHolder = null;
            if (converView == null) {
                viewHolder = new ViewHolder();
                converView = mLayoutInflater.inflate(R.layout.item_my_order, null);
                viewHolder.mRelativeLayout = (RelativeLayout) converView.findViewById(R.id.item_my_order_relative);
                viewHolder.mTxtStatus = (TextView) converView.findViewById(R.id.item_my_order_status);
                viewHolder.mTxtName = (TextView) converView.findViewById(R.id.item_my_order_name);
                viewHolder.mImageType = (ImageView) converView.findViewById(R.id.item_my_order_type);
                viewHolder.mItemLl = (LinearLayout) converView.findViewById(R.id.ll_item);
                viewHolder.mTxtSubject = (TextView) converView.findViewById(R.id.item_my_order_subject);
                viewHolder.mTxtDate = (TextView) converView.findViewById(R.id.item_my_order_date);
                viewHolder.mCircleImageView = (CircleImageView) converView.findViewById(R.id.item_my_order_avt);
                viewHolder.mImageView = (ImageView) converView.findViewById(R.id.item_my_order_phone);
                converView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) converView.getTag();
            }
            OrderInfo orderInfo = mOrderInfos.get(position);
            // Clearing name, date and the click listener first keeps a recycled row from showing
            // the previous order's values if a later step throws before they are set again.
            viewHolder.mTxtName.setText("");
            viewHolder.mTxtDate.setText("");
            viewHolder.mImageView.setOnClickListener(null);
            // Parsed anew on every bind; a parse failure throws into the outer catch, leaving the
            // cleared fields empty.
            final CoachInfo coachInfo = JSON.parseObject(orderInfo.getCoach(), CoachInfo.class);

            // These three steps set the normal type icon, phone icon and background. Statuses 4, 5
            // and 6 replace them with gray drawables, so a recycled row that was gray is restored
            // for any other status.
            if (orderInfo.getType() == 0) {
                viewHolder.mImageType.setBackgroundResource(R.drawable.icon_order_yuyue);
            } else {
                viewHolder.mImageType.setBackgroundResource(R.drawable.icon_order_qiandao);
            }
            viewHolder.mImageView.setImageResource(R.drawable.icon_call);
            viewHolder.mItemLl.setBackgroundResource(R.drawable.bg_radius_order_white);

            // Statuses 2 and 8 share one text. Statuses 4, 5 and 6 also switch the type icon,
            // phone icon and row background to their gray drawables.
            switch (orderInfo.getStatus()){
                case 0:
                    // Status 0 chooses its text by order type, matching the icon choice above:
                    // type 0 gets one text, every other type the second.
                    if(orderInfo.getType() == 0){
                        viewHolder.mTxtStatus.setText("预约成功");
                    }else{
                        viewHolder.mTxtStatus.setText("签到成功");
                    }

                    break;
                case 1:
                    viewHolder.mTxtStatus.setText("已确认");
                    break;
                case 2:
                case 8:
                    viewHolder.mTxtStatus.setText("待支付");
                    break;
                case 3:
                    viewHolder.mTxtStatus.setText("待评价");
                    break;
                case 4:
                    viewHolder.mTxtStatus.setText("交易完成");
                    if (orderInfo.getType() == 0) {
                        viewHolder.mImageType.setBackgroundResource(R.drawable.icon_order_yuyue_gray);
                    } else {
                        viewHolder.mImageType.setBackgroundResource(R.drawable.icon_order_qiandao_gray);
                    }
                    viewHolder.mImageView.setImageResource(R.drawable.icon_call_gray);
                    viewHolder.mItemLl.setBackgroundResource(R.drawable.bg_radius_order_gray);
                    break;
                case 5:
                    viewHolder.mTxtStatus.setText("已取消");
                    if (orderInfo.getType() == 0) {
                        viewHolder.mImageType.setBackgroundResource(R.drawable.icon_order_yuyue_gray);
                    } else {
                        viewHolder.mImageType.setBackgroundResource(R.drawable.icon_order_qiandao_gray);
                    }
                    viewHolder.mImageView.setImageResource(R.drawable.icon_call_gray);
                    viewHolder.mItemLl.setBackgroundResource(R.drawable.bg_radius_order_gray);
                    break;
                case 6:
                    viewHolder.mTxtStatus.setText("已过期");
                    if (orderInfo.getType() == 0) {
                        viewHolder.mImageType.setBackgroundResource(R.drawable.icon_order_yuyue_gray);
                    } else {
                        viewHolder.mImageType.setBackgroundResource(R.drawable.icon_order_qiandao_gray);
                    }
                    viewHolder.mImageView.setImageResource(R.drawable.icon_call_gray);
                    viewHolder.mItemLl.setBackgroundResource(R.drawable.bg_radius_order_gray);
                    break;
                case 7:
                    viewHolder.mTxtStatus.setText("待确认");
                    break;
            }

            // The name falls back from real name to user name to phone number, taking the first
            // that is non-empty.
            if(!TextUtils.isEmpty(coachInfo.getRealName())){
                viewHolder.mTxtName.setText(coachInfo.getRealName());
            }else if(!TextUtils.isEmpty(coachInfo.getUsername())){
                viewHolder.mTxtName.setText(coachInfo.getUsername());
            }else{
                viewHolder.mTxtName.setText(coachInfo.getTel());
            }
            viewHolder.mTxtSubject.setText("科目:" + orderInfo.getSubjectName());
            // A start hour longer than five characters, such as "08:00:00" with end "10:00:00", is
            // shown cut to "08:00 - 10:00"; otherwise both hours are shown whole.
            if(orderInfo.getStartHour().length() > 5){
                viewHolder.mTxtDate.setText("练车时间:" + orderInfo.getTrainDate() + " " + orderInfo.getStartHour
                        ().substring(0, 5) + " - " + orderInfo.getEndHour().substring(0, 5));
            }else{
                viewHolder.mTxtDate.setText("练车时间:" + orderInfo.getTrainDate() + " " + orderInfo.getStartHour
                        () + " - " + orderInfo.getEndHour());
            }


            // The coach picture goes into the round avatar view, with default_avt passed as the
            // fallback drawable.
            ImageLoaderUtils.loadImage(mContext, coachInfo.getImageUrl(), viewHolder
                    .mCircleImageView, R.drawable.default_avt);

            // A new listener is attached on every bind, so the click dials this row's coach and
            // not the coach a recycled row showed earlier.
            viewHolder.mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // ACTION_DIAL opens the dialer with the number filled in rather than
                        // placing the call; any failure to start it is printed and ignored.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + coachInfo
                                .getTel
                                ()));
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return converView;
    }

    /**
     * Holds the row's child views, found once per inflated row.
     */
    class ViewHolder {
        private RelativeLayout mRelativeLayout;
        private TextView mTxtStatus;
        private TextView mTxtName;
        private ImageView mImageType;
        private LinearLayout mItemLl;
        private TextView mTxtSubject;
        private TextView mTxtDate;
        private CircleImageView mCircleImageView;
        private ImageView mImageView;
    }
}
