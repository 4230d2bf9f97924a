/*
 * Fills a list of the user's activity orders. Each row shows the activity title, its image, the
 * unit price times count, the amount paid, a status label, and a row of action buttons that
 * depends on the order status. The buttons are plain TextViews built in code and placed in a
 * RelativeLayout, positioned right to left by fixed view IDs so each can sit LEFT_OF the one after
 * it. Detail, refund and comment start other screens directly. Delete, pay and cancel are sent to
 * the supplied Handler as messages carrying the row position and an action code from
 * MyActionActivity.
 */
package com.renrifen.driving.personal.edition.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.activity.ActionOrderDetailActivity;
import com.renrifen.driving.personal.edition.activity.ApplyRefundActivity;
import com.renrifen.driving.personal.edition.activity.JudgeActionActivity;
import com.renrifen.driving.personal.edition.activity.MyActionActivity;
import com.renrifen.driving.personal.edition.model.ActionInfo;
import com.renrifen.driving.personal.edition.model.MyActionInfo;
import com.renrifen.driving.personal.edition.util.ImageLoaderUtils;

import java.util.List;

public class MyActionAdapter extends BaseAdapter {
    private Context mContext;
    private List<MyActionInfo> mMyActionInfos;
    /**
     * Receives delete, pay and cancel requests; each Message has what set to the row position and
     * arg1 set to the action code, so the handler must read both.
     */
    private Handler mHandler;

    public MyActionAdapter(Context context, Handler handler, List<MyActionInfo> myActionInfos){
        this.mContext = context;
        this.mMyActionInfos = myActionInfos;
        this.mHandler = handler;
    }

