/*
 * Shows comment images full screen, one per page of a ViewPager, from the URL list passed in the
 * commentImgList extra. The inner adapter builds each page on demand, and tapping any image closes
 * the screen.
 */
package com.renrifen.driving.personal.edition.activity;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bm.library.PhotoView;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.util.ImageLoaderUtils;

import java.util.List;

public class JudgeActionPicActivity extends BaseActivity {
    private List<String> mJudgePhotoInfos;
    private ViewPager mViewPager;
    @Override
    public int activityLayoutRes() {
        return R.layout.activity_judge_pic;
    }

    @Override
    public void initWeight() {
        // The extra must be present, because getCount reads the size of this list.
        mJudgePhotoInfos = getIntent().getStringArrayListExtra("commentImgList");
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setAdapter(new SamplePagerAdapter(this));
        mViewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }


    /**
     * Builds one zoomable page per URL. The inflated page view is itself the key object that
     * ViewPager tracks, which is why isViewFromObject compares identity and destroyItem removes
     * that same view.
     */
    class SamplePagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;

        public SamplePagerAdapter(Context context){
            layoutInflater=LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mJudgePhotoInfos.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // The view is inflated without a parent and added to the container below, because
            // PagerAdapter expects instantiateItem to attach the page itself.
            View view = layoutInflater.inflate(R.layout.item_gesture_image, null);
            PhotoView photoView = (PhotoView) view.findViewById(R.id.img);
            // enable turns on PhotoView's zoom gestures for this page.
            photoView.enable();
            // The placeholder drawable is passed for display while the URL loads or if it fails to
            // load.
            ImageLoaderUtils.loadImage(JudgeActionPicActivity.this,mJudgePhotoInfos.get(position), photoView, R.drawable.bg_holder);
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("JudgeActionPicActivity","JudgeActionPicActivity");
                    JudgeActionPicActivity.this.finish();
                }
            });
            container.addView(view);
            return view;
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
