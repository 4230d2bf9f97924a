/*
 * Runs the home screen: a four-tab pager switched by four text buttons, plus a sliding side menu
 * that stays locked until a token is stored. On start, init reads the saved token. With a token,
 * it loads the cached user by stored phone number, binds the push alias, posts MainEvent(1) and
 * requests trainee info. That reply reaches handler, which caches the returned user and posts
 * MainEvent(1) again; onEventMainThread(1) then unlocks the menu, re-caches the user and asks for
 * registration status, which handler2 answers. BaseApplication.TOKEN gates the login-only tabs and
 * menu entries.
 */
package com.renrifen.driving.personal.edition;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.renrifen.driving.personal.edition.adapter.CustomViewPagerAdapter;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.base.SlidingBaseActivity;
import com.renrifen.driving.personal.edition.biz.VolleyService;
import com.renrifen.driving.personal.edition.dao.DaoSession;
import com.renrifen.driving.personal.edition.event.MainEvent;
import com.renrifen.driving.personal.edition.fragment.DefFragment;
import com.renrifen.driving.personal.edition.fragment.PeijiaFragment;
import com.renrifen.driving.personal.edition.fragment.SignUpFragment;
import com.renrifen.driving.personal.edition.fragment.SubjectOneFragment;
import com.renrifen.driving.personal.edition.model.CityInfo;
import com.renrifen.driving.personal.edition.model.UserInfo;
import com.renrifen.driving.personal.edition.util.SharedPreferencesUtil;
import com.renrifen.driving.personal.edition.view.CustomViewPager;
import com.renrifen.driving.personal.edition.view.FixedSpeedScroller;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 第一个页面
 */
@SuppressLint("HandlerLeak")
public class MainActivity extends SlidingBaseActivity implements View.OnClickListener{

	// 预约练车
	private TextView mTxtYY;
	// 考试练车
	private TextView mTxtKS;
	// 陪驾界面
	private TextView mTxtPJ;
	// 学车报名
	private TextView mTxtBM;

	/**
	 * Each icon has a plain and a white form; onClick puts the white one on the selected tab, over
	 * its green background, and the plain one on the other three.
	 */
	private Drawable mDrawableYY;

	private Drawable mDrawableYYWhite;

	private Drawable mDrawableKS;

	private Drawable mDrawableKSWhite;

	private Drawable mDrawablePJ;

	private Drawable mDrawablePJWhite;

	private Drawable mDrawableBM;

	private Drawable mDrawableBMWhite;

	/**
	 * Page indexes 0 to 3 follow the order in which initPager adds the fragments, and onClick
	 * relies on that order.
	 */
	private CustomViewPager mViewPager;

	// 预约练车
	private DefFragment mDefFragment;
	// 考试练车
	private SubjectOneFragment mSubjectOneFragment;
	// 学车陪驾
	private PeijiaFragment mPeijiaFragment;
	// 学车报名
	private SignUpFragment mSignUpFragment;
	// 四个fragment
	private List<Fragment> mFragmentList = new ArrayList<Fragment>();

	private FragmentManager mFragmentManager;
	private LinearLayout mTxtView;
	
