package com.ralrebex.hdty.util;

import android.util.TypedValue;
import android.widget.TextView;

/** Shrinks a text until it fits on one line of the given width. */
public class TextSizeUtil {
	private static final float MIN_PX = 8f;

	public void setTextFitSize(TextView view, String text, int widthPx) {
		view.setText(text);
		if (text == null || widthPx <= 0) return;
		float size = view.getTextSize();
		int room = widthPx - view.getPaddingLeft() - view.getPaddingRight();
		while (size > MIN_PX && view.getPaint().measureText(text) > room) {
			size -= 1f;
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}
}
