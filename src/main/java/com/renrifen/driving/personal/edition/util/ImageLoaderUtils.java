/*
 * Loads images with Universal Image Loader and builds ViewPager pages with their indicator dots.
 * loadImage falls back to a default drawable, and loadViewPage uses it for URL items.
 * setPointLayout redraws the dots so that the one matching the pager's current item is
 * highlighted.
 */
package com.renrifen.driving.personal.edition.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.renrifen.driving.personal.edition.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片加载工具类
 */
public class ImageLoaderUtils {

	/**
	 * @description loadImage() 加载网络图片
	 * @param context 图片的上下文
	 * @param picUrl 图片网络地址
	 * @param imgView 显示图片的imageview
	 * @param defaultdrawable 默认没有图片可显示的时候显示的资源文件图片
	 */
	public static void loadImage(Context context, String picUrl, ImageView imgView, final int defaultdrawable) {
		try {
			// The default drawable is shown while loading, for an empty URI and on failure, and
			// results are cached in memory and on disk.
			DisplayImageOptions disoptions = new DisplayImageOptions.Builder().cacheInMemory().showStubImage(defaultdrawable)
					.showImageForEmptyUri(defaultdrawable).showImageOnFail(defaultdrawable).cacheOnDisc().build();
			// An empty URL or the literal text "null" skips the loader and sets the default
			// drawable directly.
			if(TextUtils.isEmpty(picUrl) || picUrl.equals("null")){
				imgView.setImageResource(defaultdrawable);
			}else{
				ImageLoadingListener loadListener=new ImageCacheListener();
				ImageLoader.getInstance().displayImage(picUrl, imgView, disoptions,loadListener);
			}
		} catch (Exception e) {
			// Any exception while building options or starting the load is printed and not
			// rethrown.
			e.printStackTrace();
		}

	}
	
	/**
	 * @description loadViewPage() 对ViewPager加载进行处理
	 * @param ctx 
	 * @param VpParent 父视图
	 * @param imgsList 地址的list
	 */
	public static List<View> loadViewPage(Context ctx, ViewPager VpParent, List<? extends Object> imgsList) {
		ImageView[] imageViews=new ImageView[imgsList.size()];
		List<View> mViewList=new ArrayList<View>();
		for(int i=0;i<imageViews.length;i++){
			ImageView iv = new ImageView(ctx);
			iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT));
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageViews[i]=iv;
		}
		// Clears the pager before any URL pages are added, so repeated calls do not stack old
		// views.
		VpParent.removeAllViews();
		for(int i=0;i<imgsList.size();i++){
			Object obj = imgsList.get(i);
			// Integer items are used as background resource IDs and are returned in the list, but
			// they are not added to the pager here.
			if(imgsList.get(i) instanceof Integer){
				imageViews[i].setBackgroundResource((Integer)obj);
				mViewList.add(imageViews[i]);
			}else if(obj instanceof String){
				VpParent.addView(imageViews[i]);
				// Passing 0 as the default means no fallback drawable resource is set for these
				// pages.
				loadImage(ctx, (String)obj, imageViews[i], 0);
				mViewList.add(imageViews[i]);
			}
		}
		return mViewList;
	}
	
	/**
	 * @description setPointLayout()
	 * @param ctx 上下文
	 * @param viewPager the pager
	 * @param pointsLayout 小圆点的父视图
	 * @param curentSize 小圆点的数量
	 */
	public static void setPointLayout(Context ctx,ViewPager viewPager,LinearLayout pointsLayout, int curentSize) {
		pointsLayout.removeAllViews();
		int width=viewPager.getRight();
		int unselectedImg=R.drawable.main_point_black;
		int selectedImg=R.drawable.main_point_yello;
		for (int i = 0; i < curentSize; i++) {
			ImageView iv = new ImageView(ctx);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
					android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(2, 2, 2, 2);
			// The current item is reduced modulo the dot count, so a pager at item 7 with 3 dots
			// highlights dot 1. With zero dots the loop never runs, so no division happens.
			if(i==viewPager.getCurrentItem()%curentSize){
				iv.setImageResource(selectedImg);
			}else{
				iv.setImageResource(unselectedImg);
			}
			pointsLayout.addView(iv,params);
		}
	}

}
