/*
 * Lists bookable coaches, one row per booking record. Each row shows the avatar, name, rating,
 * price, years of driving, a time slot passed in at construction, and a count over the seat
 * number. Pressing a row's button posts a BookingEvent on the default EventBus, carrying the
 * adapter's type and the row position. Handling is left to whatever subscribes to that event. Rows
 * are recycled through a view holder held in each row's tag.
 */
package com.renrifen.driving.personal.edition.adapter;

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

public class OneToMoreAdapter extends BaseAdapter {

    private Context mContext;

    private List<BookingInfo> mBookingInfos;

    private LayoutInflater mLayoutInflater;

    /**
     * Passed unchanged as the first argument of every BookingEvent this adapter posts.
     */
    private int mType;

    /**
     * The slot start and end hours are fixed at construction, so every row shows the same time
     * text.
     */
    private String mStartHour;

    private String mEndHour;

    public OneToMoreAdapter(Context context, List<BookingInfo> bookingInfos, int type, String startHour, String endHour) {
        this.mContext = context;
        this.mBookingInfos = bookingInfos;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        this.mType = type;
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
            converView = mLayoutInflater.inflate(R.layout.item_one_to_more, null);
            viewHolder = new ViewHolder();
            viewHolder.mRoundedImageView = (CircleImageView) converView.findViewById(R.id.item_booking_photo);
            viewHolder.mTxtName = (TextView) converView.findViewById(R.id.item_booking_name);
            viewHolder.mRatingBar = (RatingBar) converView.findViewById(R.id.rating);
            viewHolder.mTxtScore = (TextView) converView.findViewById(R.id.item_booking_score);
            viewHolder.mTxtPrice = (TextView) converView.findViewById(R.id.item_booking_price);
            viewHolder.mTxtBtn = (TextView) converView.findViewById(R.id.item_booking_btn);
            viewHolder.mTxtAge = (TextView) converView.findViewById(R.id.item_booking_year);
            viewHolder.mTxtTime = (TextView) converView.findViewById(R.id.item_booking_time);
            viewHolder.mTxtCount = (TextView) converView.findViewById(R.id.item_booking_count);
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
        viewHolder.mTxtAge.setText(bookingInfo.getExperienceYears() + "年驾龄");
        // The hour strings are inserted as given, so a start of "8" and an end of "10" give
        // "8点-10点".
        viewHolder.mTxtTime.setText(mStartHour + "点-" + mEndHour + "点");
        // The two counts are joined with a slash, so 3 and 5 show "3/5".
        viewHolder.mTxtCount.setText(bookingInfo.getR_cunt() + "/" + bookingInfo.getSeatNum());

        // The listener is replaced on each bind, so the click posts the position of the record now
        // shown and not of one a recycled row showed before.
        viewHolder.mTxtBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new BookingEvent(mType, position));
            }
        });
        return converView;
    }

    /**
     * Caches the nine child views found once per inflated row.
     */
    class ViewHolder {
        public TextView mTxtCount;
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
