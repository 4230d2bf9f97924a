/*
 * Shows the logged-in user's stored push messages from the local database and lets the user select
 * and delete some or all of them. initWeight loads the rows into mPushMsgInfos for MessageAdapter;
 * toEdit switches between browse and edit mode, toAll flips every selection flag, and toDelete
 * removes the checked rows and reloads. Selection state lives in the static
 * MessageAdapter.mIsSelectedMap, keyed by list position, which chooseController writes and
 * toDelete reads. Entering edit mode through toEdit resets choose-all and clears every flag before
 * the checkboxes appear.
 */
package com.renrifen.driving.personal.edition;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.adapter.MessageAdapter;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.dao.DaoSession;
import com.renrifen.driving.personal.edition.model.PushMsgInfo;
import com.renrifen.driving.personal.edition.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息
 */
public class MessageActivity extends BaseActivity {
    private ListView mListView;

    private MessageAdapter mMessageAdapter;

    private TextView mTxtChooseAll;

    private TextView mTxtBack;

    private List<PushMsgInfo> mPushMsgInfos;

    /**
     * True while checkboxes and the delete bar are shown; toEdit reads it to decide which way to
     * toggle.
     */
    private boolean mIsEditMode;
    /**
     * Tracks whether the choose-all label currently reads 取消全选, so toAll knows which way to flip.
     */
    private boolean mIsChooseAll;
    private RelativeLayout mRelativeLayout; // 删除
    private TextView mTvTitleRight; // 编辑

    @Override
    public int activityLayoutRes() {
        return R.layout.activity_message;
    }

    @Override
    public void initWeight() {
        mListView = (ListView) findViewById(R.id.message_list);
        mTvTitleRight = (TextView) findViewById(R.id.activity_my_message_text);
        mTxtBack = (TextView) findViewById(R.id.activity_my_message_back);
        mTxtChooseAll = (TextView) findViewById(R.id.activity_my_message_all);
        mRelativeLayout = (RelativeLayout) findViewById(R.id.activity_my_message_relative);
        // Drawable alpha runs from 0 to 255, so 80 draws the delete bar's background at about 31%
        // opacity.
        mRelativeLayout.getBackground().setAlpha(80);

        mPushMsgInfos = new ArrayList<PushMsgInfo>();
        // The adapter is bound to an empty list first; updateData below then swaps in the database
        // result.
        mMessageAdapter = new MessageAdapter(this, mPushMsgInfos);
        mListView.setAdapter(mMessageAdapter);

        // 获取数据
        mPushMsgInfos = DaoSession.getInstance_2(MessageActivity.this)
                .queryArray("PushMsgInfo", PushMsgInfo.class,
                        " userTel = " + BaseApplication.mUserInfo.getTel(), " _id desc");
        // The query rows are filtered to the current user's tel and ordered by _id descending, so
        // _id 7 is listed before _id 3.
        mMessageAdapter.updateData(mPushMsgInfos, true);

        // The empty-state view is made visible here and after deletes; nothing in this class hides it again.
        if (mPushMsgInfos == null || mPushMsgInfos.size() == 0) {
            findViewById(R.id.activity_message_no_date).setVisibility(View.VISIBLE);
        }

    }

    public void toFinish(View v) {
        finish();
    }

    public void toEdit(View v) {
        // With no messages, null or empty, the edit button does nothing and edit mode is never
        // entered.
        if (mPushMsgInfos == null || mPushMsgInfos.size() == 0) {
            return;
        }

        if (!mIsEditMode) {
            mTxtBack.setVisibility(View.GONE);
            mTxtChooseAll.setVisibility(View.VISIBLE);
            mTvTitleRight.setText("完成");
            mIsChooseAll = false;
            mTxtChooseAll.setText("全选");
            mIsEditMode = true;
            mRelativeLayout.setVisibility(View.VISIBLE);
            mMessageAdapter.showCheckBox(true);
            chooseController(false);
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

    // 取消
    public void toCancel(View v) {
        // Leaves edit mode as toEdit does; mIsChooseAll is not reset here because toEdit resets it
        // on the next entry.
        mTxtBack.setVisibility(View.VISIBLE);
        mTxtChooseAll.setVisibility(View.GONE);
        mTvTitleRight.setText("编辑");
        mIsEditMode = false;
        chooseController(false);
        mRelativeLayout.setVisibility(View.GONE);
        mMessageAdapter.showCheckBox(false);
    }

    // 删除
    public void toDelete(View v) {
        List<PushMsgInfo> mPushMsgInfos2 = new ArrayList<PushMsgInfo>();
        // 获取是否被选中 用来判断是否有选中的
        int i = 0;
        for (boolean isChecked : MessageAdapter.mIsSelectedMap.values()) {
            if (isChecked) {
                mPushMsgInfos2.add(mPushMsgInfos.get(i));
            }
            i++;
        }

        if (mPushMsgInfos2.size() == 0) {
            ToastUtils.centerToast(this, "您没有选中任何项");
        } else {
            for (PushMsgInfo pushMsgInfo : mPushMsgInfos2) {
                DaoSession.getInstance_2(MessageActivity.this).delete("PushMsgInfo",
                        " _id=" + pushMsgInfo.get_id());
            }
            ToastUtils.centerToast(this, "删除成功");

            mTxtBack.setVisibility(View.VISIBLE);
            mTxtChooseAll.setVisibility(View.GONE);
            mTvTitleRight.setText("编辑");
            mIsEditMode = false;
            // Selection flags are cleared here for the old list size, before the list is reloaded
            // below.
            chooseController(false);
            mMessageAdapter.showCheckBox(false);
            mRelativeLayout.setVisibility(View.GONE);

            // 刷新数据
            mPushMsgInfos = DaoSession.getInstance_2(MessageActivity.this)
                    .queryArray("PushMsgInfo", PushMsgInfo.class,
                            " userTel = " + BaseApplication.mUserInfo.getTel(), " _id desc");
            mMessageAdapter.updateData(mPushMsgInfos, true);
            if (mPushMsgInfos == null || mPushMsgInfos.size() == 0) {
                findViewById(R.id.activity_message_no_date).setVisibility(View.VISIBLE);
            }
        }
    }

    // 全选
    public void toAll(View v) {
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

    private void chooseController(boolean isChooseAll) {
        // Writes a flag for each position from 0 to size-1, so three messages give keys 0, 1 and
        // 2; then the adapter is told to redraw the same list.
        for (int j = 0; j < mPushMsgInfos.size(); j++) {
            MessageAdapter.mIsSelectedMap.put(j, isChooseAll);
        }
        mMessageAdapter.updateData(mPushMsgInfos, false);
    }
}
