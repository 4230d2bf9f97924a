/*
 * Shows an activity order fetched by id and lets the user submit a refund request for it.
 * initWeight reads the order id from the launching Intent, fills the reason spinner from a string
 * array and starts the detail request. orderDetailHandler parses the reply into mActionOrderInfo
 * and fills the views. The refund button checks the chosen reason, commitRefund posts the order
 * number and reasons, and handler posts an event on EventBus and closes the screen on success.
 * Both requests share mKProgressHUD, which is set just before each post and dismissed by the
 * matching handler.
 */
package com.renrifen.driving.personal.edition.activity;

import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.adapter.RefundReasonAdapter;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.event.ActionOrderDetailEvent;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.model.ActionOrderInfo;
import com.renrifen.driving.personal.edition.util.ImageLoaderUtils;
import com.renrifen.driving.personal.edition.util.KProgressUtil;
import com.renrifen.driving.personal.edition.util.NetWorkHelper;
import com.renrifen.driving.personal.edition.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 申请退款
 */
public class ApplyRefundActivity extends BaseActivity {

    private ImageView mActionImageIv;
    private TextView mActionNameTv;
    private TextView mActionAmountTv;
    private TextView mRefundAmountTv;

    private EditText mReasonEt;

    private Spinner mSpinner;

    private KProgressHUD mKProgressHUD;
    /*订单id*/
    private int id;

    /*退款原因数组*/
    private String[] mReasons;
    /**
     * Trimmed free text from mReasonEt, read when the button is pressed. It is sent as otherReason
     * even when empty.
     */
    private String mReason;

    /*订单详情*/
    public ActionOrderInfo mActionOrderInfo;

    @Override
    public int activityLayoutRes() {
        return R.layout.activity_apply_refund;
    }

    @Override
    public void initWeight() {

        // Defaults to 0 when the Intent has no "id" extra, and that 0 is then sent to the server
        // unchanged.
        id = getIntent().getIntExtra("id", 0);

        mActionImageIv = (ImageView) findViewById(R.id.iv_action_image);
        mActionNameTv = (TextView) findViewById(R.id.tv_action_name);
        mActionAmountTv = (TextView) findViewById(R.id.tv_action_price);
        mRefundAmountTv = (TextView) findViewById(R.id.tv_refund_amount);
        mReasonEt = (EditText) findViewById(R.id.et_reason);

        Button mRefundBtn = (Button) findViewById(R.id.btn_refund);
        mSpinner = (Spinner) findViewById(R.id.spinner);
        // The spinner is set up before the request starts. The views are filled only later, when
        // orderDetailHandler gets the reply.
        initData();
        getOrderDetailById();

        mRefundBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Position 0 of the spinner counts as no choice, so the user must pick another
                // entry.
                if (mSpinner.getSelectedItemPosition() == 0) {
                    ToastUtils.centerToast(ApplyRefundActivity.this, "请选择退款原因");
                } else {
                    mReason = mReasonEt.getText().toString().trim();
                    // Only position 5 requires typed text. For other positions the text box may
                    // stay empty.
                    if (mSpinner.getSelectedItemPosition() == 5 && TextUtils.isEmpty(mReason)) {
                        ToastUtils.centerToast(ApplyRefundActivity.this, "请填写退款原因");
                    } else {
                        commitRefund();
                    }
                }
            }
        });
    }

    private void initData() {

        // mReasons backs both the spinner and the reason sent in commitRefund, so a spinner
        // position indexes it directly.
        mReasons = getResources().getStringArray(R.array.refund_reason);
        mSpinner.setAdapter(new RefundReasonAdapter(this, mReasons));

    }

    /**
     * On failure a toast is shown, mActionOrderInfo keeps its previous value and the views stay
     * unfilled.
     */
    Handler orderDetailHandler = new Handler() {

        public void handleMessage(Message msg) {
            // Closes the dialog opened by getOrderDetailById before looking at the result.
            mKProgressHUD.dismiss();
            try {
                if (msg.arg1 == VolleyService.SUCCESS) {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    // The order sits under the reply's "data" key and is parsed by fastjson into
                    // ActionOrderInfo. A parse error falls through to the catch, which shows the
                    // same failure toast.
                    mActionOrderInfo = JSON.parseObject(jsonObject.getString("data"), ActionOrderInfo.class);
                    updateData();
                } else {
                    ToastUtils.centerToast(ApplyRefundActivity.this, "订单信息获取失败");
                }

            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.centerToast(ApplyRefundActivity.this, "订单信息获取失败");
            }
        }
    };

    /**
     * 查询根据Id查询活动订单明细
     */
    private void getOrderDetailById() {
        // Assigned before posting so orderDetailHandler can close it.
        mKProgressHUD = KProgressUtil.showLoadingDialog(this, null);

        String queryClaString = this.getString(R.string.server_ip)
                + this.getString(R.string.queryMyActionDetail);
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
        params.add(new BasicNameValuePair("id", id + ""));
        VolleyService.doPost(queryClaString, params, orderDetailHandler, 0);
    }

    private void updateData() {

        ImageLoaderUtils.loadImage(this, mActionOrderInfo.getActivity().getPhotoURL(), mActionImageIv, R.drawable.bg_holder);
        mActionNameTv.setText(mActionOrderInfo.getActivity().getTitle());
        // The HTML shows a grey label and a red price followed by the count. For example, amount
        // 20 and count 2 render as "价格：¥20 * 2".
        String price = "<font color=\"#999999\">价格：</font><font color=\"#FF0000\">¥"
                + mActionOrderInfo.getAmount() + "</font> &nbsp;&nbsp;*&nbsp;" + mActionOrderInfo.getCount();
        mActionAmountTv.setText(Html.fromHtml(price));
        // The refund shown is the paid amount, not the price times the count.
        mRefundAmountTv.setText("¥" + mActionOrderInfo.getPayAmount());
    }


    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            mKProgressHUD.dismiss();
            try {
                if (msg.arg1 == VolleyService.SUCCESS) {
                    ToastUtils.centerToast(ApplyRefundActivity.this, "申请退款提交成功");
                    // Posts an ActionOrderDetailEvent carrying 1 to EventBus subscribers before
                    // this screen closes.
                    EventBus.getDefault().post(new ActionOrderDetailEvent(1));
                    finish();
                } else {
                    ToastUtils.centerToast(ApplyRefundActivity.this, "申请退款提交失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 提交退款
     */
    private void commitRefund() {
        // Covers a press that comes before the detail request has succeeded, since the order
        // number comes from mActionOrderInfo.
        if (mActionOrderInfo == null) {
            ToastUtils.centerToast(this, "订单信息获取失败");
            return;
        }
        // When the network check fails, no loading dialog is shown and no request is made.
        if (NetWorkHelper.isNetworkAvailable(this, true)) {
            mKProgressHUD = KProgressUtil.showLoadingDialog(this, null);

            String queryClaString = this.getString(R.string.server_ip)
                    + this.getString(R.string.refundActivityOrder);
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
            params.add(new BasicNameValuePair("refundOrderNo", mActionOrderInfo.getOrderNo()));
            // reason is the label at the selected spinner position, while otherReason carries the
            // typed text.
            params.add(new BasicNameValuePair("reason", mReasons[mSpinner.getSelectedItemPosition()]));
            params.add(new BasicNameValuePair("otherReason", mReason));
            params.add(new BasicNameValuePair("type", "1"));
            VolleyService.doPost(queryClaString, params, handler, 0);
        } else {
            ToastUtils.centerToast(this, "网络不可用");
        }
    }

    public void toFinish(View view) {
        finish();
    }

}