	/**
	 * Holds the latest instance, set in initWeight; nothing in this class clears it.
	 */
	public static Activity mActivity;
	
	
	/**
	 * Handles the trainee-info reply requested from init and from MainEvent(2). Only a message
	 * whose arg1 is 1 is used, and any exception while parsing or storing is printed and dropped,
	 * keeping whatever steps had already run.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				
				if (msg.arg1==1) {
					
					// The reply's "data" string becomes the app-wide user, which MenuListFragment
					// reads when the MainEvent(1) below arrives.
					BaseApplication.mUserInfo = JSON.parseObject(((JSONObject)msg.obj).getString("data"), UserInfo.class);
					//先查本地是否已有
					UserInfo userInfo = DaoSession.getInstance_2(MainActivity.this).query("UserInfo", UserInfo.class," tel = "+sqlLiteral(BaseApplication.mUserInfo.getTel()));
					// Deleting any row for this phone before the insert leaves exactly one cached
					// row per number. The value goes through sqlLiteral, so a quote in it cannot
					// break the where clause.
					if (userInfo!=null
							&&!TextUtils.isEmpty(userInfo.getTel())) {
						//删掉
						DaoSession.getInstance_2(MainActivity.this).delete("UserInfo", " tel = "+sqlLiteral(BaseApplication.mUserInfo.getTel()));
					}
					//存进去
					DaoSession.getInstance_2(MainActivity.this).insert("UserInfo", UserInfo.class, BaseApplication.mUserInfo);
					
					// Binds push delivery to the user's phone number; the callback only prints the
					// result code and alias.
					JPushInterface.setAlias(MainActivity.this, BaseApplication.mUserInfo.getTel(), new TagAliasCallback() {
						@Override
						public void gotResult(int arg0, String arg1, Set<String> arg2) {
							System.out.println(arg0+","+arg1);
						}
					});
					//发通知
					EventBus.getDefault().post(new MainEvent(1));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	@Override
	public int activityLayoutRes() {
		return R.layout.activity_main;
	}

	@Override
	public void initWeight() {
		mActivity = this;
		mDrawableYY = getResources().getDrawable(R.drawable.icon_yylc);
		// setCompoundDrawables draws with a drawable's own bounds, so each icon gets bounds of its
		// minimum width and height here, before onClick swaps them onto the tabs.
		mDrawableYY.setBounds(0, 0, mDrawableYY.getMinimumWidth(), mDrawableYY.getMinimumHeight());
		mDrawableYYWhite = getResources().getDrawable(R.drawable.icon_yylc_white);
		mDrawableYYWhite.setBounds(0, 0, mDrawableYYWhite.getMinimumWidth(), mDrawableYYWhite.getMinimumHeight());
		mDrawableKS = getResources().getDrawable(R.drawable.icon_llks);
		mDrawableKS.setBounds(0, 0, mDrawableKS.getMinimumWidth(), mDrawableKS.getMinimumHeight());
		mDrawableKSWhite = getResources().getDrawable(R.drawable.icon_yylc_white);
		mDrawableKSWhite.setBounds(0, 0, mDrawableKSWhite.getMinimumWidth(), mDrawableKSWhite.getMinimumHeight());
		mDrawablePJ = getResources().getDrawable(R.drawable.icon_pj);
		mDrawablePJ.setBounds(0, 0, mDrawablePJ.getMinimumWidth(), mDrawablePJ.getMinimumHeight());
		mDrawablePJWhite = getResources().getDrawable(R.drawable.icon_pj_white);
		mDrawablePJWhite.setBounds(0, 0, mDrawablePJWhite.getMinimumWidth(), mDrawablePJWhite.getMinimumHeight());
		mDrawableBM = getResources().getDrawable(R.drawable.icon_sign_up);
		mDrawableBM.setBounds(0, 0, mDrawableBM.getMinimumWidth(), mDrawableBM.getMinimumHeight());
		mDrawableBMWhite = getResources().getDrawable(R.drawable.icon_sign_up_white);
		mDrawableBMWhite.setBounds(0, 0, mDrawableBMWhite.getMinimumWidth(), mDrawableBMWhite.getMinimumHeight());
		
		
		// Runs after the icons are ready, since onClick, wired up inside init, uses them.
		init();
        //自动更新
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		// With the automatic popup turned off, the update dialog appears only through this
		// listener, and only for status 0; every other status is ignored.
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				switch (updateStatus) {
				//有更新
				case 0:
					UmengUpdateAgent.showUpdateDialog(MainActivity.this, updateInfo);
					break;
				default:
					break;
				}
				
			}
		});
	}

	/**
	 * 左侧侧滑栏
	 * 
	 * @return
	 */
	public SlidingMenu getMainSlidingMenu() {
		return mSlidingMenu;
	}
	
	public ViewPager getViewPager() {
		return mViewPager;
	}
	
	
	

