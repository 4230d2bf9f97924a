/*
 * Shows the coaches at one training field for a chosen subject, and opens the booking detail
 * screen for the coach the user picks. Setup reads the field id, subject name, district and
 * address from the intent. It then makes two chained server calls: the subject list for the
 * current city, whose matching entry yields the subject id, and then the coach list for that field
 * and subject. The loading dialog shown before the first call stays up until the coach reply
 * arrives or the first call fails. Coach taps arrive as OrderNewEvent through EventBus, which is
 * registered at setup and released in onDestroy.
 */
package com.renrifen.driving.personal.edition.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.adapter.CoachAdapter;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.event.OrderNewEvent;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.model.CoachInfo;
import com.renrifen.driving.personal.edition.model.SubjectInfo;
import com.renrifen.driving.personal.edition.util.KProgressUtil;
import com.renrifen.driving.personal.edition.util.NetWorkHelper;
import com.renrifen.driving.personal.edition.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class OrderNewActivity extends BaseActivity {

	private List<SubjectInfo> mSubjectInfos; // 科目列表
	private String mSubjectName; // 选中科目名
	private int mSubjectId; // 选中科目Id
	private int mTrainingId; // 训练场ID
	private ListView mListView;
	private RelativeLayout mRelativeLayout;
	private CoachAdapter mCoachAdapter;
	private KProgressHUD mKProgressHUD;
	/**
	 * Filled by the coach reply; the position carried by a coach-selection event indexes into this
	 * list, so it must stay in step with the list held by the adapter.
	 */
	private List<CoachInfo> mCoachInfos;
	private String mDistrictId;
	private String mAddress;

	@Override
	public int activityLayoutRes() {
		return R.layout.activity_oder_new;
	}

	@Override
	public void initWeight() {
		// Registration lets onEventMainThread receive coach-selection events; it is paired with
		// the unregister in onDestroy.
		EventBus.getDefault().register(this);
		mListView = (ListView) findViewById(R.id.order_list);
		mRelativeLayout = (RelativeLayout) findViewById(R.id.activity_message_no_date);
		// All four values come from the launching intent and are passed on when a coach is chosen;
		// the training field id and subject name also drive the two queries.
		mTrainingId = getIntent().getExtras().getInt("trainingField");
		mSubjectName = getIntent().getExtras().getString("subjectName");
		mDistrictId = getIntent().getExtras().getString("district");
		mAddress = getIntent().getExtras().getString("address");
		getSubjectInfo();
	}

	private void getSubjectInfo() {
		// With no network no request is sent and no dialog is shown, so the screen stays as the
		// layout first draws it.
		if (NetWorkHelper.isNetworkAvailable(this, true)) {
			mKProgressHUD = KProgressUtil.showLoadingDialog(this, null);
			String subjectUrl = getString(R.string.server_ip) + getString(R.string.querySubjectListByCityId);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("cityId", BaseApplication.mCityInfo.getId() + ""));
			params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
			VolleyService.doPost(subjectUrl,params,subjectHandler,1);
		}
	}

	/**
	 * Runs only from the subject reply, after mSubjectId has been resolved; its reply goes to
	 * handler, which dismisses the dialog opened by getSubjectInfo.
	 */
	private void getCoachList() {
		// 根据训练场和科目ID 查询教练
		String getCoachByTrainingField = getString(R.string.server_ip) + getString(R.string.getCoachByTrainingField);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
		params.add(new BasicNameValuePair("trainingField", mTrainingId + ""));
		params.add(new BasicNameValuePair("subjectId", mSubjectId + ""));
		VolleyService.doPost(getCoachByTrainingField,params,handler,0);
	}
	
	Handler subjectHandler = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if(msg.arg1 == VolleyService.SUCCESS){
				try {
					JSONObject jsonObject = (JSONObject)msg.obj;
					mSubjectInfos = JSON.parseArray(jsonObject.getString("data"), SubjectInfo.class);
					// Picks the subject whose name equals the one passed in; with several matches
					// the last one wins, and with none mSubjectId keeps its earlier value,
					// initially 0.
					for (SubjectInfo subjectInfo: mSubjectInfos) {
						if (subjectInfo.getName().equals(mSubjectName)){
							mSubjectId = subjectInfo.getId();
						}
					}
					 // The coach query is posted 100 ms later on the main thread rather than sent
					 // from inside this callback, and the dialog is left open for it.
					 new Handler().postDelayed(new Runnable(){
					  public void run() {
						   getCoachList();
					   }
					  }, 100);
				} catch (Exception e) {
					e.printStackTrace();
					// Both failure paths close the dialog here because the coach query, which
					// would otherwise close it, is never started.
					mKProgressHUD.dismiss();
					ToastUtils.centerToast(OrderNewActivity.this,"查询数据失败");
				}
			}else{
				mKProgressHUD.dismiss();
				ToastUtils.centerToast(OrderNewActivity.this,"查询数据失败");
			}
		};
	};

	Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Dismissed first so the dialog goes away whatever the outcome, including the
			// exception path below.
			mKProgressHUD.dismiss();
			if (msg.arg1 == VolleyService.SUCCESS) {
				try {
					JSONObject jsonObject = (JSONObject) msg.obj;
					// A reply without data, or with a null or empty list, shows the no-data layout
					// and hides the list; only a non-empty list builds a new adapter.
					if (jsonObject.has("data")) {
						mCoachInfos = JSON.parseArray(jsonObject.getString("data"), CoachInfo.class);
						if (mCoachInfos != null && mCoachInfos.size() > 0) {
							mCoachAdapter = new CoachAdapter(OrderNewActivity.this, mCoachInfos);
							mListView.setAdapter(mCoachAdapter);
							mRelativeLayout.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
						} else {
							mRelativeLayout.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						}
					} else {
						mRelativeLayout.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}
				}catch (Exception e){
					e.printStackTrace();
					ToastUtils.centerToast(OrderNewActivity.this,"查询数据失败");
				}
			} else {
				ToastUtils.centerToast(OrderNewActivity.this,"查询数据失败");
			}
		};
	};

	public void toFinish(View view) {
		finish();
	}

	/**
	 * The event's position selects from mCoachInfos; for example, position 2 opens the third coach
	 * in the server's list.
	 */
	public void onEventMainThread(OrderNewEvent event) {
		int position = event.getPosition();
		CoachInfo coachInfo = mCoachInfos.get(position);
		Intent intent = new Intent(this, CoachOrderDetailsActivity.class);
		intent.putExtra("coachName", coachInfo.getRealName());
		intent.putExtra("coachAvt", coachInfo.getImageUrl());
		intent.putExtra("coachYear", coachInfo.getExperienceYears());
		intent.putExtra("coachPrice", coachInfo.getPrice());
		intent.putExtra("coachId", coachInfo.getId());
		intent.putExtra("coachScore", coachInfo.getRanking());
		intent.putExtra("subjectName", mSubjectName);
		// District and training field id are sent as strings even though the field id was read as
		// an int, so the receiving screen reads them as strings.
		intent.putExtra("district", mDistrictId + "");
		intent.putExtra("trainingFieldId", mTrainingId + "");
		intent.putExtra("address", mAddress);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
