/*
 * Binds a list of CoachTrainingPlanInfo records to rows that each show a short date and six slot
 * cells, and turns taps on those cells into either a booking event or a notice. getView inflates a
 * row or reuses one through the ViewHolder tag, clears every slot's click listener, and then
 * applies the same four-way check to slots 1 to 6. If planN is "0", the cell is greyed out.
 * Otherwise, an availableN of "0" makes the cell bookable and posts a CoachBookEvent on the
 * default EventBus; "2" marks the user's own booking and shows a centred toast; any other value
 * paints it green with no action. Whatever subscribes to CoachBookEvent carries out the booking,
 * and the adapter keeps no state beyond the list it was given.
 */
package com.renrifen.driving.personal.edition.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.event.CoachBookEvent;
import com.renrifen.driving.personal.edition.model.CoachTrainingPlanInfo;
import com.renrifen.driving.personal.edition.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * The list is kept by reference, so a caller that changes it must call notifyDataSetChanged before
 * the rows redraw with the new records.
 */
public class CoachDetailsAdapter extends BaseAdapter {

	/**
	 * Used for colour lookups and as the host of the toasts shown from the click listeners.
	 */
	private Context mContext;

	private LayoutInflater mLayoutInflater;

	private List<CoachTrainingPlanInfo> mCoachTrainingPlanInfos;

	public CoachDetailsAdapter(Context context, List<CoachTrainingPlanInfo> coachTrainingPlanInfos) {
		this.mContext = context;
		// The inflater is built once from the context and reused for every new row view.
		this.mLayoutInflater = LayoutInflater.from(mContext);
		this.mCoachTrainingPlanInfos = coachTrainingPlanInfos;
	}