	/**
	 * Opens or closes the side menu when a token exists; otherwise it opens LoginActivity and
	 * leaves the menu unchanged.
	 */
	public void toggle(View view) {
		if (TextUtils.isEmpty(BaseApplication.TOKEN)) {
			//去登陆
			Intent intent = new Intent(MainActivity.this,LoginActivity.class);
			startActivity(intent);
		}else {
			mSlidingMenu.toggle();
		}
	}

	private void init() {
		mFragmentManager =getSupportFragmentManager();
		
		// Registered first so that the MainEvent(1) posted further down in this method also
		// reaches this activity's own onEventMainThread; onDestroy unregisters it.
		EventBus.getDefault().register(this);
		//初始化用户信息
		BaseApplication.mUserInfo = new UserInfo();
		//初始化城市信息
		BaseApplication.mCityInfo = new CityInfo();
		//取出存起来的token
		BaseApplication.TOKEN = SharedPreferencesUtil.getStringPreferences(this, "token", "");
		//四个按钮
		mTxtYY = (TextView) findViewById(R.id.radioButton1);
		mTxtKS = (TextView) findViewById(R.id.radioButton2);
		mTxtPJ = (TextView) findViewById(R.id.radioButton3);
		mTxtBM = (TextView) findViewById(R.id.radioButton4);
		mTxtView = (LinearLayout) findViewById(R.id.activity_main_text_btn);
		//未登录时侧滑栏拦截所有触摸
		if (TextUtils.isEmpty(BaseApplication.TOKEN)) {
			// Returning true consumes every touch, so the menu cannot be dragged or tapped until
			// onEventMainThread(1) installs a listener that returns false.
			mSlidingMenu.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					return true;
				}
			});
		}else {
			//从本地拿出userinfo
			BaseApplication.mUserInfo = DaoSession.getInstance_2(this).query("UserInfo", UserInfo.class, " tel = "+sqlLiteral(SharedPreferencesUtil.getStringPreferences(this, "telephone", "")));
			if (BaseApplication.mUserInfo!=null) {
				JPushInterface.setAlias(this, BaseApplication.mUserInfo.getTel(), new TagAliasCallback() {
					@Override
					public void gotResult(int arg0, String arg1, Set<String> arg2) {
						System.out.println(arg0+","+arg1);
					}
				});
				// Posted once the stored user is loaded.
				EventBus.getDefault().post(new MainEvent(1));
			}
			// The URL is the server address resource followed by the endpoint path resource.
			String url = new StringBuilder().append(getString(R.string.server_ip)).append(getString(R.string.queryTrainInfo)).toString();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
			// The reply goes to handler, which caches the returned user and posts MainEvent(1).
			VolleyService.dopost(url, params, handler, 0);
		}
		// The order button opens OrderActivity only with a token and otherwise opens
		// LoginActivity.
		mTxtView.setOnClickListener(this);
		//初始化tab按钮
		mTxtYY.setOnClickListener(this);
		mTxtBM.setOnClickListener(this);
		mTxtKS.setOnClickListener(this);
		mTxtPJ.setOnClickListener(this);
		mViewPager = (CustomViewPager) findViewById(R.id.main_viewpager);
		//初始化ViewPager
		initPager();
		//默认加载预约练车页面  实际上就是把第一个加载出来了
		mViewPager.setCurrentItem(0);
		
	}

	/**
	 * Builds the four tab fragments in tab order and attaches them through CustomViewPagerAdapter.
	 * It then swaps ViewPager's private mScroller for a FixedSpeedScroller with an accelerating
	 * curve, which sets how page changes animate. It must run after mViewPager is found, as init
	 * does.
	 */
	private void initPager() {
		try {
			mDefFragment = new DefFragment();
			mSubjectOneFragment = new SubjectOneFragment();
			mPeijiaFragment = new PeijiaFragment();
			mSignUpFragment = new SignUpFragment();
			//然后把四个碎片添加到集合里面
			mFragmentList.add(mDefFragment);
			mFragmentList.add(mSubjectOneFragment);
			mFragmentList.add(mPeijiaFragment);
			mFragmentList.add(mSignUpFragment);
			//创建FragmentPagerAdapter的实现类CustomViewPagerAdapter的对象
			//第一个参数是fragment的对象列表
			//第二个参数是FragmentManager对象
			//将对象加到ViewPage中,
			mViewPager.setSlipping(false);
			mViewPager.setAdapter(new CustomViewPagerAdapter(mFragmentList,mFragmentManager));
			//首先获ViewPager类中声明的mScroller属性
			Field mField =ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			//把我创建的FixedSpeedScroller属性设置进去
			FixedSpeedScroller mScroller = new FixedSpeedScroller(mViewPager.getContext(), new AccelerateInterpolator());
			mField.set(mViewPager, mScroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	

	@Override
	public void onClick(View arg0) {
		// Each tab case does the same three things for its index: it shows that page, gives its
		// button the green background, white text and white icon, and resets the other three to
		// transparent, grey text and plain icons.
		switch (arg0.getId()) {
		case R.id.radioButton1:
			mViewPager.setCurrentItem(0);
			mTxtYY.setBackgroundResource(R.drawable.green_bg);
			mTxtKS.setBackgroundResource(R.color.transparent);
			mTxtPJ.setBackgroundResource(R.color.transparent);
			mTxtBM.setBackgroundResource(R.color.transparent);
			mTxtYY.setTextColor(getResources().getColor(R.color.white));
			mTxtKS.setTextColor(getResources().getColor(R.color.text_color_66));
			mTxtPJ.setTextColor(getResources().getColor(R.color.text_color_66));
			mTxtBM.setTextColor(getResources().getColor(R.color.text_color_66));
			mTxtYY.setCompoundDrawables(null, mDrawableYYWhite, null, null);
			mTxtKS.setCompoundDrawables(null, mDrawableKS, null, null);
			mTxtPJ.setCompoundDrawables(null, mDrawablePJ, null, null);
			mTxtBM.setCompoundDrawables(null, mDrawableBM, null, null);
			// 2 is SlidingMenu's TOUCHMODE_NONE, so swiping over the content does not open the
			// menu; toggle opens it instead.
			mSlidingMenu.setTouchModeAbove(2);
			break;
		case R.id.radioButton2:
			mViewPager.setCurrentItem(1);
			mTxtYY.setBackgroundResource(R.color.transparent);
			mTxtKS.setBackgroundResource(R.drawable.green_bg);
			mTxtPJ.setBackgroundResource(R.color.transparent);
			mTxtBM.setBackgroundResource(R.color.transparent);
			mTxtYY.setTextColor(getResources().getColor(R.color.text_color_66));
			mTxtKS.setTextColor(getResources().getColor(R.color.white));
			mTxtPJ.setTextColor(getResources().getColor(R.color.text_color_66));
			mTxtBM.setTextColor(getResources().getColor(R.color.text_color_66));
			mTxtYY.setCompoundDrawables(null, mDrawableYY, null, null);
			mTxtKS.setCompoundDrawables(null, mDrawableKSWhite, null, null);
			mTxtPJ.setCompoundDrawables(null, mDrawablePJ, null, null);
			mTxtBM.setCompoundDrawables(null, mDrawableBM, null, null);
			mSlidingMenu.setTouchModeAbove(2);
			break;
		case R.id.radioButton3:
			// Tabs 3 and 4 need a token. Without one, the page and highlight stay as they were and
			// LoginActivity opens. Tabs 1 and 2 switch with or without a token.
			if (TextUtils.isEmpty(BaseApplication.TOKEN)) {
				//去登陆
				Intent intent = new Intent(MainActivity.this,LoginActivity.class);
				startActivity(intent);
			}else {
				mViewPager.setCurrentItem(2);
				mTxtYY.setBackgroundResource(R.color.transparent);
				mTxtKS.setBackgroundResource(R.color.transparent);
				mTxtPJ.setBackgroundResource(R.drawable.green_bg);
				mTxtBM.setBackgroundResource(R.color.transparent);
				mTxtYY.setTextColor(getResources().getColor(R.color.text_color_66));
				mTxtKS.setTextColor(getResources().getColor(R.color.text_color_66));
				mTxtPJ.setTextColor(getResources().getColor(R.color.white));
				mTxtBM.setTextColor(getResources().getColor(R.color.text_color_66));
				mTxtYY.setCompoundDrawables(null, mDrawableYY, null, null);
				mTxtKS.setCompoundDrawables(null, mDrawableKS, null, null);
				mTxtPJ.setCompoundDrawables(null, mDrawablePJWhite, null, null);
				mTxtBM.setCompoundDrawables(null, mDrawableBM, null, null);
				mSlidingMenu.setTouchModeAbove(2);
			}
			break;
		case R.id.radioButton4:
			if (TextUtils.isEmpty(BaseApplication.TOKEN)) {
				//去登陆
				Intent intent = new Intent(MainActivity.this,LoginActivity.class);
				startActivity(intent);
			}else {
				mViewPager.setCurrentItem(3);
				mTxtYY.setBackgroundResource(R.color.transparent);
				mTxtKS.setBackgroundResource(R.color.transparent);
				mTxtPJ.setBackgroundResource(R.color.transparent);
				mTxtBM.setBackgroundResource(R.drawable.green_bg);
				mTxtYY.setTextColor(getResources().getColor(R.color.text_color_66));
				mTxtKS.setTextColor(getResources().getColor(R.color.text_color_66));
				mTxtPJ.setTextColor(getResources().getColor(R.color.text_color_66));
				mTxtBM.setTextColor(getResources().getColor(R.color.white));
				mTxtYY.setCompoundDrawables(null, mDrawableYY, null, null);
				mTxtKS.setCompoundDrawables(null, mDrawableKS, null, null);
				mTxtPJ.setCompoundDrawables(null, mDrawablePJ, null, null);
				mTxtBM.setCompoundDrawables(null, mDrawableBMWhite, null, null);
				mSlidingMenu.setTouchModeAbove(2);
			}
			break;
		case R.id.activity_main_text_btn:
			if (!TextUtils.isEmpty(BaseApplication.TOKEN)) {
				startActivity(new Intent(MainActivity.this,OrderActivity.class));
			}else {
				startActivity(new Intent(this,LoginActivity.class));
			}
			
		default:
			break;
		}
	}
	
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the register call in init, so events stop reaching this activity once it is
		// destroyed.
		EventBus.getDefault().unregister(this);
	}
	/**
	 * 个人信息
	 * @param view
	 */
	public void toMyInfo(View view) {
		// Opens with no token check, unlike toMyOrder and toMySignUp, which send a logged-out user
		// to LoginActivity.
		startActivity(new Intent(MainActivity.this,MyInfoActivity.class));
	}
	/**
	 * 我的订单
	 * @param view
	 */
	public void toMyOrder(View view) {
		if (TextUtils.isEmpty(BaseApplication.TOKEN)) {
			//去登陆
			Intent intent = new Intent(MainActivity.this,LoginActivity.class);
			startActivity(intent);
		}else {
			startActivity(new Intent(MainActivity.this,MyOrderActivity.class));
		}
	}
	/**
	 * 模拟考试项目
	 * @param view
	 */
	public void toTestItem(View view) {
		startActivity(new Intent(MainActivity.this,MyTrainingProgressActivity.class));
	}
	/**
	 * 我的报名
	 * @param view
	 */
	public void toMySignUp(View view) {
		if (TextUtils.isEmpty(BaseApplication.TOKEN)) {
			//去登陆
			Intent intent = new Intent(MainActivity.this,LoginActivity.class);
			startActivity(intent);
		}else {
			startActivity(new Intent(MainActivity.this,MySignUpActivity.class));
		}
	}
	/**
	 * 我的学习进度
	 * @param view
	 */
	public void toMyStudyProgree(View view) {
		startActivity(new Intent(MainActivity.this,MyStudyProgressActivity.class));
	}
	/**
	 * 我的分享
	 * @param view
	 */
	public void toShare(View view) {
		startActivity(new Intent(MainActivity.this,ShareActivity.class));
	}
	/**
	 * 我的设置
	 * @param view
	 */
	public void toSetting(View view) {
		startActivity(new Intent(MainActivity.this,SettingActivity.class));
	}
	/**
	 * 切换城市
	 * @param view
	 */
	public void toChangeCity(View view) {
		startActivity(new Intent(MainActivity.this,ChangeCityActivity.class));
	}
	/**
	 * 消息
	 * @param view
	 */
	public void toMessage(View view) {
		startActivity(new Intent(MainActivity.this,MessageActivity.class));
	}
	/**
	 * 特惠
	 * @param view
	 */
	public void toPerferential(View view) {
		startActivity(new Intent(MainActivity.this,PerferentialActivity.class));
	}
	/**
	 * 订单管理
	 * @param view
	 */
	public void toPay(View view) {
		startActivity(new Intent(MainActivity.this,MyBillActivity.class));
	}
	
	//用于修改左侧栏已登陆界面信息
	public void onEventMainThread(MainEvent event) {
		int type = event.getType();
		switch (type) {
		case 1:
			//已登陆
			if (!TextUtils.isEmpty(BaseApplication.TOKEN)) {
				//已登录时侧滑栏可以点击
				mSlidingMenu.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						return false;
					}
				});

				// Same delete-then-insert as in handler, so exactly one row per phone number
				// remains after it runs.
				UserInfo userInfo = DaoSession.getInstance_2(this).query("UserInfo", UserInfo.class," tel = "+sqlLiteral(BaseApplication.mUserInfo.getTel()));

				if (userInfo!=null
						&&!TextUtils.isEmpty(userInfo.getTel())) {
					//删掉
					DaoSession.getInstance_2(this).delete("UserInfo", " tel = "+sqlLiteral(BaseApplication.mUserInfo.getTel()));
				}
				//存进去
				DaoSession.getInstance_2(this).insert("UserInfo", UserInfo.class, BaseApplication.mUserInfo);

				JPushInterface.setAlias(this, BaseApplication.mUserInfo.getTel(), new TagAliasCallback() {
					@Override
					public void gotResult(int arg0, String arg1, Set<String> arg2) {
						System.out.println(arg0+","+arg1);
					}
				});
				
				String url = new StringBuilder().append(getString(R.string.server_ip)).append(getString(R.string.queryRegistrationByTrainee)).toString();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
				// The registration reply goes to handler2.
				VolleyService.dopost(url, params, handler2, 0);

			}
			break;
		case 2:
			
			// Resends the trainee-info request; handler then posts MainEvent(1), which also
			// refreshes the registration flag through handler2.
			String url = new StringBuilder().append(getString(R.string.server_ip)).append(getString(R.string.queryTrainInfo)).toString();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
			VolleyService.dopost(url, params, handler, 0);
			break;	

		default:
			break;
		}
	}
	
	/**
	 * Sets BaseApplication.mIsSignUp to true when a reply with arg1 of 1 carries a "data" key.
	 * Nothing here sets it back to false, so a later reply without data leaves it true.
	 */
	Handler handler2 = new Handler() {
		public void handleMessage(Message msg) {
			try {
				if (msg.arg1==1) {
					JSONObject jsonObject = ((JSONObject)msg.obj);
					// 调用有返回值
					if (jsonObject.has("data")) {
						BaseApplication.mIsSignUp = true;
					}
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	
	/**
	 * Quotes a value as an SQL string literal by doubling each single quote and wrapping the
	 * result in single quotes, e.g. 12'3 becomes '12''3'. A null value becomes the text 'null'
	 * through String.valueOf.
	 */
	private static String sqlLiteral(String value) {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}
	
	@Override
	public void onBackPressed() {
	// Back launches the home screen instead of finishing, so this activity stays alive in the
	// background.
	Intent home = new Intent(Intent.ACTION_MAIN);
	home.addCategory(Intent.CATEGORY_HOME);
	startActivity(home);  
	}

}
