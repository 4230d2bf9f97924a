/*
 * Pages a list of ads in a ViewPager, one full-size, center-cropped image per ad, loaded through
 * ImageLoaderUtils with a placeholder. instantiateItem builds the ImageView, adds it to the
 * container and returns it as the page key. Because the key is the view itself, isViewFromObject
 * compares by identity and destroyItem can remove it directly. Clicking a page opens
 * WebViewActivity with that ad's name and id as extras.
 */
package com.renrifen.driving.personal.edition.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.activity.WebViewActivity;
import com.renrifen.driving.personal.edition.model.AdvertisementInfo;
import com.renrifen.driving.personal.edition.util.ImageLoaderUtils;

import java.util.List;

/**
 * 广告轮播：每条广告一页图片，点击打开广告详情(WebViewActivity)。
 */
public class BannerAdapter extends PagerAdapter {
    private Context mContext;
    private List<AdvertisementInfo> mAdvertisementInfos;

    public BannerAdapter(Context context, List<AdvertisementInfo> advertisementInfos) {
        super();
        mContext = context;
        mAdvertisementInfos = advertisementInfos;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so instantiateItem is never called and never reads the
        // null list.
        return mAdvertisementInfos != null ? mAdvertisementInfos.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Declared final so the click listener below can capture this page's ad.
        final AdvertisementInfo advertisementInfo = mAdvertisementInfos.get(position);
        ImageView imageView = new ImageView(mContext);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoaderUtils.loadImage(mContext, advertisementInfo.getPhotoURL(), imageView, R.drawable.bg_holder);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 广告详情页按 id 加载，name 作为标题
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("name", advertisementInfo.getName());
                intent.putExtra("id", advertisementInfo.getId());
                mContext.startActivity(intent);
            }
        });
        container.addView(imageView);
        // The returned view is the key that isViewFromObject and destroyItem receive for this
        // position.
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the view here keeps only the pages the ViewPager holds in the container; a page
        // that is scrolled back into view is built again by instantiateItem.
        container.removeView((View) object);
    }
}
