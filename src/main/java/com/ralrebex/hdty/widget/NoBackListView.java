package com.ralrebex.hdty.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that draws nothing of its own behind the rows: transparent cache colour, no
 * selector, so the screen's background shows through while scrolling.
 */
public class NoBackListView extends ListView {

	public NoBackListView(Context context) {
		super(context);
		init();
	}

	public NoBackListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NoBackListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setCacheColorHint(Color.TRANSPARENT);
		setSelector(new ColorDrawable(Color.TRANSPARENT));
		setBackgroundColor(Color.TRANSPARENT);
	}
}
