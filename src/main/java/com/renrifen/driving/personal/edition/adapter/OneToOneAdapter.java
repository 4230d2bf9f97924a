/*
 * Lists bookable coaches for one time slot, one row per booking record. Each row shows the avatar,
 * name, rating, price, years of driving and the slot given at construction. Pressing a row's
 * button posts a BookingEvent on the default EventBus with the fixed first argument 1 and the row
 * position, leaving the booking to the event's subscribers. Rows are recycled through a view
 * holder kept in each row's tag.
 */
package com.renrifen.driving.personal.edition.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.event.BookingEvent;
import com.renrifen.driving.personal.edition.model.BookingInfo;
import com.renrifen.driving.personal.edition.util.ImageLoaderUtils;
import com.renrifen.driving.personal.edition.view.CircleImageView;

import de.greenrobot.event.EventBus;

import java.util.List;

@SuppressLint("HandlerLeak")
public class OneToOneAdapter extends BaseAdapter {

    private Context mContext;

    private List<BookingInfo> mBookingInfos;

    private LayoutInflater mLayoutInflater;

    private String mStartHour;

    /**
     * The slot bounds are given once at construction and written into every row's time text.
     */
    private String mEndHour;


    public OneToOneAdapter(Context context, List<BookingInfo> bookingInfos, String startHour, String endHour) {
        this.mContext = context;
        this.mBookingInfos = bookingInfos;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        this.mStartHour = startHour;
        this.mEndHour = endHour;
    }

    @Override
    public int getCount() {
        // A null list makes the adapter report zero rows.
        return null != mBookingInfos ? mBookingInfos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so ids follow list order rather than the records.
        return position;
    }

    @Override
    public View getView(final int position, View converView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Child views are looked up only for a fresh row; a recycled row brings its holder in the
        // tag.
        if (converView == null) {
            converView = mLayoutInflater.inflate(R.layout.item_one_to_one, null);
            viewHolder = new ViewHolder();
            viewHolder.mRoundedImageView = (CircleImageView) converView.findViewById(R.id.item_booking_photo);
            viewHolder.mTxtName = (TextView) converView.findViewById(R.id.item_booking_name);
            viewHolder.mRatingBar = (RatingBar) converView.findViewById(R.id.rating);
            viewHolder.mTxtScore = (TextView) converView.findViewById(R.id.item_booking_score);
            viewHolder.mTxtPrice = (TextView) converView.findViewById(R.id.item_booking_price);
            viewHolder.mTxtBtn = (TextView) converView.findViewById(R.id.item_booking_btn);
            viewHolder.mTxtAge = (TextView) converView.findViewById(R.id.item_booking_year);
            viewHolder.mTxtTime = (TextView) converView.findViewById(R.id.item_booking_time);
            converView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) converView.getTag();
        }

        BookingInfo bookingInfo = mBookingInfos.get(position);
        ImageLoaderUtils.loadImage(mContext, bookingInfo.getImageUrl(), viewHolder.mRoundedImageView, R.drawable.default_avt);
        viewHolder.mTxtName.setText(bookingInfo.getCoachName());
        viewHolder.mRatingBar.setRating(bookingInfo.getRanking());
        // The same ranking value feeds both the star bar and the bracketed text beside it.
        viewHolder.mTxtScore.setText("(" + bookingInfo.getRanking() + ")");
        viewHolder.mTxtPrice.setText("￥" + bookingInfo.getPrice());
        // The years go between two fixed strings, so 5 shows "教练驾龄5年".
        viewHolder.mTxtAge.setText("教练驾龄" + bookingInfo.getExperienceYears() + "年");
        // The hours are inserted as given, so "8" and "10" show "服务时间8点-10点".
        viewHolder.mTxtTime.setText("服务时间" + mStartHour + "点-" + mEndHour + "点");

        // A fresh listener on each bind captures this call's final position, so a recycled row
        // posts its current record. The first event argument is always 1 here, unlike
        // OneToMoreAdapter, which passes its stored type.
        viewHolder.mTxtBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new BookingEvent(1, position));
            }
        });

        return converView;
    }

    /**
     * Caches the eight child views found once per inflated row.
     */
    class ViewHolder {
        public CircleImageView mRoundedImageView;
        public TextView mTxtName;
        public RatingBar mRatingBar;
        public TextView mTxtScore;
        public TextView mTxtPrice;
        public TextView mTxtBtn;
        public TextView mTxtAge;
        public TextView mTxtTime;
    }
}
