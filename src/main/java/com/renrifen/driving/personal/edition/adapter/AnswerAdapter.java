/*
 * Binds the answer options of one exam question to list rows and tracks which options are picked
 * in a map from option position to a boolean. The constructor fills the map with false for every
 * option. Each row tap either flips that option (type 2) or clears the map and marks only the
 * tapped option, then redraws. After setError supplies the correct labels, getView switches to
 * result mode and colours rows green, neutral or red instead of showing plain selection.
 */
package com.renrifen.driving.personal.edition.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.model.QuestionOpListInfo;

import java.util.List;
import java.util.TreeMap;

public class AnswerAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * 试题类型 2、多选，其余为单选
     */
    private int mType;
    private List<QuestionOpListInfo> mQuestionInfos;
    /**
     * Correct option labels passed to setError. A row counts as correct when this string contains
     * its label, so "AC" marks both A and C.
     */
    private String mAnswers;

    /**
     * Only setError sets this, and it never goes back to false here, so the adapter stays in
     * result mode afterwards.
     */
    private boolean mIsError;

    public AnswerAdapter(Context context, int type, List<QuestionOpListInfo> questionInfos) {
        super();
        mContext = context;
        mType = type;
        mQuestionInfos = questionInfos;
        initSelectedData();
    }

    @Override
    public int getCount() {
        return mQuestionInfos != null ? mQuestionInfos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Static, so it is shared by every AnswerAdapter instance, and each constructor or reset
     * replaces it. Keys are positions 0..n-1, and getView unboxes the value, so every shown
     * position needs an entry.
     */
    public static TreeMap<Integer, Boolean> mIsSelectedMap;

    /**
     * Replaces the map with a new one holding false for each option. It runs at construction and
     * to clear a single-choice question. A null option list throws inside the try, which leaves an
     * empty map.
     */
    private void initSelectedData() {
        try {
            mIsSelectedMap = new TreeMap<>();
            for (int i = 0; i < mQuestionInfos.size(); i++) {
                mIsSelectedMap.put(i, false);
            }
        } catch (Exception e) {

        }
    }

    public void setError(String rightLabel) {
        mIsError = true;
        mAnswers = rightLabel;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_answer_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.mImageStatus = (ImageView) convertView.findViewById(R.id.item_answer_choose_icon);
            viewHolder.mTxtAnswer = (TextView) convertView.findViewById(R.id.item_answer_choose);
            viewHolder.mLinearLayout = (LinearLayout) convertView.findViewById(R.id.item_answer_layout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final QuestionOpListInfo questionInfo = mQuestionInfos.get(position);
        viewHolder.mTxtAnswer.setText(questionInfo.getLabel() + "  " + questionInfo.getContent());

        // Correct options turn green with the chosen icon whether or not they were picked. A
        // picked wrong option turns red, and an unpicked wrong one looks neutral. E.g. with right
        // label "B" and A picked: A is red, B is green, C and D are neutral.
        if (mIsError) {
            if (mAnswers.contains(questionInfo.getLabel())) {
                viewHolder.mTxtAnswer.setTextColor(mContext.getResources().getColor(R.color.green));
                viewHolder.mImageStatus.setImageResource(R.drawable.icon_answer_yes_choose);
            } else if (!mIsSelectedMap.get(position)) {
                viewHolder.mTxtAnswer.setTextColor(mContext.getResources().getColor(R.color.text_color_33));
                viewHolder.mImageStatus.setImageResource(R.drawable.icon_answer_not_choose);
            } else {
                viewHolder.mTxtAnswer.setTextColor(mContext.getResources().getColor(R.color.red));
                viewHolder.mImageStatus.setImageResource(R.drawable.red_bg);
            }
        } else {
            viewHolder.mTxtAnswer.setTextColor(mContext.getResources().getColor(R.color.text_color_33));
            viewHolder.mImageStatus.setImageResource(!mIsSelectedMap.get(position) ? R.drawable.icon_answer_not_choose : R.drawable.icon_answer_yes_choose);
        }

        // A new listener is set on every bind so that a recycled row does not keep a listener tied
        // to an earlier position.
        viewHolder.mLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mType == 2) {
                    mIsSelectedMap.put(position, !mIsSelectedMap.get(position));
                } else {
                    // 单选：先清空已选项
                    initSelectedData();
                    // Right after the reset this entry is false, so the tapped option is always
                    // selected, even if it was already picked.
                    mIsSelectedMap.put(position, mIsSelectedMap.get(position) ? false : true);
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    class ViewHolder {
        public ImageView mImageStatus;
        public TextView mTxtAnswer;
        private LinearLayout mLinearLayout;
    }

}
