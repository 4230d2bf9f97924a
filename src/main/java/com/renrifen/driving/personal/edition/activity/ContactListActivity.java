/*
 * Lists emergency contacts fetched from the server and returns the tapped one to the caller as the
 * "contactInfo" extra with RESULT_OK. queryContactList posts the access token through
 * VolleyService. handler turns the response's "data" array into ContactInfo rows. An empty list, a
 * failed request or a parse error shows the empty-state layout instead. The list is requested in
 * initWeight and again in every onResume, and when there is no network a refresh button is shown
 * that retries.
 */
package com.renrifen.driving.personal.edition.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.adapter.ContactAdapter;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.model.ContactInfo;
import com.renrifen.driving.personal.edition.util.NetWorkHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * @类说明：紧急联系人列表
 */
public class ContactListActivity extends BaseActivity {

	private ListView mListView;
	private List<ContactInfo> mContactInfos;
	private ContactAdapter mContactAdapter;
	private RelativeLayout mRelativeLayout;
	private Button mBtn;
	private TextView mTxtTextView;

	@Override
	public int activityLayoutRes() {
		return R.layout.activity_contact_list;
	}

	@Override
	public void initWeight() {
		mListView = (ListView) findViewById(R.id.activity_contact_list);
		mRelativeLayout = (RelativeLayout) findViewById(R.id.activity_message_no_date);
		mTxtTextView = (TextView) findViewById(R.id.data_content);
		mBtn = (Button) findViewById(R.id.shuaxin);

		// 注册监听
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the same list that the current adapter was built from in
				// handler.
				ContactInfo contactInfo = mContactInfos.get(position);
				Intent intent = new Intent();
				intent.putExtra("contactInfo", contactInfo);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		// Called here as well as in onResume.
		queryContactList();
	}

	@Override
	protected void onResume() {
		// Reloading on resume makes contacts added in AddContactActivity appear after returning.
		queryContactList();
		super.onResume();
	}

	/**
	 * 查询联系人
	 */
	private void queryContactList() {

		if (NetWorkHelper.isNetworkAvailable(
				BaseApplication.instance.getApplicationContext(), true)) {
			String theurl = getResources().getString(R.string.server_ip)
					+ getResources().getString(R.string.queryContactList);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
			// Message code 0 sends the response to handler, which reads the status from arg1 and
			// the parsed body from obj.
			VolleyService.doPost(theurl, params, handler, 0);

		} else {

			// 显示无网络情况的界面
			mRelativeLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			mTxtTextView.setText("网络不可用");
			mBtn.setVisibility(View.VISIBLE);
			// The listener is set again on each offline attempt, and tapping it retries the whole
			// query.
			mBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					queryContactList();
				}
			});
		}

	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				if (msg.arg1 == VolleyService.SUCCESS) {

					JSONObject jsonObject = (JSONObject) msg.obj;

					// getString throws if "data" is missing; the catch below then shows the empty
					// state.
					mContactInfos = JSON.parseArray(jsonObject.getString("data"),
							ContactInfo.class);

					mContactAdapter = new ContactAdapter(ContactListActivity.this,
							mContactInfos);

					// The adapter is set before the emptiness check, so the old rows are replaced
					// even by an empty result.
					mListView.setAdapter(mContactAdapter);
				
					if (mContactInfos == null || mContactInfos.size() == 0) {
						mRelativeLayout.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);

					} else {
						mRelativeLayout.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
					}
				} else {
					// Any non-success status shows the empty-state layout without changing its
					// text.
					mRelativeLayout.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				mRelativeLayout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				e.printStackTrace();
			}
		}
	};

	public void toFinish(View v) {
		finish();
	}

	/**
	 * 添加紧急联系人
	 * 
	 * @param v
	 */
	public void toAddContactPerson(View v) {
		Intent intent = new Intent(ContactListActivity.this,
				AddContactActivity.class);
		startActivity(intent);
	}

}
