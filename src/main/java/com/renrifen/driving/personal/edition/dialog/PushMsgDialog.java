/*
 * Lists push messages in a dialog. When a message is tapped, the dialog opens the screen that
 * matches its type and marks it read in local storage. onCreate sets the dialog width and works
 * out the list's height cap, so setData can only run after show() or create() has triggered
 * onCreate. setData builds the MsgAdapter that the click handler and updateData both depend on.
 * The dialog stays open after a tap, so the user can open several messages in turn.
 */
package com.renrifen.driving.personal.edition.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.activity.MainActivity;
import com.renrifen.driving.personal.edition.activity.OrderDetailActivity;
import com.renrifen.driving.personal.edition.activity.SignUpPayActivity;
import com.renrifen.driving.personal.edition.activity.TookTrainingDetailActivity;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.dao.DaoSession;
import com.renrifen.driving.personal.edition.model.PushMsgInfo;
import com.renrifen.driving.personal.edition.util.DensityUtil;

import java.util.List;

/**
 * 消息推送显示框
 */

public class PushMsgDialog extends Dialog{
    private Context mContext;
    private ListView mListView;
    private MsgAdapter mAdapter;
    /**
     * Pixel height for 300dp, computed in onCreate and applied by setData once the list holds
     * three or more messages.
     */
    private int maxHeight;


    public PushMsgDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_push_msg);

        // The dialog width is the screen width less a 60dp margin, both in pixels despite the
        // variable name.
        int widthdp = BaseApplication.mScreenWidth-DensityUtil.dip2px(mContext,60);
        maxHeight = DensityUtil.dip2px(mContext,300);

        // Fixes the width and lets the height wrap its content, so a short list keeps the dialog
        // small.
        FrameLayout.LayoutParams params_dia =new FrameLayout.LayoutParams(widthdp, ViewGroup.LayoutParams.WRAP_CONTENT);
        findViewById(R.id.push_dialog_hole_layout).setLayoutParams(params_dia);

        mListView = (ListView) findViewById(R.id.msg_lv);

        // Lets the back key close the dialog as well as the close button.
        setCancelable(true);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception thrown by dismiss is printed and ignored, so tapping close never
                // crashes the screen.
                try {
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Rows exist only after setData has installed mAdapter, so the adapter is always
                // set here, and position i indexes its current list directly. Type 1 opens
                // MainActivity with no extras. Type 6 opens SignUpPayActivity with the reservation
                // id under "registrationId". Types 7, 8 and 11 open TookTrainingDetailActivity
                // with it under "trainingPlanId". Every other type, including 3, 4, 5 and 9, falls
                // through to OrderDetailActivity.
                PushMsgInfo pushMsgInfo = (PushMsgInfo) mAdapter.getData().get(i);
                //跳转到相应的页面
                int type = pushMsgInfo.getType();
                //通知类型（1：预约已核实 3：现金支付通知 4：冻结账户通知 5：撤销订单通知 6：报名成功通知 7：补算课时通知 8：撤销课时通知 9：更改密码 11：修改课次）
                if(type==1){
                    Intent intent = new Intent(mContext, MainActivity.class);
                    mContext.startActivity(intent);
                }else if(type==6){
                    Intent intent = new Intent(mContext, SignUpPayActivity.class);
                    // Concatenating with "" turns the id into a String extra, so the receiving
                    // screen must read it as a String.
                    intent.putExtra("registrationId", "" + pushMsgInfo.getReservationId());
                    mContext.startActivity(intent);
                }else if(type==7||type==8||type==11){
                    Intent intent = new Intent(mContext, TookTrainingDetailActivity.class);
                    intent.putExtra("trainingPlanId", "" + pushMsgInfo.getReservationId());
                    mContext.startActivity(intent);
                }else{
                    Intent intent = new Intent(mContext, OrderDetailActivity.class);
                    // Unlike the branches above, the id is passed with the getter's own type
                    // rather than as a String.
                    intent.putExtra("orderId", pushMsgInfo.getReservationId());
                    mContext.startActivity(intent);
                }
                // Marks the in-memory object read, then writes it back to the "PushMsgInfo" table,
                // matching the row by its _id.
                pushMsgInfo.setRead(true);
                DaoSession.getInstance(mContext).update("PushMsgInfo", PushMsgInfo.class, pushMsgInfo, " _id = "+pushMsgInfo.get_id());
            }
        });
    }

    /**
     * Creates a new adapter on each call. With three or more messages the list is pinned to
     * maxHeight and scrolls, while fewer messages keep the layout's own height. A cap set by an
     * earlier call stays in place even if a later call passes fewer messages.
     */
    public void setData(List<PushMsgInfo> list){
        mAdapter = new MsgAdapter(mContext,list);
        mListView.setAdapter(mAdapter);

        if(list.size()>=3){
            ViewGroup.LayoutParams params = mListView.getLayoutParams();
            params.height =maxHeight;
            mListView.setLayoutParams(params);
            mListView.requestLayout();
        }
    }

    /**
     * Needs setData to have run first, since mAdapter is only created there.
     */
    public void updateData(List<PushMsgInfo> list){
        mAdapter.updateData(list);
    }

    /**
     * Holds the message list by reference. getData hands that same list to the click handler, so
     * taps always see the data currently shown.
     */
    class MsgAdapter extends BaseAdapter {
        private Context mContext;
        private List<PushMsgInfo> mMsgList;
        private LayoutInflater mLayoutInflater;

        public MsgAdapter(Context context, List<PushMsgInfo> list) {
            this.mContext = context;
            this.mMsgList = list;
            mLayoutInflater = LayoutInflater.from(mContext);
        }

        public List<PushMsgInfo> getData(){
            return mMsgList;
        }

        /**
         * Swaps in the new list and redraws the rows. The list height set by setData is not
         * recalculated.
         */
        public void updateData(List<PushMsgInfo> list){
            this.mMsgList = list;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mMsgList.size();
        }

        @Override
        public Object getItem(int i) {
            return mMsgList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses recycled rows by keeping their two text views in a ViewHolder stored as the row's
         * tag.
         */
        @Override
        public View getView(int i, View converView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (converView == null){
                viewHolder = new ViewHolder();
                converView = mLayoutInflater.inflate(R.layout.item_main_notice,null);
                viewHolder.mTxtTime = (TextView) converView.findViewById(R.id.item_main_notice_time);
                viewHolder.mTxtContext = (TextView) converView.findViewById(R.id.item_main_notice_content);
                converView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) converView.getTag();
            }
            // If binding fails, the error is printed and a recycled row keeps whatever text it
            // showed before.
            try{
                PushMsgInfo noticeInfo = mMsgList.get(i);
                viewHolder.mTxtTime.setText(noticeInfo.getNoticeTime());
                viewHolder.mTxtContext.setText(noticeInfo.getMsg());
            }catch (Exception e){
                e.printStackTrace();
            }
            return converView;
        }

        class ViewHolder{
            TextView mTxtTime;
            TextView mTxtContext;
        }
    }
}
