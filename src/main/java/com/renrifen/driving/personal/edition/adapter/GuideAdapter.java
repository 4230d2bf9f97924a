/*
 * Shows a list of drawable resource IDs as swipeable guide pages, one full image per page. Each
 * page is inflated on demand, added to the pager's container, and removed again when the pager
 * discards it. Tapping the image on the last page stores that the guide has been seen, along with
 * the current version code. It then opens the main screen and closes the hosting screen, so the
 * context passed in must be an Activity.
 */
package com.renrifen.driving.personal.edition.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.activity.MainActivity;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.util.SharedPreferencesUtil;

import java.util.List;

public class GuideAdapter extends PagerAdapter {
    private Context context;
    private LayoutInflater inflater;

    private List<Integer> mGuideResIds;

    public GuideAdapter(Context context, List<Integer> guideResIds) {
        super();
        this.mGuideResIds = guideResIds;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mGuideResIds.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated page view itself as the key object, so a page
        // matches its key only by identity.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = inflater.inflate(R.layout.item_guide_pic, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.img);
        // Only the last page gets a click listener; taps on earlier pages do nothing.
        if (position == mGuideResIds.size() - 1) {
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The preferences are written first; then the main screen starts and the guide
                    // screen finishes, which removes it from the back stack.
                    SharedPreferencesUtil.setBooleanPreferences(context, "isFirst", false);
                    SharedPreferencesUtil.setIntPreferences(context, "versionCode", BaseApplication.mVersionCode);
                    Intent intent = new Intent(context,MainActivity.class);
                    context.startActivity(intent);
                    ((Activity) context).finish();

                }
            });
        }
        imageView.setImageResource(mGuideResIds.get(position));
        container.addView(view);
        return view;
    }



    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        View view = (View) object;
        container.removeView(view);

    }
}
