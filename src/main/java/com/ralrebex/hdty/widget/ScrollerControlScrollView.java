package com.ralrebex.hdty.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports each scroll position while it moves, and the position where it comes
 * to rest once it has not moved for a short while.
 */
public class ScrollerControlScrollView extends ScrollView {

	private static final long STOP_DELAY = 100;
	private OnScrollerListener onScrollerListener;

	public interface OnScrollerListener {
		void scroll(int y);

		void stopScroll(int y);
	}

	private final Runnable stopCheck = new Runnable() {
		@Override
		public void run() {
			if (onScrollerListener != null) {
				onScrollerListener.stopScroll(getScrollY());
			}
		}
	};

	public ScrollerControlScrollView(Context context) {
		super(context);
	}

	public ScrollerControlScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollerListener(OnScrollerListener listener) {
		onScrollerListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollerListener != null) {
			onScrollerListener.scroll(t);
			removeCallbacks(stopCheck);
			postDelayed(stopCheck, STOP_DELAY);
		}
	}
}
