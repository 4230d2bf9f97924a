/*
 * Lets a trainee publish a driving-practice request by picking a date, time slot and duration in a
 * bottom-sheet wheel dialog and choosing training fields on another screen, then posting the plan
 * and opening a payment chooser. On start it loads the per-hour price of one subject and the
 * trainee's already published plans, which are listed below the form. Network replies arrive as
 * messages on three Handlers. Each Handler checks msg.arg1 against VolleyService.SUCCESS and
 * parses the "data" member with fastjson. The wheel dialog's selection is turned by setTextTime
 * into mDate, mStartTime, mEndTime, mDuration and mTotalPrice, which insertTrainPlanByTrainee
 * sends; EventBus events of type 1 reload the published list.
 */
package com.renrifen.driving.personal.edition.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.adapter.ReleasedTrainingListAdapter;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.event.TrainingPlanEvent;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.model.ChooseTrainingFieldInfo;
import com.renrifen.driving.personal.edition.model.ReleasedTrainingListInfo;
import com.renrifen.driving.personal.edition.model.SubjectInfo;
import com.renrifen.driving.personal.edition.util.KProgressUtil;
import com.renrifen.driving.personal.edition.util.NetWorkHelper;
import com.renrifen.driving.personal.edition.util.ScreenUtils;
import com.renrifen.driving.personal.edition.util.SharedPreferencesUtil;
import com.renrifen.driving.personal.edition.util.ToastUtils;
import com.renrifen.driving.personal.edition.view.wheel.widget.OnWheelChangedListener;
import com.renrifen.driving.personal.edition.view.wheel.widget.WheelView;
import com.renrifen.driving.personal.edition.view.wheel.widget.adapters.ArrayWheelAdapter;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ReleaseTrainingActivity extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_CODE_PLACE = 0x1234;
    private int mSubjectId;
    /**
     * Plan id returned by the last successful publish; static, so it can be read without an
     * instance of this activity.
     */
    public static String mTrainingPlanId;
    private KProgressHUD mKProgressHUD;
    private TextView mTrainingTime;
    private TextView mTrainingPlace;
    private WheelView mWwDuration;
    private WheelView mWwTime;
    private String[] mDates;
    private String[] mTimes;
    private String[] mDurations;
    private String mIds;
    private Dialog dialog;
    private TextView mTvPrice;
    /**
     * Per-hour price of the subject chosen in subjectHandler; stays 0 until that reply arrives, so
     * a total computed earlier is 0.
     */
    private float mPrice;
    private TextView mTvTotalPrice;
    private float mTotalPrice;
    private String mDate;
    /**
     * Chosen number of hours, always the duration wheel index plus one.
     */
    private int mDuration;
    private ArrayList<ChooseTrainingFieldInfo> mSelectedChooseTrainingFieldInfos;
    /**
     * Set to the current instance in initWeight so it is reachable statically; it is not cleared
     * in onDestroy.
     */
    public static ReleaseTrainingActivity mReleaseTrainingActivity;
    private List<ReleasedTrainingListInfo> mReleasedTrainingListInfos;
    private ListView mListView;
    private RelativeLayout mReleasedTrainingListRl;
    private WheelView mWwDate;

    /**
     * Start and end of the requested window as "HH:mm:ss" strings, filled only by setTextTime.
     */
    private String mStartTime;
    private String mEndTime;

    @Override
    public int activityLayoutRes() {
        return R.layout.activity_release_training;
    }

    @Override
    public void initWeight() {
        // Registered here and unregistered in onDestroy; while registered, onEventMainThread
        // receives TrainingPlanEvent posts.
        EventBus.getDefault().register(this);
        mReleaseTrainingActivity = this;
        mTrainingTime = (TextView) findViewById(R.id.tv_training_time);
        mTrainingPlace = (TextView) findViewById(R.id.tv_training_place);
        findViewById(R.id.tv_history).setOnClickListener(this);
        mTvPrice = (TextView) findViewById(R.id.tv_price);
        mTvTotalPrice = (TextView) findViewById(R.id.tv_total_price);
        mListView = (ListView) findViewById(R.id.listView);
        mReleasedTrainingListRl = (RelativeLayout) findViewById(R.id.rl_releasedTrainingList);
        findViewById(R.id.btn_release).setOnClickListener(this);
        mTrainingTime.setOnClickListener(this);
        mTrainingPlace.setOnClickListener(this);
        // Both requests are sent at once; initData then runs synchronously, so the selection
        // arrays exist before any dialog can be opened.
        getSubjectInfo();
        getReleasedTrainingInfo();
        initData();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Status -1 opens the released-plan detail screen; any other status opens the
                // taken-plan detail screen, both keyed by the plan id as a string.
                ReleasedTrainingListInfo releasedTrainingListInfo = mReleasedTrainingListInfos.get(position);
                if (releasedTrainingListInfo.getStatus() == -1) {
                    Intent intent = new Intent(ReleaseTrainingActivity.this, ReleasedTrainingDetailActivity.class);
                    intent.putExtra("trainingPlanId", "" + releasedTrainingListInfo.getId());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ReleaseTrainingActivity.this, TookTrainingDetailActivity.class);
                    intent.putExtra("trainingPlanId", "" + releasedTrainingListInfo.getId());
                    startActivity(intent);
                }
            }
        });
    }

    private void initData() {
        mSelectedChooseTrainingFieldInfos = new ArrayList<>();
        // Fourteen slots, filled by getTwoWeeks with the next fourteen calendar days.
        mDates = new String[14];
        // The time-slot labels; their index positions must match the cases in getDuration and
        // setTextTime.
        mTimes = getResources().getStringArray(R.array.lianche_time);
        getTwoWeeks();
    }

    private void getSubjectInfo() {
        // The loading HUD shown here is dismissed by subjectHandler when the reply arrives.
        mKProgressHUD = KProgressUtil.showLoadingDialog(this, null);
        String subjectUrl = getString(R.string.server_ip) + getString(R.string.querySubjectListWithPriceByCityId);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("cityId", "" + BaseApplication.mCityInfo.getId()));
        params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
        VolleyService.doPost(subjectUrl, params, subjectHandler, 1);
    }

    private void getReleasedTrainingInfo() {
        // No HUD is shown for this request, so releasedHandler has nothing to dismiss.
        if (NetWorkHelper.isNetworkAvailable(this, true)) {
            String subjectUrl = getString(R.string.server_ip) + getString(R.string.queryTrainPlanByTrainee);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
            // Asks only for published plans.
            params.add(new BasicNameValuePair("isPublished", "1"));
            VolleyService.doPost(subjectUrl, params, releasedHandler, 1);
        }
    }

    Handler subjectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed before the result check, so the HUD closes on failure too.
            mKProgressHUD.dismiss();
            if (msg.arg1 == VolleyService.SUCCESS) {
                try {
                    List<SubjectInfo> mSubjectInfos = JSON.parseArray(((JSONObject) msg.obj).getString("data"), SubjectInfo.class);
                    for (SubjectInfo subjectInfo : mSubjectInfos) {
                        // Keeps the id and price of the entry named 科目二; if several match, the
                        // last one wins, and if none match, mSubjectId and mPrice stay 0.
                        if (subjectInfo.getName().equals("科目二")) {
                            mSubjectId = subjectInfo.getId();
                            mPrice = subjectInfo.getPrice();
                            mTvPrice.setText("单价：" + mPrice + "元/小时");

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    Handler releasedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == VolleyService.SUCCESS) {
                try {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    mReleasedTrainingListInfos = JSON.parseArray(jsonObject.getString("data"), ReleasedTrainingListInfo.class);
                    // An empty or null list hides both the list and its container instead of
                    // showing an empty adapter.
                    if (mReleasedTrainingListInfos == null || mReleasedTrainingListInfos.size() == 0) {
                        mReleasedTrainingListRl.setVisibility(View.GONE);
                        mListView.setVisibility(View.GONE);
                        return;
                    }
                    // A new adapter is built on every reload, so the list always reflects the
                    // latest reply.
                    ReleasedTrainingListAdapter releasedTrainingListAdapter = new ReleasedTrainingListAdapter(ReleaseTrainingActivity.this, mReleasedTrainingListInfos);

                    mListView.setAdapter(releasedTrainingListAdapter);
                    mReleasedTrainingListRl.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.VISIBLE);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private void insertTrainPlanByTrainee() {
        // Replaces the HUD reference; insertHandler dismisses this new one.
        mKProgressHUD = KProgressUtil.showLoadingDialog(this, "正在发布");
        String subjectUrl = getString(R.string.server_ip) + getString(R.string.insertTrainPlanByTrainee);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
        params.add(new BasicNameValuePair("dateStr", mDate));
        params.add(new BasicNameValuePair("startTimeStr", mStartTime));
        params.add(new BasicNameValuePair("endTimeStr", mEndTime));
        // Comma-separated field ids, prepared by getSelectedTrainingFieldIds in onClick just
        // before this call.
        params.add(new BasicNameValuePair("trainingFieldIds", mIds));
        params.add(new BasicNameValuePair("subject", "" + mSubjectId));
        params.add(new BasicNameValuePair("duration", "" + mDuration));
        VolleyService.doPost(subjectUrl, params, insertHandler, 1);
    }

    Handler insertHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The HUD is dismissed whether or not the publish succeeded.
            mKProgressHUD.dismiss();
            try {
                JSONObject jsonObject = (JSONObject) msg.obj;
                if (msg.arg1 == VolleyService.SUCCESS) {
                    // Field ids are stored only after a successful publish, so they are kept just
                    // for plans the server accepted.
                    insertDataToSharedPreferences();
                    JSONObject data = jsonObject.getJSONObject("data");
                    String orderNo = data.getString("orderNo");
                    String trainingPlanId = data.getString("trainingPlanId");
                    //跳转到结算界面
                    Intent intent = new Intent(ReleaseTrainingActivity.this, ReleasePayChooseActivity.class);
                    intent.putExtra("trainingPlanId", trainingPlanId);
                    // The total passed on is the one computed in setTextTime from the current
                    // price and duration.
                    intent.putExtra("totalPrice", mTotalPrice);
                    intent.putExtra("orderId", orderNo);
                    mTrainingPlanId = trainingPlanId;
                    startActivity(intent);
                } else if (jsonObject.getInt("code") == 128) {
                    ToastUtils.centerToast(ReleaseTrainingActivity.this, "您在该时间段已经发布练车需求");
                } else {
                    ToastUtils.centerToast(ReleaseTrainingActivity.this, "发布失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Merges the selected field ids into a JSON int array kept under "trainingFieldIds" in shared
     * preferences. A HashSet removes duplicates; for example, stored [3,5] plus selected 5 and 9
     * yields a set of 3, 5 and 9, whose order in the saved array is not fixed.
     */
    private void insertDataToSharedPreferences() {
        String trainingFieldIdStr = SharedPreferencesUtil.getStringPreferences(this, "trainingFieldIds", "");
        Set<Integer> set = new HashSet<>();
        List<Integer> mTrainingFieldIds = new ArrayList<>();
        // An empty stored string means nothing was saved yet, so parsing is skipped and the set
        // starts empty.
        if (!trainingFieldIdStr.equals("")) {
            mTrainingFieldIds = JSON.parseArray(trainingFieldIdStr, int.class);
            set = new HashSet<>(mTrainingFieldIds);
        }
        for (ChooseTrainingFieldInfo chooseTrainingFieldInfo : mSelectedChooseTrainingFieldInfos) {
            set.add(chooseTrainingFieldInfo.getTrainingFieldInfo().getId());
        }
        SharedPreferencesUtil.setStringPreferences(this, "trainingFieldIds", JSON.toJSONString(new ArrayList<>(set)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_history:
                startActivity(new Intent(ReleaseTrainingActivity.this, HistoryReleaseTrainingActivity.class));
                break;
            case R.id.tv_training_time:
                // Opens the picker only when none is showing; each call to buildDialog inflates a
                // new dialog with fresh wheels, so earlier wheel positions are not kept.
                if (dialog == null || !dialog.isShowing()) {
                    buildDialog();
                }
                break;
            case R.id.tv_training_place:
                Intent intent = new Intent(ReleaseTrainingActivity.this, ReleaseTrainingPlaceActivity.class);
                // Passes the current selection so the place screen can show it as already chosen.
                intent.putParcelableArrayListExtra("selectedChooseTrainingFieldInfos", mSelectedChooseTrainingFieldInfos);
                startActivityForResult(intent, REQUEST_CODE_PLACE);
                break;
            case R.id.btn_release:
                // mDate is set only when the dialog's OK button runs setTextTime, so an empty date
                // means no time has been confirmed yet.
                if (TextUtils.isEmpty(mDate)) {
                    ToastUtils.centerToast(this, "请选择练车时间");
                    return;
                }
                // This check also guarantees getSelectedTrainingFieldIds gets a non-empty list.
                if (mSelectedChooseTrainingFieldInfos.size() == 0) {
                    ToastUtils.centerToast(this, "请选择练车场地");
                    return;
                }
                mIds = getSelectedTrainingFieldIds();
                insertTrainPlanByTrainee();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK; a cancelled place screen leaves the previous selection
        // unchanged.
        if (requestCode == REQUEST_CODE_PLACE && resultCode == -1) {
            // 点击确定拿到选择的场地列表
            mSelectedChooseTrainingFieldInfos = data.getParcelableArrayListExtra("selectedChooseTrainingFieldInfos");
            // The label shows the first field's name followed by the total count, e.g. "name 3个场地"
            // for three fields; the code assumes the returned list is not empty.
            mTrainingPlace.setText(mSelectedChooseTrainingFieldInfos.get(0).getTrainingFieldInfo().getName() + " " + mSelectedChooseTrainingFieldInfos.size() + "个场地");
        }
    }

    public void toFinish(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void buildDialog() {

        View dialogView = View.inflate(this, R.layout.dialog_choice_lianche_time, null);
        dialog = new Dialog(this, R.style.action_sheet);
        dialog.setContentView(dialogView);
        // Combined with the cancel button, the dialog can be closed without changing any stored
        // selection; only the OK button updates it.
        dialog.setCanceledOnTouchOutside(true);//设置点击空白处隐藏Dialog
        dialogView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 确定页面选择结果内容
                dialog.dismiss();
                setTextTime();
            }
        });

        mWwDate = (WheelView) dialogView.findViewById(R.id.ww_date);
        mWwTime = (WheelView) dialogView.findViewById(R.id.ww_time);
        mWwDuration = (WheelView) dialogView.findViewById(R.id.ww_duration);
        initWheelViewData();
        // Changing the start slot rebuilds the duration list for that slot and resets it to the
        // first entry, so a stale duration index can't point past the new array.
        mWwTime.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                getDuration(mWwTime.getCurrentItem());
                mWwDuration.setViewAdapter(new ArrayWheelAdapter<>(ReleaseTrainingActivity.this, mDurations));
                mWwDuration.setCurrentItem(0, true);
            }
        });

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        int screenW = ScreenUtils.getScreenWidth(this);
        // Full screen width with bottom gravity makes the dialog appear as a bottom sheet.
        lp.width = screenW;
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.action_sheet_animation);
        dialog.show();
    }

    private void initWheelViewData() {
        mWwDate.setViewAdapter(new ArrayWheelAdapter<String>(this, mDates));
        mWwTime.setViewAdapter(new ArrayWheelAdapter<String>(this, mTimes));
        // Durations start from slot 0, matching the time wheel's initial position.
        getDuration(0);
        mWwDuration.setViewAdapter(new ArrayWheelAdapter<>(this, mDurations));
        mWwDate.setVisibleItems(7);//显示多少个项目
        mWwTime.setVisibleItems(7);//显示多少个项目
        mWwDuration.setVisibleItems(7);//显示多少个项目
    }

    private void getTwoWeeks() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Adds a day before formatting, so the list runs from tomorrow to fourteen days ahead, as
        // "yyyy-MM-dd".
        for (int i = 0; i < 14; i++) {
            calendar.add(Calendar.DATE, 1);
            mDates[i] = sdf.format(calendar.getTime().getTime());
        }
    }

    /**
     * Fills mDurations for the chosen time slot. Slot 0 gets 1 to 10 hours, slots 1 and 2 get 1 to
     * 6 hours and slot 3 gets 1 to 4 hours. From slot 4 on, entries are end hours instead: start
     * hour is slot + 2, and the list runs from the next hour to 24.
     */
    private void getDuration(int timeChoice) {
        if (timeChoice == 0) {
            mDurations = new String[10];
            for (int i = 0; i < 10; i++) {
                mDurations[i] = i + 1 + "小时";
            }
        } else if (timeChoice == 1 || timeChoice == 2) {
            mDurations = new String[6];
            for (int i = 0; i < 6; i++) {
                mDurations[i] = i + 1 + "小时";
            }
        } else if (timeChoice == 3) {
            mDurations = new String[4];
            for (int i = 0; i < 4; i++) {
                mDurations[i] = i + 1 + "小时";
            }
        } else {
            // Length is 22 - timeChoice; for slot 4 (start 6) that gives 18 entries, 7点 through
            // 24点, one per possible end hour.
            mDurations = new String[21 - timeChoice + 1];
            for (int i = 0; i < mDurations.length; i++) {
                mDurations[i] = (timeChoice + 3 + i) + "点";
            }
        }
    }

    private void setTextTime() {
        // Reads all three wheels; the duration index also selects the end hour in the hourly
        // branch below.
        mDate = mDates[mWwDate.getCurrentItem()];
        int startIndex = mWwTime.getCurrentItem();
        int indexDuration = mWwDuration.getCurrentItem();
        mDuration = mWwDuration.getCurrentItem() + 1;
        // Example: a price of 120.0 and the third duration entry gives mDuration 3 and a total of
        // 360.0.
        mTotalPrice = mPrice * mDuration;
        String totalPriceStr = "合计：<font color=\"#FF0000\">¥" + mTotalPrice + "</font>元";
        mTvTotalPrice.setText(Html.fromHtml(totalPriceStr));

        String text = mDate + " " + mTimes[startIndex] + " " + (mDuration) + "小时";
        // Slots 0 to 3 map to fixed windows: all day 06:00 to 23:59:59, morning 06 to 12,
        // afternoon 12 to 18 and evening 18 to 23:59:59.
        if (startIndex == 0) {
            mStartTime = "06:00:00";
            mEndTime = "23:59:59";
        } else if (startIndex == 1) {
            mStartTime = "06:00:00";
            mEndTime = "12:00:00";
        } else if (startIndex == 2) {
            mStartTime = "12:00:00";
            mEndTime = "18:00:00";
        } else if (startIndex == 3) {
            mStartTime = "18:00:00";
            mEndTime = "23:59:59";
        } else {
            // Hourly slots start at hour slot + 2; for slot 4 that is getTime(6), "06:00:00".
            mStartTime = getTime(startIndex + 2);
            // End hour is start plus hours; slot 4 with duration index 2 gives 6 + 2 + 1 = 9,
            // matching the "9点" label and mDuration 3.
            int endIndex = (startIndex + 2) + indexDuration + 1;
            // Hour 24 can't be written as a time of day, so the end is capped at 23:59:59.
            if (endIndex == 24) {
                mEndTime = "23:59:59";
            } else {
                mEndTime = getTime(endIndex);
            }
            // For hourly slots the label shows the chosen end-hour entry instead of a count of
            // hours.
            text = mDate + " " + mTimes[startIndex] + " - " + mDurations[indexDuration];
        }
        mTrainingTime.setText(text);
    }

    private String getTime(int time) {
        // Pads one-digit hours with a leading zero (7 gives "07:00:00") and maps 24 to "23:59:59";
        // other two-digit hours are used as they are.
        return String.valueOf(time).length() == 1 ? "0" + time + ":00:00" : (time == 24 ? "23:59:59" : time + ":00:00");
    }

    /**
     * Invoked by EventBus on the main thread; only type 1 is handled, and it reloads the published
     * plans list.
     */
    public void onEventMainThread(TrainingPlanEvent trainingPlanEvent) {
        switch (trainingPlanEvent.getType()) {
            case 1:
                getReleasedTrainingInfo();
                break;
        }
    }

    /**
     * Joins the selected field ids with commas and drops the trailing comma, e.g. ids 3 and 7 give
     * "3,7,", then "3,7". An empty list would make the substring end -1, so callers check the size
     * first.
     */
    private String getSelectedTrainingFieldIds() {
        mIds = "";
        for (ChooseTrainingFieldInfo chooseTrainingFieldInfo : mSelectedChooseTrainingFieldInfos) {
            mIds += chooseTrainingFieldInfo.getTrainingFieldInfo().getId() + ",";
        }
        return mIds.substring(0, mIds.length() - 1);
    }
}
