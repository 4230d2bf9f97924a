/*
 * Main screen that hosts four tab fragments behind a bottom bar and drives the signed-in user's
 * session. On startup it builds tab icons and colours, registers for EventBus events and
 * download-complete broadcasts, reloads a stored user when a token exists, and fires Volley
 * requests whose replies come back to the Handler fields on the main thread. Trainee-info replies
 * save the user and post MainEvent(1), which re-saves it and asks for registration status. Icon
 * replies compare a server version flag with the stored one and, when it differs, enqueue
 * DownloadManager jobs. When every job has finished, the receiver stores the new flag and repaints
 * the tab bar.
 */
package com.renrifen.driving.personal.edition.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.dao.DaoSession;
import com.renrifen.driving.personal.edition.dialog.PushMsgDialog;
import com.renrifen.driving.personal.edition.event.DefFragmentEvent;
import com.renrifen.driving.personal.edition.event.MainEvent;
import com.renrifen.driving.personal.edition.fragment.DefFragment;
import com.renrifen.driving.personal.edition.fragment.SignUpFragment;
import com.renrifen.driving.personal.edition.fragment.MyFragment;
import com.renrifen.driving.personal.edition.fragment.SubjectFragment;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.model.IconInfo;
import com.renrifen.driving.personal.edition.model.PushMsgInfo;
import com.renrifen.driving.personal.edition.model.TabBar;
import com.renrifen.driving.personal.edition.model.UserInfo;
import com.renrifen.driving.personal.edition.util.BitmapUtil;
import com.renrifen.driving.personal.edition.util.SharedPreferencesUtil;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 程序主界面
 * <p/>
 */
