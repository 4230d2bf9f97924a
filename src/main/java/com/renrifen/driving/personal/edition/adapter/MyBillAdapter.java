/*
 * Binds a list of bill records to list rows, reusing recycled rows through a view holder kept in
 * each row's tag. For each row, getView picks a text label from the bill type and puts a plus or
 * minus sign before the amount. It also reads a JSON pay-method string to choose an icon. Any
 * exception thrown while filling a row is caught, and the row is returned as far as it was filled.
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
import com.renrifen.driving.personal.edition.model.BillInfo;

import java.util.List;

import org.json.JSONObject;

public class MyBillAdapter extends BaseAdapter {

    private Context mContext;

    private LayoutInflater mLayoutInflater;

    /**
     * Backing list, used as given; a null list makes the adapter report zero rows.
     */
    private List<BillInfo> mBillInfos;

    public MyBillAdapter(Context context, List<BillInfo> billInfos) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        this.mBillInfos = billInfos;
    }

    @Override
    public int getCount() {
        return null != mBillInfos ? mBillInfos.size() : 0;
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
        // Inflation and the holder lookups run only for a fresh row; a recycled row's tag already
        // holds its holder.
        try {ViewHolder viewHolder = null;
            if (converView == null) {
                converView = mLayoutInflater.inflate(R.layout.item_my_bill,
                        null);
                viewHolder = new ViewHolder();
                viewHolder.imageView = (ImageView) converView
                        .findViewById(R.id.item_my_bill_avt);
                viewHolder.mTxtPayTime = (TextView) converView
                        .findViewById(R.id.item_my_bill_time);
                viewHolder.mTxtAmount = (TextView) converView
                        .findViewById(R.id.item_my_bill_price);
                viewHolder.mTxtDesc = (TextView) converView.findViewById(R.id.item_my_bill_desc);
                converView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) converView.getTag();
            }
            BillInfo billInfo = mBillInfos.get(position);
            viewHolder.mTxtPayTime.setText(billInfo.getPayTime());
            int type = billInfo.getBillType();
            // Types 1 and 2 share one label. Types 3 to 6 pick a label by reservation type, 0
            // versus 1 or 2. Types 8, 10, 11 and 12 map as shown, and any other type sets no label
            // here.
            if (type == 1 || type == 2) {
                viewHolder.mTxtDesc.setText("优惠码");
            } else if (type >= 3 && type <= 6) {
                if (billInfo.getReservationType() == 0) {
                    viewHolder.mTxtDesc.setText("预约");
                } else if (billInfo.getReservationType() == 1 || billInfo.getReservationType() == 2) {
                    viewHolder.mTxtDesc.setText("签到");
                }
            } else if (type == 8) {
                viewHolder.mTxtDesc.setText("报名");
            } else if (type == 10 || type == 11) {
                viewHolder.mTxtDesc.setText("活动");
            } else if (type == 12) {
                viewHolder.mTxtDesc.setText("发布练车");
            }

            // Types 1, 2 and 7 get a plus sign and all other types a minus, so type 7 with amount
            // 50 shows "+￥50" while type 8 with amount 50 shows "-￥50".
            if (type == 1 || type == 2 || type == 7) {
                viewHolder.mTxtAmount.setText("+￥" + billInfo.getAmount());
            } else {
                viewHolder.mTxtAmount.setText("-￥" + billInfo.getAmount());
            }
            String paymethod = billInfo.getPaymethod();
            // Clearing the icon first keeps a recycled row from showing the previous record's icon
            // when the pay type falls outside the cases below.
            viewHolder.imageView.setImageDrawable(null);
            // The pay method must be a JSON object with an integer "type" field; otherwise the
            // constructor or getInt throws, the catch below takes over, and the icon stays empty.
            JSONObject object = new JSONObject(paymethod);
            int payType = object.getInt("type");
            switch (payType) {
                // 微信
                case 2:
                    viewHolder.imageView.setImageResource(R.drawable.pay_weixinpay);
                    break;

                // 支付宝
                case 3:
                    viewHolder.imageView.setImageResource(R.drawable.pay_zhifubao);
                    break;

                case 4:
                    viewHolder.imageView.setImageResource(R.drawable.pay_qijia);
                    break;

                // Pay types other than 2, 3 and 4 show no icon.
                default:
                    break;
            }
        }catch (Exception e){

        }
        return converView;
    }

    /**
     * Caches the four child views found once per inflated row, so rebinding skips findViewById.
     */
    class ViewHolder {
        public TextView mTxtPayTime;
        public TextView mTxtAmount;
        public ImageView imageView;
        public TextView mTxtDesc;
    }
}
