/*
 * Creates a centered 14sp TextView that fills a LinearLayout parent and shows a given message. It
 * starts GONE, so callers must make it visible themselves once a request returns no data.
 */
package com.renrifen.driving.personal.edition.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.util.TypedValue;

/**
 * 获取请求的数据为空时的视图
 */
public class EmptyViewUtil {
	
	public static TextView getEmptyView(Context context,String content){
		TextView emptyView=new TextView(context);
		emptyView.setLayoutParams(new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT,android.widget.LinearLayout.LayoutParams.MATCH_PARENT));
		emptyView.setText(content);
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
		emptyView.setVisibility(View.GONE);
		return emptyView;
	}

}