@SuppressLint("HandlerLeak")
public class MainActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Static reference to the running main screen, assigned in initWeight.
     */
    public static Activity mActivity;

    /*********************** 底部按钮 ***********************/
    private LinearLayout mLayoutYY, mLayoutKS, mLayoutFX, mLayoutMY;
    private ImageView mImageYY, mImageKS, mImageFX, mImageMY;
    private TextView mTxtYY, mTxtKS, mTxtFX, mTxtMY;
    private FragmentManager mFragmentManager;
    private List<Fragment> mFragmentList = new ArrayList<>();
    private DefFragment mDefFragment;
    private SubjectFragment mSubjectFragment;
    private SignUpFragment mDiscoveryFragment;
    private MyFragment mMyFragment;
    /**
     * Normal and highlighted tab text colours. They start null, initIcon fills them from its
     * result, and downloadIcon overwrites them with server values before initIcon runs again.
     */
    private String mTxtYYColor, mTxtKSColor, mTxtFXColor, mTxtMYColor;
    private String mTxtYYColorHigh, mTxtKSColorHigh, mTxtFXColorHigh, mTxtMYColorHigh;
    /**
     * Normal and highlighted tab drawables, rebuilt by initIcon and swapped in by onClick.
     */
    private Drawable mDrawableYY, mDrawableKS, mDrawableFX, mDrawableMY;
    private Drawable mDrawableYYHigh, mDrawableKSHigh, mDrawableFXHigh, mDrawableMYHigh;

    /**
     * Index into mFragmentList of the visible tab, or -1 before any tab is shown; switchFragment
     * hides this one before showing the next.
     */
    private int last = -1;// 当前所在位置


    /**
     * 查询报名信息结果
     */
    Handler handler2 = new Handler() {
        // The Handler is created while the activity is built on the main thread, so replies run on
        // the main looper and may post events and touch state directly.
        public void handleMessage(Message message) {// onSucess
            try {
                // Only arg1 == VolleyService.SUCCESS is handled and other values are ignored. The presence of a data
                // key alone marks the user as signed up.
                if (message.arg1 == VolleyService.SUCCESS) {
                    JSONObject jsonObject = (JSONObject) message.obj;
                    if (jsonObject.has("data")) {
                        BaseApplication.mIsSignUp = true;
                        EventBus.getDefault().post(new DefFragmentEvent(2));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 查询当前token是否有效
     */
    Handler isValidIconHandler = new Handler() {
        public void handleMessage(Message message) {// onSucess
            try {
                if (message.arg1 == VolleyService.SUCCESS) {
                    JSONObject jsonObject = (JSONObject) message.obj;
                    // A false data value means the server rejects the session. The stored token,
                    // the push alias, the user object and TOKEN are all reset, so later
                    // MainEvent(1) handling skips its token-guarded work.
                    if (!jsonObject.getBoolean("data")) {
                        // 清除token
                        SharedPreferencesUtil.setStringPreferences(MainActivity.this, "token", "");
                        JPushInterface.setAlias(MainActivity.this, "null", new TagAliasCallback() {
                            @Override
                            public void gotResult(int i, String s, Set<String> set) {
                                System.out.println(i + "," + s);
                            }
                        });
                        BaseApplication.mUserInfo = null;
                        BaseApplication.TOKEN = "";

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /*********************** icon版本 ***********************/
    private String mCurrentFlag;

    /*********************** 推送信息 ***********************/
    private List<PushMsgInfo> mPushMsgInfos;
    private PushMsgDialog mDialog;
    private RelativeLayout mMsgRl;

    /**
     * 学员信息查询结果，保存到本地并设置推送别名
     */
    Handler handler = new Handler() {
        // Reply to the trainee-info request sent from init and from MainEvent type 2.
        public void handleMessage(Message message) {// onSucess
            try {
                if (message.arg1 == VolleyService.SUCCESS) {
                    JSONObject jsonObject = (JSONObject) message.obj;
                    String data = jsonObject.getString("data");
                    BaseApplication.mUserInfo = JSON.parseObject(data,
                            UserInfo.class);

                    // Deletes any row with the same phone number before inserting, so each number
                    // keeps at most one UserInfo row.
                    UserInfo loginInfo = DaoSession.getInstance(MainActivity.this).query("UserInfo",
                            UserInfo.class, " tel = "
                                    + sqlLiteral(BaseApplication.mUserInfo.getTel()));
                    if (loginInfo != null && !TextUtils.isEmpty(loginInfo.getTel())) {
                        DaoSession.getInstance(MainActivity.this).delete("UserInfo",
                                " tel = " + sqlLiteral(BaseApplication.mUserInfo.getTel()));
                    }
                    DaoSession.getInstance(MainActivity.this).insert("UserInfo",
                            UserInfo.class,
                            BaseApplication.mUserInfo);

                    // The push alias is the user's phone number, so pushes target this user.
                    JPushInterface.setAlias(MainActivity.this,
                            BaseApplication.mUserInfo.getTel(),
                            new TagAliasCallback() {

                                @Override
                                public void gotResult(int arg0, String arg1,
                                                      Set<String> arg2) {
                                    System.out.println(arg0 + "," + arg1);
                                }
                            });
                    // Its handler repeats the same row replacement and alias step and then asks
                    // for registration status with the reply going to handler2.
                    EventBus.getDefault().post(new MainEvent(1));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    };


    private List<IconInfo> mIconInfos;
    /**
     * DownloadManager ids still pending in the current icon batch; null when no batch is running.
     */
    private List<Long> mDownloadIds;
    private downloadIconReceiver mDownloadIconReceiver;

    /**
     * icon文件版本
     */
    Handler queryIconHandler = new Handler() {
        public void handleMessage(Message message) {// onSucess
            try {
                if (message.arg1 == VolleyService.SUCCESS) {
                    JSONObject jsonObject = (JSONObject) message.obj;
                    // The stored flag defaults to "", so on first launch any flag the server
                    // returns counts as new and starts a download of all icons.
                    String lastFlag = SharedPreferencesUtil.getStringPreferences(MainActivity.this,
                            "iconUpdateFlag", "");
                    mCurrentFlag = jsonObject.getString("data");
                    if (!mCurrentFlag.equals(lastFlag)) {
                        queryAllIcons();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    };

    /**
     * icon地址
     */
    Handler queryAllIconHandler = new Handler() {
        public void handleMessage(Message message) {// onSucess
            try {
                if (message.arg1 == VolleyService.SUCCESS) {
                    JSONObject jsonObject = (JSONObject) message.obj;
                    String data = jsonObject.getString("data");
                    mIconInfos = JSON.parseArray(data, IconInfo.class);
                    // A fresh list per batch, filled by downloadIcon as each job is enqueued and
                    // drained by downloadIconReceiver.
                    mDownloadIds = new ArrayList<>();
                    for (IconInfo iconInfo : mIconInfos) {
                        downloadIcon(iconInfo);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public int activityLayoutRes() {
        return R.layout.activity_main;
    }

    @Override
    public void initWeight() {
        // initIcon must run before init, because init ends in initFragment, which clicks the first
        // tab and reads the drawables and colours built here.
        mActivity = this;
        initIcon();
        init();

        UmengUpdateAgent.update(this);
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setUpdateAutoPopup(false);
        // Auto popup is off, so the update dialog appears only through this listener and only for
        // status 0.
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                switch (updateStatus) {
                    case 0: // has update
                        UmengUpdateAgent.showUpdateDialog(MainActivity.this, updateInfo);
                        break;
                    default:
                        break;
                }
            }

        });

        // Called after init, which has read TOKEN and loaded mUserInfo by this point.
        checkLoginIsValid();

    }

    private void checkLoginIsValid() {
        // Runs only with a stored token and user, which init has loaded by now.
        if (!TextUtils.isEmpty(BaseApplication.TOKEN) && BaseApplication.mUserInfo != null) {
            // The phone number is appended to the query string as is. The reply goes to
            // isValidIconHandler.
            String url = getString(R.string.server_ip) + getString(R.string.checkLoginApi) + "?tel=" + BaseApplication.mUserInfo.getTel();
            VolleyService.doGet(url, isValidIconHandler, 0);
        }
    }

    /**
     * 初始化Icon，颜色
     */
    private void initIcon() {

        // Default normal and highlighted text colours, passed to each lookup next to the current
        // colour field.
        String tempTxtColor = "#898989";
        String tempTxtColorHigh = "#2AA738";

        // Each lookup gets a downloaded file name, a bundled drawable as fallback and two colour
        // candidates. It returns a TabBar whose icon and text colour replace the fields. The same
        // four pairs are repeated for the normal and highlighted state of each tab.
        TabBar tabBarYY = BitmapUtil.getDrawableAndColorFromHttp(this, "icon_yylc.png", R.drawable.icon_yylc, mTxtYYColor, tempTxtColor);
        mDrawableYY = tabBarYY.getIcon();
        mTxtYYColor = tabBarYY.getTxtColor();
        TabBar tabBarYYHigh = BitmapUtil.getDrawableAndColorFromHttp(this, "icon_yylc_white.png", R.drawable.icon_yylc_white, mTxtYYColorHigh, tempTxtColorHigh);
        mDrawableYYHigh = tabBarYYHigh.getIcon();
        mTxtYYColorHigh = tabBarYYHigh.getTxtColor();

        TabBar tabBarKS = BitmapUtil.getDrawableAndColorFromHttp(this, "icon_llks.png", R.drawable.icon_llks, mTxtKSColor, tempTxtColor);
        mDrawableKS = tabBarKS.getIcon();
        mTxtKSColor = tabBarKS.getTxtColor();
        TabBar tabBarKSHigh = BitmapUtil.getDrawableAndColorFromHttp(this, "icon_llks_white.png", R.drawable.icon_llks_white, mTxtKSColorHigh, tempTxtColorHigh);
        mDrawableKSHigh = tabBarKSHigh.getIcon();
        mTxtKSColorHigh = tabBarKSHigh.getTxtColor();

        TabBar tabBarFX = BitmapUtil.getDrawableAndColorFromHttp(this, "icon_sign_up.png", R.drawable.icon_sign_up, mTxtFXColor, tempTxtColor);
        mDrawableFX = tabBarFX.getIcon();
        mTxtFXColor = tabBarFX.getTxtColor();
        TabBar tabBarPJHigh = BitmapUtil.getDrawableAndColorFromHttp(this, "icon_sign_up_white.png", R.drawable.icon_sign_up_white, mTxtFXColorHigh, tempTxtColorHigh);
        mDrawableFXHigh = tabBarPJHigh.getIcon();
        mTxtFXColorHigh = tabBarPJHigh.getTxtColor();

        TabBar tabBarMY = BitmapUtil.getDrawableAndColorFromHttp(this, "icon_my.png", R.drawable.icon_my, mTxtMYColor, tempTxtColor);
        mDrawableMY = tabBarMY.getIcon();
        mTxtMYColor = tabBarMY.getTxtColor();
        TabBar tabBarBMHigh = BitmapUtil.getDrawableAndColorFromHttp(this, "icon_my_white.png", R.drawable.icon_my_white, mTxtMYColorHigh, tempTxtColorHigh);
        mDrawableMYHigh = tabBarBMHigh.getIcon();
        mTxtMYColorHigh = tabBarBMHigh.getTxtColor();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    private void initFragment() {
        mFragmentManager = getSupportFragmentManager();
        mDefFragment = new DefFragment();
        mSubjectFragment = new SubjectFragment();
        mDiscoveryFragment = new SignUpFragment();
        mMyFragment = new MyFragment();

        // List order fixes the tab indexes used by switchFragment and onClick: 0 is DefFragment, 1
        // SubjectFragment, 2 SignUpFragment, 3 MyFragment.
        mFragmentList = new ArrayList<>();
        mFragmentList.add(mDefFragment);
        mFragmentList.add(mSubjectFragment);
        mFragmentList.add(mDiscoveryFragment);
        mFragmentList.add(mMyFragment);
        // Its result becomes the index that the first switchFragment call hides.
        last = takeRestoredFragments(mFragmentManager, mFragmentList);
        // callOnClick only reaches onClick because init sets the listeners before calling this
        // method. The click selects tab 0 and paints the bar.
        mLayoutYY.callOnClick();
    }

    /**
     * 初始化
     */
    private void init() {
        // Registering first matters: the MainEvent(1) posted further down is delivered only to
        // subscribers already registered.
        EventBus.getDefault().register(this);

        // A blank user keeps mUserInfo non-null when no token is stored. With a token it is
        // replaced by the database lookup below, which may yield null.
        BaseApplication.mUserInfo = new UserInfo();
        BaseApplication.TOKEN = SharedPreferencesUtil.getStringPreferences(this, "token", "");
        mImageYY = (ImageView) findViewById(R.id.radioButton1);
        mImageKS = (ImageView) findViewById(R.id.radioButton2);
        mImageFX = (ImageView) findViewById(R.id.radioButton3);
        mImageMY = (ImageView) findViewById(R.id.radioButton4);
        mTxtYY = (TextView) findViewById(R.id.tv_yy);
        mTxtKS = (TextView) findViewById(R.id.tv_ks);
        mTxtFX = (TextView) findViewById(R.id.tv_fx);
        mTxtMY = (TextView) findViewById(R.id.tv_my);

        mLayoutYY = (LinearLayout) findViewById(R.id.ll_yy);
        mLayoutKS = (LinearLayout) findViewById(R.id.ll_ks);
        mLayoutFX = (LinearLayout) findViewById(R.id.ll_fx);
        mLayoutMY = (LinearLayout) findViewById(R.id.ll_my);

        // Icon version check and receiver registration both happen here. Downloads start only
        // after two async replies, so the receiver is registered before any job can complete.
        getIconVersion();
        registerReceiver();

        if (!TextUtils.isEmpty(BaseApplication.TOKEN)) {
            // The stored user is found by the phone number saved under "telephone".
            BaseApplication.mUserInfo = DaoSession.getInstance(this).query("UserInfo", UserInfo.class,
                    " tel = " + sqlLiteral(SharedPreferencesUtil.getStringPreferences(this,
                            "telephone", "")));
            if (BaseApplication.mUserInfo != null) {

                JPushInterface.setAlias(this,
                        BaseApplication.mUserInfo.getTel(),
                        new TagAliasCallback() {

                            @Override
                            public void gotResult(int arg0, String arg1,
                                                  Set<String> arg2) {
                                System.out.println(arg0 + "," + arg1);
                            }
                        });
                EventBus.getDefault().post(new MainEvent(1));
            }
            // The trainee-info request is sent whenever a token exists, even when no local user
            // row was found. Its reply refreshes mUserInfo through handler.
            String url = getString(R.string.server_ip)
                    + getString(R.string.queryTrainInfo);
            List<NameValuePair> parames = new ArrayList<>();
            parames.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
            VolleyService.doPost(url, parames, handler, 0);
        }
        mLayoutYY.setOnClickListener(this);
        mLayoutKS.setOnClickListener(this);
        mLayoutFX.setOnClickListener(this);
        mLayoutMY.setOnClickListener(this);
        // Must come last, after the views are found and the click listeners are set.
        initFragment();

    }

    /**
     * 注册icon下载监听
     */
    private void registerReceiver() {

        mDownloadIconReceiver = new downloadIconReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // DOWNLOAD_COMPLETE is broadcast for any download, so the receiver matches ids against
        // mDownloadIds.
        intentFilter.addAction("android.intent.action.DOWNLOAD_COMPLETE");
        registerReceiver(mDownloadIconReceiver, intentFilter);
    }

    @Override
    public void onClick(View view) {
        // Each tab shows its fragment, sets its own icon and text to the highlighted pair and
        // resets the other three to normal.
        switch (view.getId()) {

            case R.id.ll_yy:

                switchFragment(0);
                mImageYY.setImageDrawable(mDrawableYYHigh);
                mImageKS.setImageDrawable(mDrawableKS);
                mImageFX.setImageDrawable(mDrawableFX);
                mImageMY.setImageDrawable(mDrawableMY);

                mTxtYY.setTextColor(Color.parseColor(mTxtYYColorHigh));
                mTxtKS.setTextColor(Color.parseColor(mTxtKSColor));
                mTxtFX.setTextColor(Color.parseColor(mTxtFXColor));
                mTxtMY.setTextColor(Color.parseColor(mTxtMYColor));
                break;

            case R.id.ll_ks:

                switchFragment(1);
                mImageYY.setImageDrawable(mDrawableYY);
                mImageKS.setImageDrawable(mDrawableKSHigh);
                mImageFX.setImageDrawable(mDrawableFX);
                mImageMY.setImageDrawable(mDrawableMY);

                mTxtYY.setTextColor(Color.parseColor(mTxtYYColor));
                mTxtKS.setTextColor(Color.parseColor(mTxtKSColorHigh));
                mTxtFX.setTextColor(Color.parseColor(mTxtFXColor));
                mTxtMY.setTextColor(Color.parseColor(mTxtMYColor));
                break;

            case R.id.ll_fx:
                switchFragment(2);
                mImageYY.setImageDrawable(mDrawableYY);
                mImageKS.setImageDrawable(mDrawableKS);
                mImageFX.setImageDrawable(mDrawableFXHigh);
                mImageMY.setImageDrawable(mDrawableMY);

                mTxtYY.setTextColor(Color.parseColor(mTxtYYColor));
                mTxtKS.setTextColor(Color.parseColor(mTxtKSColor));
                mTxtFX.setTextColor(Color.parseColor(mTxtFXColorHigh));
                mTxtMY.setTextColor(Color.parseColor(mTxtMYColor));
                break;

            case R.id.ll_my:

                switchFragment(3);
                mImageYY.setImageDrawable(mDrawableYY);
                mImageKS.setImageDrawable(mDrawableKS);
                mImageFX.setImageDrawable(mDrawableFX);
                mImageMY.setImageDrawable(mDrawableMYHigh);

                mTxtYY.setTextColor(Color.parseColor(mTxtYYColor));
                mTxtKS.setTextColor(Color.parseColor(mTxtKSColor));
                mTxtFX.setTextColor(Color.parseColor(mTxtFXColor));
                mTxtMY.setTextColor(Color.parseColor(mTxtMYColorHigh));
                break;
        }

    }

    /**
     * 底部按钮点击事件，替换fragment
     *
     * @param tag
     */
    private void switchFragment(int tag) {
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        // Fragments are tagged with their index as a string, e.g. "2". The first visit adds the
        // fragment, and later visits only show it, so fragment state is kept across tab changes.
        if (mFragmentManager.findFragmentByTag(String.valueOf(tag)) == null) {
            // Hiding is skipped when last is -1, i.e. nothing has been shown yet.
            if (last >= 0) {
                fragmentTransaction.hide(mFragmentList.get(last));
            }
            fragmentTransaction.add(R.id.fragment, mFragmentList.get(tag), String.valueOf(tag));
        } else {
            if (last >= 0) {
                fragmentTransaction.hide(mFragmentList.get(last));
            }
            fragmentTransaction.show(mFragmentList.get(tag));
        }

        // commitAllowingStateLoss does not throw if the activity has already saved its state, e.g.
        // when the download receiver clicks a tab while the screen is in the background.
        fragmentTransaction.commitAllowingStateLoss();
        last = tag;
    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations made in init, so no further events or broadcasts reach a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        unregisterReceiver(mDownloadIconReceiver);
        super.onDestroy();
    }

    public void toGone(View view) {
        mMsgRl.setVisibility(View.GONE);

    }


    /**
     * 收到用户基本信息
     *
     * @param event
     */
    public void onEventMainThread(MainEvent event) {
        int type = event.getType();
        switch (type) {
            case 1:

                // Without a token nothing is saved and no registration query is sent.
                if (!TextUtils.isEmpty(BaseApplication.TOKEN)) {

                    UserInfo loginInfo = DaoSession.getInstance(this).query("UserInfo",
                            UserInfo.class, " tel = "
                                    + sqlLiteral(BaseApplication.mUserInfo.getTel()));
                    if (loginInfo != null && !TextUtils.isEmpty(loginInfo.getTel())) {
                        DaoSession.getInstance(this).delete("UserInfo",
                                " tel = " + sqlLiteral(BaseApplication.mUserInfo.getTel()));
                    }
                    DaoSession.getInstance(this).insert("UserInfo",
                            UserInfo.class,
                            BaseApplication.mUserInfo);

                    JPushInterface.setAlias(this,
                            BaseApplication.mUserInfo.getTel(),
                            new TagAliasCallback() {

                                @Override
                                public void gotResult(int arg0, String arg1,
                                                      Set<String> arg2) {
                                    System.out.println(arg0 + "," + arg1);
                                }
                            });

                    String url = getString(R.string.server_ip)
                            + getString(R.string.queryRegistrationByTrainee);
                    List<NameValuePair> parames = new ArrayList<>();
                    parames.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
                    // The registration reply goes to handler2, which marks mIsSignUp when data is
                    // present.
                    VolleyService.doPost(url, parames, handler2, 0);
                }
                break;
            case 2:
                // Type 2 repeats the trainee-info request, whose reply posts MainEvent(1) again.
                String url = getString(R.string.server_ip)
                        + getString(R.string.queryTrainInfo);
                List<NameValuePair> parames = new ArrayList<>();
                parames.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
                VolleyService.doPost(url, parames, handler, 0);
                break;
            case 111:
                mLayoutYY.performClick();
                break;
            case -1001:
                // Loads this user's unread push messages, newest first. isRead is compared with
                // the text 'false'.
                mPushMsgInfos = DaoSession.getInstance(this).queryArray("PushMsgInfo",
                        PushMsgInfo.class, "userTel = "
                                + sqlLiteral(BaseApplication.mUserInfo.getTel()) + " and isRead = 'false'",
                        "noticeTime desc");
                // A dialog that is still showing gets new data in place. Otherwise, including
                // after it was dismissed, a new one is built and shown.
                if (mDialog == null) {
                    mDialog = new PushMsgDialog(this, R.style.CustomDialogStyle);
                    mDialog.show();
                    mDialog.setCanceledOnTouchOutside(false);
                    mDialog.setData(mPushMsgInfos);
                } else if (mDialog.isShowing()) {
                    mDialog.updateData(mPushMsgInfos);
                } else {
                    mDialog = new PushMsgDialog(this, R.style.CustomDialogStyle);
                    mDialog.show();
                    mDialog.setCanceledOnTouchOutside(false);
                    mDialog.setData(mPushMsgInfos);
                }
                break;

        }

    }

    /**
     * Quotes a value for the SQL where-clauses above. sqlEscapeString wraps it in single quotes
     * and doubles inner quotes, so O'Neil becomes 'O''Neil'. String.valueOf turns null into the
     * text 'null' instead of throwing.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    @Override
    public void onBackPressed() {
        // Back sends the user to the home screen instead of calling super, so this activity is not
        // finished.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }


    /**
     * 请求icon版本号
     */
    private void getIconVersion() {
        String url = getString(R.string.server_ip) + getString(R.string.queryIconVersion);
        // The reply goes to queryIconHandler, which calls queryAllIcons only when the version flag
        // changed.
        VolleyService.doGet(url, queryIconHandler, 0);

    }


    /**
     * 请求所有icon地址
     */
    private void queryAllIcons() {
        String url = getString(R.string.server_ip) + getString(R.string.queryAllIcons);
        VolleyService.doGet(url, queryAllIconHandler, 0);
    }


    /**
     * 开始下载icon
     *
     * @param iconInfo
     */
    private void downloadIcon(IconInfo iconInfo) {
        String imageName = "";
        // Directory checked and created before the download is enqueued.
        File destFilePath = new File("sdcard/driving_personal/images/");
        if (!destFilePath.exists()) {
            destFilePath.mkdir();
        }

        // Each known server name maps to one local file name, and tab icons also take their text
        // colour from the server's colour value with a leading "#". Unknown names return here
        // without enqueueing, so they never enter mDownloadIds.
        if ("首页-场地图标android".equals(iconInfo.getName())) {
            imageName = "icon_marka.png";
        } else if ("菜单-预约教练".equals(iconInfo.getName())) {
            imageName = "icon_yylc.png";
            mTxtYYColor = "#" + iconInfo.getColorValue();

        } else if ("菜单-预约教练选中".equals(iconInfo.getName())) {
            imageName = "icon_yylc_white.png";
            mTxtYYColorHigh = "#" + iconInfo.getColorValue();
        } else if ("菜单-理论考试".equals(iconInfo.getName())) {
            imageName = "icon_llks.png";
            mTxtKSColor = "#" + iconInfo.getColorValue();
        } else if ("菜单-理论考试选中".equals(iconInfo.getName())) {
            imageName = "icon_llks_white.png";
            mTxtKSColorHigh = "#" + iconInfo.getColorValue();
        } else if ("菜单-我要报名".equals(iconInfo.getName())) {
            imageName = "icon_sign_up.png";
            mTxtFXColor = "#" + iconInfo.getColorValue();
        } else if ("菜单-我要报名选中".equals(iconInfo.getName())) {
            imageName = "icon_sign_up_white.png";
            mTxtFXColorHigh = "#" + iconInfo.getColorValue();
        } else if ("菜单-我的".equals(iconInfo.getName())) {
            imageName = "icon_my.png";
            mTxtMYColor = "#" + iconInfo.getColorValue();
        } else if ("菜单-我的选中".equals(iconInfo.getName())) {
            imageName = "icon_my_white.png";
            mTxtMYColorHigh = "#" + iconInfo.getColorValue();
        } else if ("启动页".equals(iconInfo.getName())) {
            imageName = "loading.png";
        } else {
            return;
        }


        File file = new File(destFilePath, imageName);
        // The old copy is removed so the new download is written under the same name that initIcon
        // reads.
        if (file.exists()) {
            file.delete();
        }

        /* 加入系统下载队列，不显示通知 */
        DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(iconInfo.getIconURL()));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
                .setDestinationInExternalPublicDir("/driving_personal/images/", imageName);

        // The returned id is kept so downloadIconReceiver can tell when this job has finished.
        mDownloadIds.add(dm.enqueue(request));

    }

    /**
     * Tracks completion of the current icon batch and, when the last job finishes, applies the new
     * icons and colours.
     */
    class downloadIconReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent without a download id yields -1, which matches no enqueued id.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Null means no batch is running, so broadcasts from other downloads are ignored.
            if (mDownloadIds == null) {
                return;
            }
            for (long aLong : mDownloadIds) {
                if (id == aLong) {
                    // The long is boxed, so remove(Object) removes the matching value rather than
                    // an index. The break right after the removal stops the loop from continuing
                    // over the list it just changed.
                    mDownloadIds.remove(aLong);
                    break;
                }
            }

            // If no server icon had a known name the list started empty, so the next completion
            // broadcast of any download ends the batch.
            if (mDownloadIds.size() == 0) {
                // Nulling the list ends the batch, so later broadcasts return early.
                mDownloadIds = null;
                // Storing the flag here means the same version is not fetched again on the next
                // launch.
                SharedPreferencesUtil.setStringPreferences(MainActivity.this,
                        "iconUpdateFlag", mCurrentFlag);
                // Rebuilds the drawables and colours from the downloaded files and server colours.
                // The click then repaints the bar with tab 0 selected.
                initIcon();
                mLayoutYY.performClick();

                EventBus.getDefault().post(new DefFragmentEvent(1));
            }
        }
    }

}
