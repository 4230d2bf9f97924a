/*
 * Lists comments, each row showing the author's avatar, name, time and text plus a nested grid of
 * its photos built with ActionJudgeImageAdapter. Tapping a photo opens JudgeActionPicActivity with
 * the URLs of all the photos in that comment.
 */
package com.renrifen.driving.personal.edition.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.activity.JudgeActionPicActivity;
import com.renrifen.driving.personal.edition.model.JudgeInfo;
import com.renrifen.driving.personal.edition.model.JudgePhotoInfo;
import com.renrifen.driving.personal.edition.util.ImageLoaderUtils;
import com.renrifen.driving.personal.edition.view.CircleImageView;
import com.renrifen.driving.personal.edition.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class ActionJudgeListAdapter extends BaseAdapter {
    private Context mContext;
    private List<JudgeInfo> mJudgeInfos;

    public ActionJudgeListAdapter(Context context, List<JudgeInfo> judgeInfos) {
        super();
        mContext = context;
        mJudgeInfos = judgeInfos;
    }

    @Override
    public int getCount() {
        // A null list shows as empty instead of failing.
        return mJudgeInfos != null ? mJudgeInfos.size() : 0;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_judge_list, null);
            viewHolder.judgePhotoIv = (CircleImageView) convertView.findViewById(R.id.iv_judge_photo);
            viewHolder.judgeNameTv = (TextView) convertView.findViewById(R.id.tv_judge_name);
            viewHolder.judgeTimeTv = (TextView) convertView.findViewById(R.id.tv_judge_time);
            viewHolder.judgeContentTv = (TextView) convertView.findViewById(R.id.tv_judge_content);
            viewHolder.judgeGridView = (MyGridView) convertView.findViewById(R.id.judgeGridView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final JudgeInfo judgeInfo = mJudgeInfos.get(position);
        // Passes 0 as the placeholder, where the other adapters pass a drawable.
        ImageLoaderUtils.loadImage(mContext, judgeInfo.getCreatedURL(), viewHolder.judgePhotoIv, 0);
        viewHolder.judgeNameTv.setText(judgeInfo.getCreatedName());
        viewHolder.judgeTimeTv.setText(judgeInfo.getCreatedTime());
        viewHolder.judgeContentTv.setText(judgeInfo.getContent());
        // A new grid adapter on every bind, because a recycled row may now show a different
        // comment.
        ActionJudgeImageAdapter actionJudgeImageAdapter = new ActionJudgeImageAdapter(mContext, judgeInfo.getCommentImgList());
        viewHolder.judgeGridView.setAdapter(actionJudgeImageAdapter);
        // The listener is replaced on every bind and captures this row's judgeInfo, so a recycled
        // row opens the right comment's photos. Only the full URL list is passed, not the tapped
        // index.
        viewHolder.judgeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, JudgeActionPicActivity.class);
                intent.putStringArrayListExtra("commentImgList", getPhotoUrls(judgeInfo.getCommentImgList()));
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Copies each photo's URL, in order, into an ArrayList, the type putStringArrayListExtra
     * requires; an empty photo list yields an empty list.
     */
    private ArrayList<String> getPhotoUrls(List<JudgePhotoInfo> judgePhotoInfos) {
        ArrayList<String> photoUrls = new ArrayList<>();
        for (JudgePhotoInfo judgePhotoInfo : judgePhotoInfos) {
            photoUrls.add(judgePhotoInfo.getPhotoURL());
        }
        return photoUrls;
    }

    class ViewHolder {
        CircleImageView judgePhotoIv;
        TextView judgeNameTv, judgeTimeTv, judgeContentTv;
        MyGridView judgeGridView;
    }
}