    @Override
    public int getCount() {
        return mMyActionInfos != null ? mMyActionInfos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mMyActionInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_action_list, null);
            viewHolder.orderStatus = (TextView)convertView.findViewById(R.id.tv_order_status);
            viewHolder.actionName = (TextView)convertView.findViewById(R.id.tv_action_name);
            viewHolder.actionPrice = (TextView)convertView.findViewById(R.id.tv_action_price);
            viewHolder.operationRl = (RelativeLayout)convertView.findViewById(R.id.rl_operation);
            viewHolder.del = (ImageView)convertView.findViewById(R.id.iv_del);
            viewHolder.actionImage = (ImageView)convertView.findViewById(R.id.iv_action_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // Button references start null on each bind, so the null checks further down attach
        // listeners only to the buttons this status created.
        TextView queryOrder = null;
        TextView judgeOrder = null;
        TextView refund = null;
        TextView cancel = null;
        TextView pay = null;
        // Every status that has a case shows the detail button, so it is built up front with ID 2;
        // the status branches only decide where it goes.
        queryOrder = initTextView("查看详情", 2);
        // The record is captured as final, so the comment button's listener uses the order bound
        // here, while the detail and refund listeners read the list again by position when
        // clicked.
        final MyActionInfo myActionInfo = mMyActionInfos.get(position);
        ActionInfo actionInfo = myActionInfo.getActivity();
        viewHolder.actionName.setText(actionInfo.getTitle());
        // Html.fromHtml renders the label grey and the amount red; with amount 50 and count 2, the
        // row shows the label, a red ¥50, then * and 2, separated by non-breaking spaces.
        String priceStr = "<font color=\"#999999\">价格：</font><font color=\"#FF0000\">¥" + actionInfo.getAmount() + "</font> &nbsp;&nbsp;&nbsp;* &nbsp;" + myActionInfo.getCount();
        viewHolder.actionPrice.setText(Html.fromHtml(priceStr));
        ImageLoaderUtils.loadImage(mContext, actionInfo.getPhotoURL(), viewHolder.actionImage, R.drawable.bg_holder);
        // A recycled row still holds the buttons of its previous order, so the container is
        // emptied before this order's views are added.
        viewHolder.operationRl.removeAllViews();
        // The paid-amount text gets ID 0 and black text, replacing the green that initTextView
        // sets.
        TextView totalPrice = initTextView("实付款：¥" + myActionInfo.getPayAmount(), 0);
        totalPrice.setTextColor(mContext.getResources().getColor(R.color.black));
        RelativeLayout.LayoutParams totalPriceParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        totalPriceParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        viewHolder.operationRl.addView(totalPrice, totalPrice.getId());
        RelativeLayout.LayoutParams params = null;
        // 状态：1 已报名，2 进行中，3 已参加，4/7 已完成，5 退款中，6 已退款，8 未付款，9 已取消，11 已过期
        switch (myActionInfo.getStatus()) {
            case 1:
                viewHolder.orderStatus.setText("已报名");
                RelativeLayout.LayoutParams refundParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                refund = initTextView("退款", 1);
                refundParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                viewHolder.operationRl.addView(refund, refundParams);
                params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.LEFT_OF, refund.getId());
                viewHolder.operationRl.addView(queryOrder, params);
                viewHolder.del.setVisibility(View.GONE);
                break;
            case 2:
                viewHolder.orderStatus.setText("进行中");
                params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                viewHolder.operationRl.addView(queryOrder, params);
                viewHolder.del.setVisibility(View.GONE);
                break;
            case 3:
                viewHolder.orderStatus.setText("已参加");
                judgeOrder = initTextView("评论", 3);
                RelativeLayout.LayoutParams judgeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                judgeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                viewHolder.operationRl.addView(judgeOrder, judgeParams);
                params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.LEFT_OF, judgeOrder.getId());
                viewHolder.operationRl.addView(queryOrder, params);
                viewHolder.del.setVisibility(View.GONE);
                break;
            case 4:
            case 7:
                viewHolder.orderStatus.setText("已完成");
                params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                viewHolder.operationRl.addView(queryOrder, params);
                viewHolder.del.setVisibility(View.VISIBLE);
                break;
            case 5:
                viewHolder.orderStatus.setText("退款中");
                params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                viewHolder.operationRl.addView(queryOrder, params);
                viewHolder.del.setVisibility(View.GONE);
                break;
            case 6:
                viewHolder.orderStatus.setText("已退款");
                params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                viewHolder.operationRl.addView(queryOrder, params);
                viewHolder.del.setVisibility(View.VISIBLE);
                break;
            case 8:
                viewHolder.orderStatus.setText("未付款");
                // Cancel (ID 4) sits at the right, pay (ID 5) goes left of it, and detail goes
                // left of pay, giving detail, pay, cancel from left to right.
                cancel = initTextView("取消", 4);
                RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                cancelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                viewHolder.operationRl.addView(cancel, cancelParams);
                pay = initTextView("付款", 5);
                RelativeLayout.LayoutParams payParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                payParams.addRule(RelativeLayout.LEFT_OF, cancel.getId());
                viewHolder.operationRl.addView(pay, payParams);
                params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.LEFT_OF, pay.getId());
                viewHolder.operationRl.addView(queryOrder, params);
                viewHolder.del.setVisibility(View.GONE);
                break;
            case 9:
                viewHolder.orderStatus.setText("已取消");
                params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                viewHolder.operationRl.addView(queryOrder, params);
                viewHolder.del.setVisibility(View.VISIBLE);
                break;
            case 11:
                viewHolder.orderStatus.setText("已过期");
                params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                viewHolder.operationRl.addView(queryOrder, params);
                viewHolder.del.setVisibility(View.VISIBLE);
                break;
            // A status with no case adds no buttons and leaves the status text and delete icon as
            // the recycled view had them.
            default:
                break;
        }
        // The delete listener is attached on every bind, even when the icon is hidden, so it
        // always carries the current position.
        viewHolder.del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = new Message();
                // what carries the list position, not a message type; arg1 carries the action,
                // here the delete code.
                message.what = position;
                message.arg1 = MyActionActivity.DEL;
                mHandler.sendMessage(message);
            }
        });
        if (queryOrder != null) {
            queryOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ActionOrderDetailActivity.class);
                    // The order ID is read from the list at click time through the captured
                    // position, so it reflects whatever the list holds at that index then.
                    intent.putExtra("id", mMyActionInfos.get(position).getId());
                    mContext.startActivity(intent);
                }
            });
        }
        if (judgeOrder != null) {
            judgeOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, JudgeActionActivity.class);
                    // The comment screen gets the whole activity object as an extra, so ActionInfo
                    // must be Serializable or Parcelable for putExtra to accept it.
                    intent.putExtra("actionInfo", myActionInfo.getActivity());
                    intent.putExtra("activityOrderId", myActionInfo.getId());
                    mContext.startActivity(intent);
                }
            });
        }
        if (pay != null) {
            pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message message = new Message();
                    message.what = position;
                    // Payment is handed to the handler with the pay code rather than started here.
                    message.arg1 = MyActionActivity.PAY;
                    mHandler.sendMessage(message);
                }
            });
        }
        if (refund != null) {
            refund.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Refund opens its own screen with the order ID, in the same way as the detail
                    // button.
                    Intent intent = new Intent(mContext, ApplyRefundActivity.class);
                    intent.putExtra("id", mMyActionInfos.get(position).getId());
                    mContext.startActivity(intent);
                }
            });
        }
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message message = new Message();
                    message.what = position;
                    // Cancellation goes through the handler with the cancel code, like delete and
                    // pay.
                    message.arg1 = MyActionActivity.CANCEL;
                    mHandler.sendMessage(message);
                }
            });
        }
        return convertView;
    }

    /**
     * Builds a green 14sp text button with the given label and view ID, padded on every side from
     * padding_textview. The ID is what RelativeLayout rules such as LEFT_OF refer to, and the IDs
     * used in this adapter (0 to 5) differ from one another within a row.
     */
    private TextView initTextView(String content, int id) {
        TextView textView = new TextView(mContext);
        textView.setText(content);
        textView.setId(id);
        textView.setPadding(mContext.getResources().getDimensionPixelSize(R.dimen.padding_textview),
                mContext.getResources().getDimensionPixelOffset(R.dimen.padding_textview),
                mContext.getResources().getDimensionPixelOffset(R.dimen.padding_textview),
                mContext.getResources().getDimensionPixelOffset(R.dimen.padding_textview));
        textView.setTextColor(mContext.getResources().getColor(R.color.green));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        return textView;
    }

    /**
     * Holds the fixed views of a row; the buttons inside operationRl are not kept here because
     * they are rebuilt on every bind.
     */
    class ViewHolder {
        TextView orderStatus;
        TextView actionName;
        TextView actionPrice;
        ImageView del;
        ImageView actionImage;
        RelativeLayout operationRl;
    }
}
