/*
 * Shows one row per schedule day with a day number and three slot icons, and turns taps on those
 * icons into booking requests. For each slot, getView picks a green, yellow or red image from its
 * status code. Status 0 or 1 makes a tap post a BookAgainEvent on the default EventBus, carrying
 * slot number 1, 2 or 3, the string "M" and that day's CoachAgainInfo. Status 2 makes a tap show a
 * centered toast saying the slot is fully booked. Any exception while binding is printed, and the
 * row view is still returned.
 */
package com.renrifen.driving.personal.edition.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.event.BookAgainEvent;
import com.renrifen.driving.personal.edition.model.CoachAgainInfo;
import com.renrifen.driving.personal.edition.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class BookAgainAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Day records in display order. The list may be null, which getCount treats as zero rows.
     */
    private List<CoachAgainInfo> mCoachAgainInfos;

    public BookAgainAdapter(Context context, List<CoachAgainInfo> coachAgainInfos) {
        super();
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mCoachAgainInfos = coachAgainInfos;
    }

    @Override
    public int getCount() {
        return mCoachAgainInfos != null ? mCoachAgainInfos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, while getItem returns null.
        return position;
    }

    @Override
    public View getView(final int position, View converView, ViewGroup parent) {
        ViewHolder viewHolder=null;
        try {
            if (converView == null) {
                converView = mLayoutInflater.inflate(R.layout.item_book_again, null);
                viewHolder = new ViewHolder();
                viewHolder.mTxtTime = (TextView) converView.findViewById(R.id.item_book_again_time);
                viewHolder.mImgMor = (ImageView) converView.findViewById(R.id.item_book_again_mor);
                viewHolder.mImgAft = (ImageView) converView.findViewById(R.id.item_book_again_aft);
                viewHolder.mImgNig = (ImageView) converView.findViewById(R.id.item_book_again_nig);
                converView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) converView.getTag();
            }

            // Final so that the listeners below capture this row's record.
            final CoachAgainInfo coachAgainInfo = mCoachAgainInfos.get(position);

            // 只显示日期中的“日”
            if (!TextUtils.isEmpty(coachAgainInfo.getTrainDate()) && coachAgainInfo.getTrainDate().length() >= 10) {
                // Takes characters 8 and 9, the DD part of a YYYY-MM-DD string. The length check
                // of at least 10 keeps substring from throwing. The train date wins, and getDate
                // is used only when the train date is empty or shorter than 10.
                viewHolder.mTxtTime.setText(coachAgainInfo.getTrainDate().substring(8, 10));
            } else if (!TextUtils.isEmpty(coachAgainInfo.getDate()) && coachAgainInfo.getDate().length() >= 10) {
                viewHolder.mTxtTime.setText(coachAgainInfo.getDate().substring(8, 10));
            }

            // getMorTime status, reported as slot 1 in the event. Codes outside 0 to 2 match no
            // case, so the icon and listener are left as they were.
            switch (coachAgainInfo.getMorTime()) {
                case 0:
                    viewHolder.mImgMor.setImageResource(R.drawable.my_order_again_green);
                    // A listener is attached on each bind so that a recycled icon posts this row's
                    // record, not the one it showed before.
                    viewHolder.mImgMor.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            EventBus.getDefault().post(new BookAgainEvent(1, "M", coachAgainInfo));
                        }
                    });
                    break;
                case 1:
                    viewHolder.mImgMor.setImageResource(R.drawable.my_order_again_yellow);
                    viewHolder.mImgMor.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            EventBus.getDefault().post(new BookAgainEvent(1, "M", coachAgainInfo));
                        }
                    });
                    break;
                case 2:
                    // Status 2 keeps the icon clickable, but a tap only shows a toast and posts no
                    // event.
                    viewHolder.mImgMor.setImageResource(R.drawable.my_order_again_red);
                    viewHolder.mImgMor.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            ToastUtils.centerToast(mContext, "该时间段预约人数已满");
                        }
                    });
                    break;
            }
            // getAftTime status, posted as slot 2 with the same "M" string.
            switch (coachAgainInfo.getAftTime()) {
                case 0:
                    viewHolder.mImgAft.setImageResource(R.drawable.my_order_again_green);
                    viewHolder.mImgAft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            EventBus.getDefault().post(new BookAgainEvent(2, "M", coachAgainInfo));
                        }
                    });
                    break;
                case 1:
                    viewHolder.mImgAft.setImageResource(R.drawable.my_order_again_yellow);
                    viewHolder.mImgAft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            EventBus.getDefault().post(new BookAgainEvent(2, "M", coachAgainInfo));
                        }
                    });
                    break;
                case 2:
                    viewHolder.mImgAft.setImageResource(R.drawable.my_order_again_red);
                    viewHolder.mImgAft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            ToastUtils.centerToast(mContext, "该时间段预约人数已满");
                        }
                    });
                    break;
            }

            // getNigTime status, posted as slot 3. The 0, 1 and 2 handling matches the two
            // switches above.
            switch (coachAgainInfo.getNigTime()) {
                case 0:
                    viewHolder.mImgNig.setImageResource(R.drawable.my_order_again_green);
                    viewHolder.mImgNig.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            EventBus.getDefault().post(new BookAgainEvent(3, "M", coachAgainInfo));
                        }
                    });
                    break;
                case 1:
                    viewHolder.mImgNig.setImageResource(R.drawable.my_order_again_yellow);
                    viewHolder.mImgNig.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            EventBus.getDefault().post(new BookAgainEvent(3, "M", coachAgainInfo));
                        }
                    });
                    break;
                case 2:
                    viewHolder.mImgNig.setImageResource(R.drawable.my_order_again_red);
                    viewHolder.mImgNig.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            ToastUtils.centerToast(mContext, "该时间段预约人数已满");
                        }
                    });
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return converView;
    }

    /**
     * Holds the four views looked up once per inflated row and stored as the row's tag.
     */
    class ViewHolder {
        public TextView mTxtTime;
        public ImageView mImgMor;
        public ImageView mImgAft;
        public ImageView mImgNig;
    }
}
