/*
 * Shows the signed-in user's training progress: their photo, today's date, total practice hours
 * and a list of per-item progress fetched from the server. Setup sends two independent POST
 * requests, each carrying the access token. Each reply arrives as a Message on its own Handler.
 * The list reply fills mTestItemProgressInfos, which the item click listener later reads to open a
 * tutorial video, while the hours reply only sets the total text. Whenever the list cannot be
 * shown, the no-data panel and the list swap visibility.
 */
package com.renrifen.driving.personal.edition.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.adapter.TestItemProgressAdapter;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.model.TestItemProgressInfo;
import com.renrifen.driving.personal.edition.util.ImageLoaderUtils;
import com.renrifen.driving.personal.edition.util.KProgressUtil;
import com.renrifen.driving.personal.edition.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * description：训练完成度列表
 */
public class MyTrainingProgressActivity extends BaseActivity {

    private ListView mListView;
    /**
     * Filled only by the list reply, so it is null until the first successful response and is
     * replaced on each refresh.
     */
    private List<TestItemProgressInfo> mTestItemProgressInfos;
    /**
     * Shown during setup and dismissed by the list handler whatever the reply's outcome; the hours
     * handler never touches it.
     */
    private KProgressHUD mKProgressHUD;
    private CircleImageView mPhotoIv;
    private TextView mCurrentDateTv;
    private TextView mTotalTrainingTimeTv;
    /**
     * Panel shown in place of the list when there is nothing to display or a request fails.
     */
    private RelativeLayout mRelativeLayout;
    private TextView mTxtTextView;

    @Override
    public int activityLayoutRes() {
        return R.layout.activity_my_train_progress;
    }

    @Override
    public void initWeight() {

        mListView = (ListView) findViewById(R.id.list_view);
        mPhotoIv = (CircleImageView) findViewById(R.id.civ_photo);
        mCurrentDateTv = (TextView) findViewById(R.id.tv_current_date);
        mTotalTrainingTimeTv = (TextView) findViewById(R.id.tv_total_training_time);
        mRelativeLayout = (RelativeLayout) findViewById(R.id.activity_message_no_date);
        mTxtTextView = (TextView) findViewById(R.id.data_content);

        // An adapter is set only after mTestItemProgressInfos is filled, so a click position
        // always indexes that list; items without a video tutorial ignore the click.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mTestItemProgressInfos.get(position).getVedioTutorial() != null) {
                    Intent intent = new Intent(MyTrainingProgressActivity.this, VideoPlayActivity.class);
                    intent.putExtra("videoInfo", mTestItemProgressInfos.get(position).getVedioTutorial());
                    startActivity(intent);
                }
            }
        });

        // Opened before the requests go out so it covers the list request until its handler
        // dismisses it.
        mKProgressHUD = KProgressUtil.showLoadingDialog(this, null);

        // The two replies may arrive in either order, since each one updates only its own views.
        queryTestItemProgressListAll();
        queryTestItemProgressTotalHour();

        ImageLoaderUtils.loadImage(this, BaseApplication.mUserInfo.getImageUrl(), mPhotoIv, R.drawable.default_avt);
        // The pattern gives a four-digit year, then a two-digit month and day, joined by dashes.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        mCurrentDateTv.setText(sdf.format(new Date()));
    }

    public void toFinish(View view) {
        finish();
    }

    /**
     * Reloads only the list; the total-hours text keeps its earlier value.
     */
    public void toRefresh(View view) {
        queryTestItemProgressListAll();
    }

    /**
     * The URL is the server base string joined to the endpoint path, the token is the only form
     * field, and the reply goes to totalHoursHandler.
     */
    private void queryTestItemProgressTotalHour() {

        String queryTrainingProgressList = getString(R.string.server_ip) + getString(R.string.queryTestItemProgressTotalHour);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));

        VolleyService.doPost(queryTrainingProgressList, params, totalHoursHandler, 0);
    }

    /**
     * Same request shape as the hours query, but the reply goes to handler, which rebuilds the
     * list.
     */
    private void queryTestItemProgressListAll() {

        String queryTrainingProgressList = getString(R.string.server_ip) + getString(R.string.queryTestItemProgressListAll);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));

        VolleyService.doPost(queryTrainingProgressList, params, handler, 0);
    }


    /**
     * Created during field initialisation, so it is bound to the looper of the thread building the
     * activity and can update views directly.
     */
    Handler totalHoursHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Non-success replies are ignored, and the total text keeps its layout value.
                if (msg.arg1 == VolleyService.SUCCESS) {
                    JSONObject responseJsonObject = (JSONObject) msg.obj;
                    // Expects an object such as {"data":{"totalHour":12}}, which shows
                    // "共计完成练车:12小时"; a missing key or wrong type throws and lands in the catch.
                    JSONObject jsonObject = responseJsonObject.getJSONObject("data");
                    int totalHours = jsonObject.getInt("totalHour");
                    mTotalTrainingTimeTv.setText("共计完成练车:" + totalHours + "小时");
                }
            } catch (Exception e) {
                // A failure to read the total also hides the list and shows the no-data panel.
                mRelativeLayout.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }
    };

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            try {
                // Dismissed before any parsing so the dialog closes even if the code below throws.
                mKProgressHUD.dismiss();
                if (msg.arg1 == VolleyService.SUCCESS) {
                    JSONObject responseJsonObject = (JSONObject) msg.obj;
                    // The "data" field is read as text and parsed by fastjson into
                    // TestItemProgressInfo objects; a null result or an empty array both fall to
                    // the no-data branch.
                    mTestItemProgressInfos = JSON.parseArray(responseJsonObject.getString("data"), TestItemProgressInfo.class);

                    if (mTestItemProgressInfos != null && mTestItemProgressInfos.size() != 0) {

                        // Flags are set before the adapter is built, so every item carries its
                        // video state when the rows are drawn.
                        setHasVideo();

                        mListView.setAdapter(new TestItemProgressAdapter(MyTrainingProgressActivity.this, mTestItemProgressInfos));
                        mListView.setVisibility(View.VISIBLE);
                        mRelativeLayout.setVisibility(View.GONE);
                    } else {
                        mRelativeLayout.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    }

                } else {
                    // A non-success reply is treated the same as an empty list.
                    mRelativeLayout.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // Cast failures, missing keys and malformed JSON all fall back to the no-data
                // panel.
                mRelativeLayout.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                e.printStackTrace();
            }

        }
    };

    /**
     * Marks each item true exactly when getVedioTutorial is non-null; it relies on the caller
     * having checked that the list is non-null.
     */
    private void setHasVideo() {

        for (TestItemProgressInfo testItemProgressInfo : mTestItemProgressInfos) {
            if (testItemProgressInfo.getVedioTutorial() != null) {
                testItemProgressInfo.setHasVideo(true);
            } else {
                testItemProgressInfo.setHasVideo(false);
            }
        }

    }

}
