/*
 * Shows a cancellable spinning KProgressHUD and returns it, so the caller can dismiss it.
 */
package com.renrifen.driving.personal.edition.util;

import android.content.Context;

import com.kaopiz.kprogresshud.KProgressHUD;

/**
 * 加载动画的自定义工具类
 */

public class KProgressUtil {
	
	/**
	 * @param context
	 * @param msg 要显示的信息
	 * @return
	 */
	public static KProgressHUD showLoadingDialog(Context context, String msg){
		 String showMsg="";
	  	 // A null or empty message falls back to the default label.
	  	 if(msg==null || msg.equals("")){
	   	 	showMsg="加载数据";
	   	 }else{
	   	 	showMsg=msg;
	   	 }
		 KProgressHUD hub=null;
		 hub= KProgressHUD.create(context)
		 	.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
		 	.setSize(150,110)
		 	.setLabel(showMsg)
		 	.setCancellable(true)
		 	.show();
		 	return hub;
	}

}
