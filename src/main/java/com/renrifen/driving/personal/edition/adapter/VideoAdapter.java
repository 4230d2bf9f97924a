/*
 * Shows teaching videos as grid cells, each with a cover image, a title and a downloaded badge.
 * getView uses the ViewHolder pattern with item_video. It loads the cover through ImageLoaderUtils
 * with a placeholder and sets the badge from each item's isLocal flag.
 */
package com.renrifen.driving.personal.edition.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.model.VideoInfo;
import com.renrifen.driving.personal.edition.util.ImageLoaderUtils;

import java.util.List;

/**
 * 教学视频宫格：封面图、标题，已下载到本地的视频显示"已下载"。
 * The caller flips isLocal after a download and calls notifyDataSetChanged.
 */
public class VideoAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<VideoInfo> mVideoInfos;

    public VideoAdapter(Context context, List<VideoInfo> videoInfos) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mVideoInfos = videoInfos;
    }

    @Override
    public int getCount() {
        // Null list means an empty grid; the other methods read the list without checking.
        return mVideoInfos != null ? mVideoInfos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mVideoInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflate and find the child views only for a new cell, then cache them in the tag.
            convertView = mLayoutInflater.inflate(R.layout.item_video, null);
            viewHolder = new ViewHolder();
            viewHolder.mImgVideo = (ImageView) convertView.findViewById(R.id.iv_video_image);
            viewHolder.mTxtTitle = (TextView) convertView.findViewById(R.id.tv_video_title);
            viewHolder.mTxtLocal = (TextView) convertView.findViewById(R.id.tv_video_local);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        VideoInfo videoInfo = mVideoInfos.get(position);
        // The bg_holder placeholder is shown while the cover loads.
        ImageLoaderUtils.loadImage(mContext, videoInfo.getImageURL(), viewHolder.mImgVideo, R.drawable.bg_holder);
        viewHolder.mTxtTitle.setText(videoInfo.getTitle());
        // GONE rather than INVISIBLE, so the badge takes no space when the video is not local.
        // Setting visibility on every call also clears the badge on a recycled cell.
        viewHolder.mTxtLocal.setVisibility(videoInfo.isLocal() ? View.VISIBLE : View.GONE);
        return convertView;
    }

    class ViewHolder {
        ImageView mImgVideo;
        TextView mTxtTitle;
        TextView mTxtLocal;
    }
}
