/*
 * Draws TrainingProgressInfo entries as a vertical timeline: each row shows a progress value, a
 * date when finished, a connecting line below all but the last row, and a remark for unfinished
 * steps that have one. Finished rows, with finish flag 1, use green text; any other flag uses the
 * gray text colour and clears the date.
 */
package com.renrifen.driving.personal.edition.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.model.TrainingProgressInfo;

import java.util.List;

public class TrainingProgressAdapter extends BaseAdapter {

	private Context mContext;
	private List<TrainingProgressInfo> mTrainingProgressInfos;

	public TrainingProgressAdapter(Context context,
			List<TrainingProgressInfo> trainingProgressInfos) {
		mContext = context;
		mTrainingProgressInfos = trainingProgressInfos;
	}

	@Override
	public int getCount() {
		return mTrainingProgressInfos != null ? mTrainingProgressInfos.size()
				: 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.layout_training_progress, null);
			holder.mTxtTime = (TextView) view.findViewById(R.id.time);
			holder.mTxtName = (TextView) view.findViewById(R.id.name);
			holder.mLinearLayout = (LinearLayout) view
					.findViewById(R.id.layout);
			holder.mLine = view.findViewById(R.id.line);
			holder.mTxtRemark = (TextView) view.findViewById(R.id.yuji);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		TrainingProgressInfo trainingProgressInfo = mTrainingProgressInfos
				.get(position);

		// This first time assignment is always overwritten by the finish-flag branch below, which
		// decides what the row finally shows.
		if (TextUtils.isEmpty(trainingProgressInfo.getCreatedTime())) {
			holder.mTxtTime.setText("");
		} else {
			holder.mTxtTime.setText(trainingProgressInfo.getCreatedTime()
					.substring(0, 10));
		}

		holder.mTxtName.setText(trainingProgressInfo.getProgressValue());

		if (trainingProgressInfo.getFinishFlag() == 1) {
			holder.mTxtName.setTextColor(mContext.getResources().getColor(
					R.color.green));
			// Keeps the first ten characters of the created time, so a finished step needs a
			// created time at least ten characters long.
			holder.mTxtTime.setText(trainingProgressInfo.getCreatedTime()
					.substring(0, 10));
		} else {
			holder.mTxtName.setTextColor(mContext.getResources().getColor(
					R.color.text_color_66));
			holder.mTxtTime.setText("");
		}

		// Hides the line under the last row so the timeline ends at the final step; the else
		// branch restores it on recycled rows.
		if ((position + 1) == mTrainingProgressInfos.size()) {
			holder.mLine.setVisibility(View.GONE);
		} else {
			holder.mLine.setVisibility(View.VISIBLE);
		}

		// Only a flag of exactly 0 shows the remark, so flags other than 0 and 1 get gray text and
		// no remark.
		if (trainingProgressInfo.getFinishFlag() == 0
				&& !TextUtils.isEmpty(trainingProgressInfo.getRemark())) {
			holder.mTxtRemark.setText(trainingProgressInfo.getRemark());
			holder.mTxtRemark.setVisibility(View.VISIBLE);
		} else {
			holder.mTxtRemark.setVisibility(View.GONE);
		}

		return view;
	}

	class ViewHolder {
		public TextView mTxtTime;
		public TextView mTxtName;
		public TextView mTxtNextTime;
		public TextView mTxtRemark;
		public LinearLayout mLinearLayout;
		public View mLine;
	}

}
