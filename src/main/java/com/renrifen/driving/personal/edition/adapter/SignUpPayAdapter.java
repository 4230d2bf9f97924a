/*
 * Shows one row per MortgageInfo with the given real name, an instalment label, its amount, a paid
 * or unpaid status and a checkbox for choosing rows to pay. Selection lives in the static
 * mIsSelectedMap keyed by row position, which each constructor rebuilds with false per row.
 * setPaidFeeList supplies paid fees and redraws, and any paid row gets a disabled checkbox. Each
 * checkbox change flips the map entry and posts PayEventBus(1) on the default EventBus.
 */
package com.renrifen.driving.personal.edition.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.event.PayEventBus;
import com.renrifen.driving.personal.edition.model.MortgageInfo;
import com.renrifen.driving.personal.edition.model.PaidFeeInfo;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.TreeMap;

public class SignUpPayAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Static, so all instances share it and the latest constructed adapter replaces it; keys run
     * from 0 to count minus one.
     */
    public static TreeMap<Integer, Boolean> mIsSelectedMap = null;
    private List<PaidFeeInfo> mPaidFeeInfos;
    private String mRealName;
    private List<MortgageInfo> mMortgageInfos;

    public SignUpPayAdapter(Context context, List<MortgageInfo> mortgageInfos, String realName) {
        mContext = context;
        mRealName = realName;
        mMortgageInfos = mortgageInfos;
        // Must run before any getView, which unboxes mIsSelectedMap.get(position) and so needs an
        // entry for every position.
        initSelectedData();
    }

    /**
     * With a null list the map is left as it was; getCount then returns 0, so getView never reads
     * it.
     */
    private void initSelectedData() {
        try {
            if (mMortgageInfos != null) {
                mIsSelectedMap = new TreeMap<Integer, Boolean>();
                for (int i = 0; i < mMortgageInfos.size(); i++) {
                    mIsSelectedMap.put(i, false);
                }
                System.out.println(mIsSelectedMap.toString());
            }
        } catch (Exception e) {
        }

    }

    @Override
    public int getCount() {
        return mMortgageInfos != null ? mMortgageInfos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void setPaidFeeList(List<PaidFeeInfo> paidFeeInfos) {
        mPaidFeeInfos = paidFeeInfos;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.layout_sign_up_pay, null);
            holder.mCheckBox = (CheckBox) view.findViewById(R.id.check_box);
            holder.mTxtName = (TextView) view.findViewById(R.id.real_name);
            holder.mTxtPosition = (TextView) view.findViewById(R.id.position);
            holder.mTxtPrice = (TextView) view.findViewById(R.id.price);
            holder.mLinearLayout = (LinearLayout) view.findViewById(R.id.layout);
            holder.mTxtPay = (TextView) view.findViewById(R.id.pay);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        MortgageInfo mortgageInfo = mMortgageInfos.get(position);

        if (mPaidFeeInfos == null || mPaidFeeInfos.size() == 0) {
            holder.mTxtPay.setText("未付款");
            holder.mCheckBox.setEnabled(true);
        } else {

            // Defaults are reset before the search because a recycled row may still show the
            // previous row's paid state.
            holder.mTxtPay.setText("未付款");
            holder.mCheckBox.setEnabled(true);

            for (PaidFeeInfo paidFeeInfo : mPaidFeeInfos) {
                // Example: a paid fee with fee id 7 marks the row whose MortgageInfo id is 7 as
                // paid, and the loop stops at the first match.
                if (paidFeeInfo.getFeeId() == mortgageInfo.getId()) {
                    holder.mTxtPay.setText("已付款");
                    holder.mCheckBox.setEnabled(false);
                    break;
                }
            }
        }

        holder.mTxtName.setText(mRealName);
        // Position 0 shows as instalment 1, position 1 as instalment 2, and so on.
        holder.mTxtPosition.setText((position + 1) + "期费用");
        holder.mTxtPrice.setText("￥" + mortgageInfo.getAmount());
        // Drawable alpha runs 0 to 255, so 100 gives roughly 39 percent opacity.
        holder.mLinearLayout.getBackground().setAlpha(100);

        // Detach the listener of a recycled view so setChecked does not toggle the previous position
        holder.mCheckBox.setOnCheckedChangeListener(null);
        holder.mCheckBox.setChecked(mIsSelectedMap.get(position));
        holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
                // Flips the stored value instead of using isChecked; the two stay in step because
                // setChecked above runs with the listener detached.
                mIsSelectedMap.put(position, !mIsSelectedMap.get(position));

                EventBus.getDefault().post(new PayEventBus(1));

            }
        });

        return view;
    }

    class ViewHolder {
        public CheckBox mCheckBox;
        public TextView mTxtName;
        public TextView mTxtPosition;
        public TextView mTxtPrice;
        public LinearLayout mLinearLayout;
        public TextView mTxtPay;
    }
}
