/*
 * Hides the soft keyboard for the activity's currently focused view.
 */
package com.renrifen.driving.personal.edition.util;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 *	强制关闭软键盘的工具类
 */
public class KeyboardUtil {

	public static void closeInputMethod(Activity activity){
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Nothing is hidden when the input method is inactive, nothing has focus, or the view has
		// no window token.
		if(imm.isActive()){
			View view = activity.getCurrentFocus();
			if(view != null){
				IBinder binder = view.getWindowToken();
				if(binder != null){
					imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}			
		}
	}
	
}
