/*
 * Renders a list of coaches, each row with a round avatar, a name, a rating bar with its numeric
 * score, an hourly price and years of driving experience. Tapping a row's layout posts an
 * OrderNewEvent with the row position on the default EventBus, so the subscriber must map that
 * position back into the same list. Rows reuse a ViewHolder stored in the view's tag.
 */
package com.renrifen.driving.personal.edition.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.event.OrderNewEvent;
import com.renrifen.driving.personal.edition.model.CoachInfo;
import com.renrifen.driving.personal.edition.util.ImageLoaderUtils;
import com.renrifen.driving.personal.edition.view.CircleImageView;

import de.greenrobot.event.EventBus;

import java.util.List;

@SuppressLint("HandlerLeak")
public class CoachAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * May be null, in which case getCount reports no rows. Its order defines the positions sent in
     * OrderNewEvent.
     */
    private List<CoachInfo> mCoachInfos;
    private LayoutInflater mLayoutInflater;

    public CoachAdapter(Context context, List<CoachInfo> coachInfos) {
        super();
        mContext = context;
        mCoachInfos = coachInfos;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mCoachInfos != null ? mCoachInfos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, while getItem returns null.
        return position;
    }

    @Override
    public View getView(final int position, View converView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Only new rows are inflated and have their views looked up; recycled rows take the holder
        // from their tag.
        if (converView == null) {
            converView = mLayoutInflater.inflate(R.layout.item_coach_list, null);
            viewHolder = new ViewHolder();
            viewHolder.mRoundedImageView = (CircleImageView) converView.findViewById(R.id.item_booking_photo);
            viewHolder.mTxtName = (TextView) converView.findViewById(R.id.item_booking_name);
            viewHolder.mRatingBar = (RatingBar) converView.findViewById(R.id.rating);
            viewHolder.mTxtScore = (TextView) converView.findViewById(R.id.item_booking_score);
            viewHolder.mTxtPrice = (TextView) converView.findViewById(R.id.item_booking_price);
            viewHolder.mTxtBtn= (TextView) converView.findViewById(R.id.item_booking_btn);
            viewHolder.mTxtAge= (TextView) converView.findViewById(R.id.item_booking_year);
            viewHolder.mLinearLayout= (LinearLayout) converView.findViewById(R.id.layout);
            converView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) converView.getTag();
        }

        final CoachInfo bookingInfo = mCoachInfos.get(position);
        // default_avt is passed as the placeholder resource for the avatar.
        ImageLoaderUtils.loadImage(mContext, bookingInfo.getImageUrl(), viewHolder.mRoundedImageView, R.drawable.default_avt);
        viewHolder.mTxtName.setText(bookingInfo.getRealName());
        // The same ranking value drives both the star bar and the score text, which appends 分 to
        // it.
        viewHolder.mRatingBar.setRating(bookingInfo.getRanking());
        viewHolder.mTxtScore.setText(bookingInfo.getRanking() + "分");
        // The price gets the suffix /小时 (per hour), and the years get 年驾龄 (years of driving).
        viewHolder.mTxtPrice.setText(bookingInfo.getPrice() + "/小时");
        viewHolder.mTxtAge.setText(bookingInfo.getExperienceYears() + "年驾龄");
        // The listener is replaced on each bind so that a recycled row posts its current position,
        // not the one it was first built for.
        viewHolder.mLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new OrderNewEvent(position));
            }
        });
        return converView;
    }

    /**
     * Caches the views looked up once per inflated row.
     */
    class ViewHolder {
        public CircleImageView mRoundedImageView;
        public TextView mTxtName;
        public RatingBar mRatingBar;
        public TextView mTxtScore;
        public TextView mTxtPrice;
        public TextView mTxtTime;
        public TextView mTxtBtn;
        public TextView mTxtAge;
        public LinearLayout mLinearLayout;
    }
}
