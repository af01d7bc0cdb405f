/*
 * Converts between dp and px with the display density.
 */
package com.ralrebex.hdty.util;

import android.content.Context;

/** dp/px conversions by the screen density. */
public class DensityUtil {
	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
		// 0.5, so 5px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dp(Context context, float px) {
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getDPI(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}
}
