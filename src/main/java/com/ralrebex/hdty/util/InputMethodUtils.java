package com.ralrebex.hdty.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.ralrebex.hdty.widget.RalrebexToast;

/** The soft keyboard. */
public class InputMethodUtils {
	/** Brings the keyboard back (after the toast asks for input). */
	public static void showImm(RalrebexToast toast) {
		InputMethodManager imm = (InputMethodManager) toast.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
	}
}
