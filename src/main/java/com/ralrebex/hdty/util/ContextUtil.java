/*
 * Static helpers that read display metrics and resource sizes, build background and placeholder
 * drawables, count text lines and keep a start counter through PreferenceUtil. None of them holds
 * state of its own.
 */
package com.ralrebex.hdty.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

/** Screen sizes, backgrounds and text measures. */
public class ContextUtil {
	public static int getDisplayWidth(Activity activity) {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getDrawableWidth(Context context, int resId) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// Bounds-only decoding reads the size without allocating pixels. For a resource that isn't
		// a bitmap, such as XML, outWidth stays non-positive and the drawable's intrinsic width is
		// used instead.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resId, o);
		if (o.outWidth > 0) {
			return o.outWidth;
		}
		return context.getResources().getDrawable(resId).getIntrinsicWidth();
	}

	/** The bitmap tiled over the whole background. */
	public static Drawable getRepeatBg(Context context, Bitmap bitmap) {
		BitmapDrawable d = new BitmapDrawable(context.getResources(), bitmap);
		d.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		return d;
	}

	/** Lines the text takes in the TextView's paint at widthPx. */
	public static int getTextLineNum(String text, int widthPx, TextView view) {
		if (text == null || widthPx <= 0) return 0;
		return new StaticLayout(text, view.getPaint(), widthPx, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false)
				.getLineCount();
	}

	/** A placeholder behind the image: the colour with the icon centred, shown until the image loads. */
	public static void addBackForImageView(ImageView view, int color, int resId) {
		BitmapDrawable icon = new BitmapDrawable(view.getResources(),
				BitmapFactory.decodeResource(view.getResources(), resId));
		icon.setGravity(Gravity.CENTER);
		// Clearing the image lets the background layers show: the colour is drawn first and the
		// centred icon over it.
		view.setImageDrawable(null);
		view.setBackgroundDrawable(new LayerDrawable(new Drawable[] { new ColorDrawable(color), icon }));
	}

	/** Counts the app's starts (pref "start_count"). */
	public static void setStartCountRecord(Context context) {
		PreferenceUtil prefs = PreferenceUtil.getInstance(context);
		int count = 0;
		try {
			// The count is stored as text. A missing value reads as "0" and an unparseable one
			// falls back to 0, so "4" becomes "5" and "x" becomes "1".
			count = Integer.parseInt(prefs.getString("start_count", "0"));
		} catch (NumberFormatException e) {
		}
		prefs.putString("start_count", String.valueOf(count + 1));
	}
}
