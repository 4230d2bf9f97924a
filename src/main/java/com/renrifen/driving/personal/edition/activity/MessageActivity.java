/*
 * Lists the push messages stored in the local database for the logged-in user's phone number,
 * newest first, and lets the user open them, mark them read, select them and delete them. Tapping
 * a row opens a screen chosen by message type and saves the read flag. The title button toggles an
 * edit mode in which the adapter shows check boxes, and their state lives in the static
 * MessageAdapter.mIsSelectedMap, keyed by row index. chooseController writes that map for every
 * row, and toDelete reads it back, deletes the checked rows from the database and reloads the
 * list.
 */
package com.renrifen.driving.personal.edition.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.adapter.MessageAdapter;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.dao.DaoSession;
import com.renrifen.driving.personal.edition.model.PushMsgInfo;
import com.renrifen.driving.personal.edition.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity {
    private MessageAdapter mMessageAdapter;
    private List<PushMsgInfo> mPushMsgInfos;
    private ListView mListView;
    private boolean mIsEditMode; // 编辑模式，判断是否在编辑模式
    private boolean mIsChooseAll;
    private TextView mTvTitleRight;
    private TextView mTxtBack;
    private TextView mTxtChooseAll;
    private RelativeLayout mRelativeLayout;
    private TextView mNoDataTv;

    @Override
    public int activityLayoutRes() {
        return R.layout.activity_message;
    }

    @Override
    public void initWeight() {
        mListView = (ListView) findViewById(R.id.lv_message);
        mTvTitleRight = (TextView) findViewById(R.id.activity_my_message_text);
        mTxtBack = (TextView) findViewById(R.id.activity_my_message_back);
        mTxtChooseAll = (TextView) findViewById(R.id.activity_my_message_all);
        mRelativeLayout = (RelativeLayout) findViewById(R.id.activity_my_message_relative);
        mNoDataTv = (TextView) findViewById(R.id.tv_no_data);
        mPushMsgInfos = new ArrayList<>();
        mMessageAdapter = new MessageAdapter(this, mPushMsgInfos);
        mListView.setAdapter(mMessageAdapter);
        // 查询后立即更新
        mPushMsgInfos = DaoSession.getInstance(this).queryArray("PushMsgInfo", PushMsgInfo.class,
                " userTel = " + BaseApplication.mUserInfo.getTel(), " _id desc");
        // The adapter was built over an empty list and the query returns a new one, so updateData
        // hands the queried list over; the empty view is shown only when the query found nothing.
        mMessageAdapter.updateData(mPushMsgInfos, true);
        if (mPushMsgInfos == null || mPushMsgInfos.size() == 0) {
            mNoDataTv.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The field and the adapter must hold the same list in the same order, because the
                // clicked position indexes the field directly.
                PushMsgInfo pushMsgInfo = mPushMsgInfos.get(position);
                // Type 1 opens nothing. Type 6 opens payment with the reservation id as the string
                // extra "registrationId", types 7, 8 and 11 open the training detail as
                // "trainingPlanId", and every other type opens the order detail with the id as
                // "orderId" in its own type.
                if (pushMsgInfo.getType() != 1) {
                    if (pushMsgInfo.getType() == 6) {
                        Intent intent = new Intent(MessageActivity.this, SignUpPayActivity.class);
                        intent.putExtra("registrationId", pushMsgInfo.getReservationId() + "");
                        startActivity(intent);
                    } else if (pushMsgInfo.getType() == 7||pushMsgInfo.getType()==8||pushMsgInfo.getType()==11) {
                        Intent intent = new Intent(MessageActivity.this, TookTrainingDetailActivity.class);
                        intent.putExtra("trainingPlanId", pushMsgInfo.getReservationId() + "");
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(MessageActivity.this, OrderDetailActivity.class);
                        intent.putExtra("orderId", pushMsgInfo.getReservationId());
                        startActivity(intent);
                    }
                }
                // Every tapped row, type 1 included, is marked read and written back by its _id
                // before the adapter redraws.
                pushMsgInfo.setRead(true);
                DaoSession.getInstance(MessageActivity.this).update("PushMsgInfo", PushMsgInfo.class, pushMsgInfo, " _id = " + pushMsgInfo.get_id());
                mMessageAdapter.notifyDataSetChanged();
            }
        });
    }

    public void toFinish(View view) {
        finish();
    }

    public void toEdit(View view) {
        // With no messages, the button neither enters nor leaves edit mode.
        if (mPushMsgInfos == null || mPushMsgInfos.size() == 0) {
            return;
        }
        if (!mIsEditMode) {
            mTxtBack.setVisibility(View.GONE);
            mTxtChooseAll.setVisibility(View.VISIBLE);
            mTvTitleRight.setText("完成");
            mIsEditMode = true;
            mRelativeLayout.setVisibility(View.VISIBLE);
            mMessageAdapter.showCheckBox(true);
            // Both branches clear all selections, so edit mode never starts with rows still
            // checked from an earlier round.
            chooseController(false);
            mTxtChooseAll.setText("全选");
            mIsChooseAll = false;
        } else {
            mTxtBack.setVisibility(View.VISIBLE);
            mTxtChooseAll.setVisibility(View.GONE);
            mTvTitleRight.setText("编辑");
            mIsEditMode = false;
            mMessageAdapter.showCheckBox(false);
            chooseController(false);
            mRelativeLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Leaves edit mode the same way as the second branch of toEdit, discarding the selection.
     */
    public void toCancel(View view) {
        mTxtBack.setVisibility(View.VISIBLE);
        mTxtChooseAll.setVisibility(View.GONE);
        mTvTitleRight.setText("编辑");
        mIsEditMode = false;
        chooseController(false);
        mRelativeLayout.setVisibility(View.GONE);
        mMessageAdapter.showCheckBox(false);
    }

    public void toDelete(View view) {
        List<PushMsgInfo> pushMsgInfos = new ArrayList<>();
        int i = 0;
        // The i-th value yielded by the map is paired with the message at index i, so the map's
        // iteration order is taken as row order.
        for (Boolean isChecked : MessageAdapter.mIsSelectedMap.values()) {
            if (isChecked) {
                pushMsgInfos.add(mPushMsgInfos.get(i));
            }
            i++;
        }
        if (pushMsgInfos.size() == 0) {
            ToastUtils.centerToast(this, "您没有选中任何项");
        } else {
            for (PushMsgInfo pushMsgInfo : pushMsgInfos) {
                DaoSession.getInstance(this).delete("PushMsgInfo", " _id=" + pushMsgInfo.get_id());
            }
            // 全部删除后显示无数据
            if (pushMsgInfos.size() == mPushMsgInfos.size()) {
                mListView.setVisibility(View.GONE);
                mNoDataTv.setVisibility(View.VISIBLE);
            }
            ToastUtils.centerToast(this, "删除成功");
            mTxtBack.setVisibility(View.VISIBLE);
            mTxtChooseAll.setVisibility(View.GONE);
            mTvTitleRight.setText("编辑");
            mIsEditMode = false;
            chooseController(false);
            mMessageAdapter.showCheckBox(false);
            mRelativeLayout.setVisibility(View.GONE);
            // Queries again after the deletes, so the list reflects the database rather than
            // removing items in memory.
            mPushMsgInfos = DaoSession.getInstance(this).queryArray("PushMsgInfo", PushMsgInfo.class,
                    " userTel = " + BaseApplication.mUserInfo.getTel(), " _id desc");
            mMessageAdapter.updateData(mPushMsgInfos, true);
        }
    }

    /**
     * 点击全选
     */
    public void toAll(View view) {
        if (!mIsChooseAll) {
            chooseController(true);
            mTxtChooseAll.setText("取消全选");
            mIsChooseAll = true;
        } else {
            chooseController(false);
            mTxtChooseAll.setText("全选");
            mIsChooseAll = false;
        }
    }

    /**
     * 是否选中
     *
     * @param isChoose true就是选中所有的，false就是取消所有的
     */
    private void chooseController(boolean isChoose) {
        // Writes one entry for each row index from 0 to size minus one; entries for higher indices
        // left over from an earlier, longer list stay in the map.
        for (int i = 0; i < mPushMsgInfos.size(); i++) {
            MessageAdapter.mIsSelectedMap.put(i, isChoose);
        }
        mMessageAdapter.updateData(mPushMsgInfos,false);
    }
}
