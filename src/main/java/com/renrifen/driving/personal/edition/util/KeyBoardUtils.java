/*
 * Hides the soft keyboard by using the window token of the given input field. A null field returns
 * without doing anything.
 */
package com.renrifen.driving.personal.edition.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 关闭某个输入框弹出的软键盘。
 * 与 KeyboardUtil.closeInputMethod(Activity) 不同，这里用输入框自己的窗口，
 * 所以输入框在 Dialog 里时也能关闭。
 */
public class KeyBoardUtils {

	public static void closeKeyboard(EditText editText, Context context) {
		if (editText == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// When the field is not attached to a window, its token is null and the call hides
			// nothing.
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

}
