/*
 * Lists coaches from a search. Each row shows the coach photo, real name, promotion code, and
 * ranking as both a number and stars, plus a sign-in button. getView reuses rows through a
 * ViewHolder tag, loads the photo with Picasso, and attaches a fresh click listener on every bind.
 * The listener starts SignInActivity with the row's CoachInfo under the extra key "coachInfo", so
 * that activity reads the coach from its intent.
 */
package com.renrifen.driving.personal.edition.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.activity.SignInActivity;
import com.renrifen.driving.personal.edition.model.CoachInfo;
import com.renrifen.driving.personal.edition.view.CircleImageView;

import java.util.List;

public class SearchCoachListAdapter extends BaseAdapter{

    private  Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<CoachInfo> mCoachInfos=null;
    public  SearchCoachListAdapter(Context context, List<CoachInfo> coachInfos){
        mContext=context;
        mLayoutInflater=LayoutInflater.from(mContext);
        mCoachInfos=coachInfos;
    }

    @Override
    public int getCount() {
        return  mCoachInfos!=null?mCoachInfos.size():0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the CoachInfo at the position; getItemId returns 0 for every row, so ids cannot
        // tell rows apart.
        return mCoachInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View converView, ViewGroup parent) {
        ViewHolder   viewHolder=null;
        if(null==converView){
            converView=mLayoutInflater.inflate(R.layout.item_search_coach_list,null);
            viewHolder=new ViewHolder();
            viewHolder.coachNameTv= (TextView) converView.findViewById(R.id.tv_coach_name);
            viewHolder.coachCodeTv= (TextView) converView.findViewById(R.id.tv_coach_code);
            viewHolder.coachScoreTv= (TextView) converView.findViewById(R.id.tv_score);
            viewHolder.signInTv= (TextView) converView.findViewById(R.id.tv_sign_in);
            viewHolder.rating= (RatingBar) converView.findViewById(R.id.rating);
            viewHolder.coachCircleIv= (CircleImageView) converView.findViewById(R.id.iv_coach_photo);
            converView.setTag(viewHolder);
        }else{
            viewHolder= (ViewHolder) converView.getTag();
        }
        final CoachInfo coachInfo = mCoachInfos.get(position);
        // Picasso shows default_avt until the photo loads. A new into() call on a recycled
        // ImageView replaces any earlier request for that view, so a late image does not land on
        // the wrong row.
        Picasso.with(mContext).load(coachInfo.getImageUrl()).placeholder(R.drawable.default_avt).into(viewHolder.coachCircleIv);
        viewHolder.coachNameTv.setText(coachInfo.getRealName());
        viewHolder.coachCodeTv.setText(coachInfo.getPromotionCode());
        // The empty-string prefix turns the ranking into text; a plain int passed to setText would
        // be taken as a string resource id.
        viewHolder.coachScoreTv.setText(""+coachInfo.getRanking());
        viewHolder.rating.setRating(coachInfo.getRanking());
        // The listener is replaced on each bind and captures the final coachInfo, so a recycled
        // row's button opens the coach now shown in that row.
        viewHolder.signInTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SignInActivity.class);
                // putExtra accepts the CoachInfo only as a Serializable or Parcelable, so
                // CoachInfo must stay one of those for this call to compile.
                intent.putExtra("coachInfo",coachInfo);
                mContext.startActivity(intent);
            }
        });
        return converView;
    }

    class ViewHolder{
         public TextView coachNameTv;
         public TextView coachCodeTv;
         public TextView coachScoreTv;
         public TextView signInTv;
         public RatingBar rating;
         public CircleImageView coachCircleIv;
    }

}