	// 返回该列表包含的项目数
	@Override
	public int getCount() {
		// A null list gives zero rows, so the list shows nothing instead of throwing.
		return mCoachTrainingPlanInfos != null ? mCoachTrainingPlanInfos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an id names a different record after the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		// Any exception while binding is printed, and the row is returned as far as it got, so one
		// bad record does not stop the rest of the list from drawing. Calling equals on a null
		// plan or available value is one such case.
		try {
			ViewHolder viewHolder = null;
			
			// A new row has its seven text views looked up once and cached in a ViewHolder; a
			// recycled row gets that holder back from its tag.
			if (converView == null) {
				// Inflating with a null parent means the row is not attached here; the list view
				// attaches the returned view itself.
				converView = mLayoutInflater.inflate(R.layout.item_coach_destail, null);
				viewHolder = new ViewHolder();
				// 时间
				viewHolder.mTxtTime = (TextView) converView.findViewById(R.id.item_coach_destail_time);
				// 时间段
				viewHolder.mTxtTimeDur1 = (TextView) converView.findViewById(R.id.item_coach_destail_time_1);
				viewHolder.mTxtTimeDur2 = (TextView) converView.findViewById(R.id.item_coach_destail_time_2);
				viewHolder.mTxtTimeDur3 = (TextView) converView.findViewById(R.id.item_coach_destail_time_3);
				viewHolder.mTxtTimeDur4 = (TextView) converView.findViewById(R.id.item_coach_destail_time_4);
				viewHolder.mTxtTimeDur5 = (TextView) converView.findViewById(R.id.item_coach_destail_time_5);
				viewHolder.mTxtTimeDur6 = (TextView) converView.findViewById(R.id.item_coach_destail_time_6);
				
				// Storing the holder as the tag is what lets the else branch skip all seven
				// findViewById calls on reuse.
				converView.setTag(viewHolder);
				
			} else {
				viewHolder = (ViewHolder) converView.getTag();
			}
			
			// Declared final so the anonymous click listeners below can capture it; a listener
			// reads getTrainDate from this record when the tap happens, not when the row is bound.
			final CoachTrainingPlanInfo coachTrainingPlanInfo = mCoachTrainingPlanInfos.get(position);
			
			// substring(5, 10) needs at least ten characters, which the length check guarantees.
			// For a value whose first ten characters are yyyy-MM-dd, characters 5 to 9 are MM-dd,
			// so only month and day are shown.
			if (!TextUtils.isEmpty(coachTrainingPlanInfo.getTrainDate()) && coachTrainingPlanInfo.getTrainDate().length() >= 10) {
				viewHolder.mTxtTime.setText(coachTrainingPlanInfo.getTrainDate().substring(5, 10));
			}
			// Recycled rows keep the listeners from the record they showed before, and the grey
			// and green branches below set none. Without these resets, tapping an unbookable slot
			// could post a booking or toast for another row's date.
			viewHolder.mTxtTimeDur1.setOnClickListener(null);
			viewHolder.mTxtTimeDur2.setOnClickListener(null);
			viewHolder.mTxtTimeDur3.setOnClickListener(null);
			viewHolder.mTxtTimeDur4.setOnClickListener(null);
			viewHolder.mTxtTimeDur5.setOnClickListener(null);
			viewHolder.mTxtTimeDur6.setOnClickListener(null);
			
			// 时间1
			if (coachTrainingPlanInfo.getPlan1().equals("0")) {
				// A plan value of "0" wins over availability: the cell is grey, the text is colour
				// 66, and there is no click action.
				viewHolder.mTxtTimeDur1.setBackgroundResource(R.drawable.round_ground_gary);
				viewHolder.mTxtTimeDur1.setTextColor(mContext.getResources().getColor(R.color.text_color_66));
			} else {
				// Only an available value of "0" makes the slot bookable. It gets a white
				// background with a grey edge and a listener that posts a booking event.
				if (coachTrainingPlanInfo.getAvailable1().equals("0")) { // 可预约
					viewHolder.mTxtTimeDur1.setBackgroundResource(R.drawable.round_background_white_gray);
					viewHolder.mTxtTimeDur1.setTextColor(mContext.getResources().getColor(R.color.text_color_66));
					viewHolder.mTxtTimeDur1.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							// Slot 1 posts the pair (8, 10) along with the record's date. Slots 2
							// to 6 post (10, 12), (12, 14), (14, 16), (16, 18) and (18, 20), so
							// each pair starts where the previous one ends.
							EventBus.getDefault().post(new CoachBookEvent(coachTrainingPlanInfo.getTrainDate(), 8, 10));
						}
					});
				} else {
					// An available value of "2" marks a slot the user already holds. A tap only
					// shows a toast pointing to the user's bookings and posts no event.
					if (coachTrainingPlanInfo.getAvailable1().equals("2")) { // 我的预约
						viewHolder.mTxtTimeDur1.setBackgroundResource(R.drawable.round_background_white_yellow);
						viewHolder.mTxtTimeDur1.setTextColor(mContext.getResources().getColor(R.color.text_color_66));
						viewHolder.mTxtTimeDur1.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								ToastUtils.centerToast(mContext, "您已预约该时间段，\n请到我的预约中查看！");
							}
						});
					} else { // 不可预约
						// Every available value other than "0" or "2" ends up here: the cell is
						// green with white text and does nothing when tapped.
						viewHolder.mTxtTimeDur1.setBackgroundResource(R.drawable.round_ground_green);
						viewHolder.mTxtTimeDur1.setTextColor(mContext.getResources().getColor(R.color.white));
					}
				}
			}
			// 时间2
			if (coachTrainingPlanInfo.getPlan2().equals("0")) {
				// Slot 2 follows the same rules as slot 1, reading getPlan2 and getAvailable2.
				viewHolder.mTxtTimeDur2.setBackgroundResource(R.drawable.round_ground_gary);
				viewHolder.mTxtTimeDur2.setTextColor(mContext.getResources().getColor(R.color.text_color_66));
			} else {
				if (coachTrainingPlanInfo.getAvailable2().equals("0")) { // 可预约
					viewHolder.mTxtTimeDur2.setBackgroundResource(R.drawable.round_background_white_gray);
					viewHolder.mTxtTimeDur2.setTextColor(mContext.getResources().getColor(R.color.text_color_66));
					 
					viewHolder.mTxtTimeDur2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// A booking from slot 2 carries the pair (10, 12).
							EventBus.getDefault().post(new CoachBookEvent(coachTrainingPlanInfo.getTrainDate(), 10, 12));
						}
					});
				} else {
					if (coachTrainingPlanInfo.getAvailable2().equals("2")) { // 我的预约
						viewHolder.mTxtTimeDur2.setBackgroundResource(R.drawable.round_background_white_yellow);
						viewHolder.mTxtTimeDur2.setTextColor(mContext.getResources().getColor(R.color.text_color_66));
						viewHolder.mTxtTimeDur2.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								ToastUtils.centerToast(mContext, "您已预约该时间段，\n请到我的预约中查看！");
							}
						});
					} else {
						viewHolder.mTxtTimeDur2.setBackgroundResource(R.drawable.round_ground_green);
						viewHolder.mTxtTimeDur2.setTextColor(mContext.getResources().getColor(R.color.white));
					}
				}
			}
			// 时间3
			if (coachTrainingPlanInfo.getPlan3().equals("0")) {
				// Slot 3 uses getPlan3 and getAvailable3 with the same grey, bookable, own-booking
				// and green cases.
				viewHolder.mTxtTimeDur3.setBackgroundResource(R.drawable.round_ground_gary);
				viewHolder.mTxtTimeDur3.setTextColor(mContext.getResources().getColor(R.color.text_color_66));
			} else {
				if (coachTrainingPlanInfo.getAvailable3().equals("0")) { // 可预约
					viewHolder.mTxtTimeDur3.setBackgroundResource(R.drawable.round_background_white_gray);
					viewHolder.mTxtTimeDur3.setTextColor(mContext.getResources().getColor(R.color.text_color_66));
					viewHolder.mTxtTimeDur3.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// A booking from slot 3 carries the pair (12, 14).
							EventBus.getDefault().post(new CoachBookEvent(coachTrainingPlanInfo.getTrainDate(), 12, 14));
						}
					});
				} else {
					if (coachTrainingPlanInfo.getAvailable3().equals("2")) { // 我的预约
						viewHolder.mTxtTimeDur3.setBackgroundResource(R.drawable.round_background_white_yellow);
						viewHolder.mTxtTimeDur3.setTextColor(mContext.getResources().getColor(R.color.text_color_66));
						viewHolder.mTxtTimeDur3.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								ToastUtils.centerToast(mContext, "您已预约该时间段，\n请到我的预约中查看！");
							}
						});
					} else {
						viewHolder.mTxtTimeDur3.setBackgroundResource(R.drawable.round_ground_green);
						viewHolder.mTxtTimeDur3.setTextColor(mContext.getResources().getColor(R.color.white));
					}
				}
			}

			// 时间4
			if (coachTrainingPlanInfo.getPlan4().equals("0")) {
				// Slot 4 uses getPlan4 and getAvailable4 with the same four cases.
				viewHolder.mTxtTimeDur4.setBackgroundResource(R.drawable.round_ground_gary);
				viewHolder.mTxtTimeDur4.setTextColor(mContext.getResources().getColor(R.color.text_color_66));
			} else {
				if (coachTrainingPlanInfo.getAvailable4().equals("0")) { // 可预约
					viewHolder.mTxtTimeDur4.setBackgroundResource(R.drawable.round_background_white_gray);
					viewHolder.mTxtTimeDur4.setTextColor(mContext.getResources().getColor(R.color.text_color_66));
					viewHolder.mTxtTimeDur4.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// A booking from slot 4 carries the pair (14, 16).
							EventBus.getDefault().post(new CoachBookEvent(coachTrainingPlanInfo.getTrainDate(), 14, 16));
						}
					});
				} else {
					if (coachTrainingPlanInfo.getAvailable4().equals("2")) { // 我的预约
						viewHolder.mTxtTimeDur4.setBackgroundResource(R.drawable.round_background_white_yellow);
						viewHolder.mTxtTimeDur4.setTextColor(mContext.getResources().getColor(R.color.text_color_66));
						viewHolder.mTxtTimeDur4.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								ToastUtils.centerToast(mContext, "您已预约该时间段，\n请到我的预约中查看！");
							}
						});
					} else {
						viewHolder.mTxtTimeDur4.setBackgroundResource(R.drawable.round_ground_green);
						viewHolder.mTxtTimeDur4.setTextColor(mContext.getResources().getColor(R.color.white));
					}
				}
			}

			// 时间5
			if (coachTrainingPlanInfo.getPlan5().equals("0")) {
				// Slot 5 uses getPlan5 and getAvailable5 with the same four cases.
				viewHolder.mTxtTimeDur5.setBackgroundResource(R.drawable.round_ground_gary);
				viewHolder.mTxtTimeDur5.setTextColor(mContext.getResources().getColor(R.color.text_color_66));
			} else {
				if (coachTrainingPlanInfo.getAvailable5().equals("0")) { // 可预约
					viewHolder.mTxtTimeDur5.setBackgroundResource(R.drawable.round_background_white_gray);
					viewHolder.mTxtTimeDur5.setTextColor(mContext.getResources().getColor(R.color.text_color_66));
					viewHolder.mTxtTimeDur5.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// A booking from slot 5 carries the pair (16, 18).
							EventBus.getDefault().post(new CoachBookEvent(coachTrainingPlanInfo.getTrainDate(), 16, 18));
						}
					});
				} else {
					if (coachTrainingPlanInfo.getAvailable5().equals("2")) { // 我的预约
						viewHolder.mTxtTimeDur5.setBackgroundResource(R.drawable.round_background_white_yellow);
						viewHolder.mTxtTimeDur5.setTextColor(mContext.getResources().getColor(R.color.text_color_66));
						viewHolder.mTxtTimeDur5.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								ToastUtils.centerToast(mContext, "您已预约该时间段，\n请到我的预约中查看！");
							}
						});
					} else {
						viewHolder.mTxtTimeDur5.setBackgroundResource(R.drawable.round_ground_green);
						viewHolder.mTxtTimeDur5.setTextColor(mContext.getResources().getColor(R.color.white));
					}
				}
			}

			// 时间6
			if (coachTrainingPlanInfo.getPlan6().equals("0")) {
				// Slot 6, the last cell, uses getPlan6 and getAvailable6 with the same four cases.
				viewHolder.mTxtTimeDur6.setBackgroundResource(R.drawable.round_ground_gary);
				viewHolder.mTxtTimeDur6.setTextColor(mContext.getResources().getColor(R.color.text_color_66));
			} else {
				if (coachTrainingPlanInfo.getAvailable6().equals("0")) { // 可预约
					viewHolder.mTxtTimeDur6.setBackgroundResource(R.drawable.round_background_white_gray);
					viewHolder.mTxtTimeDur6.setTextColor(mContext.getResources().getColor(R.color.text_color_66));
					viewHolder.mTxtTimeDur6.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// A booking from slot 6 carries the pair (18, 20), the last in the
							// sequence.
							EventBus.getDefault().post(new CoachBookEvent(coachTrainingPlanInfo.getTrainDate(), 18, 20));
						}
					});
				} else {
					if (coachTrainingPlanInfo.getAvailable6().equals("2")) { // 我的预约
						viewHolder.mTxtTimeDur6.setBackgroundResource(R.drawable.round_background_white_yellow);
						viewHolder.mTxtTimeDur6.setTextColor(mContext.getResources().getColor(R.color.text_color_66));
						viewHolder.mTxtTimeDur6.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								ToastUtils.centerToast(mContext, "您已预约该时间段，\n请到我的预约中查看！");
							}
						});
					} else {
						viewHolder.mTxtTimeDur6.setBackgroundResource(R.drawable.round_ground_green);
						viewHolder.mTxtTimeDur6.setTextColor(mContext.getResources().getColor(R.color.white));
					}
				}
			}

		} catch (Exception e) {
			// After an exception the method still returns converView, so the list receives
			// whatever was bound before the failure.
			e.printStackTrace();
		}
		return converView;
	}

	/**
	 * One holder per inflated row: one date view plus six slot views, in the same order as the six
	 * slot blocks in getView.
	 */
	class ViewHolder {
		public TextView mTxtTime;
		public TextView mTxtTimeDur1;
		public TextView mTxtTimeDur2;
		public TextView mTxtTimeDur3;
		public TextView mTxtTimeDur4;
		public TextView mTxtTimeDur5;
		public TextView mTxtTimeDur6;
	}
}
