/*
 * Places adapter pages side by side, each the size of the view, and shows one by scrolling the
 * container to page times width. Adapter changes rebuild every page through the data-set observer.
 * A touch is taken over once its horizontal move passes the touch slop, dragged between the first
 * and last page, and on release settled by the Scroller onto the nearest page or the one a fling
 * points to. mCurrentPage changes as soon as a scroll starts, before the animation ends, and the
 * listener hears each change.
 */
package com.ralrebex.hdty.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.ralrebex.hdty.adapter.PagedAdapter;

/**
 * Horizontal pager: one full-size page per adapter item, swiped or flung one page at a time.
 */
public class PagedView extends ViewGroup {

	public interface OnPagedViewChangeListener {
		void onPageChanged(PagedView pagedView, int previousPage, int newPage);

		void onStartTracking(PagedView pagedView);

		void onStopTracking(PagedView pagedView);
	}

	/**
	 * Release speed in pixels per second above which a fling moves one page in its direction
	 * instead of to the nearest page.
	 */
	private static final int SNAP_VELOCITY = 500;

	private PagedAdapter mAdapter;
	private OnPagedViewChangeListener mListener;
	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop;
	private int mCurrentPage;
	private float mDownX;
	private float mLastX;
	private boolean mDragging;
	private boolean mEnable = true;

	/**
	 * Any data change recreates every page from the adapter.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillPages();
		}

		@Override
		public void onInvalidated() {
			fillPages();
		}
	};

	public PagedView(Context context) {
		this(context, null);
	}

	public PagedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(PagedAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// A new adapter always starts at the first page.
		mCurrentPage = 0;
		fillPages();
	}

	public PagedAdapter getAdapter() {
		return mAdapter;
	}

	public void setOnPageChangeListener(OnPagedViewChangeListener listener) {
		mListener = listener;
	}

	/** false keeps the pages from being swiped (e.g. while a menu covers them). */
	public void setEnable(boolean enable) {
		mEnable = enable;
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	public int getPageCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	/** Shows page at once (no animation) and reports the change. */
	public void scrollToPage(int page) {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		page = clamp(page);
		scrollTo(page * getWidth(), 0);
		setCurrentPage(page);
	}

	public void smoothScrollToPage(int page) {
		page = clamp(page);
		int dx = page * getWidth() - getScrollX();
		// Lasts 2 ms per pixel, capped at 500 ms: a 100-pixel settle takes 200 ms, a full
		// 1080-pixel page 500 ms.
		mScroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx) * 2, 500));
		setCurrentPage(page);
		invalidate();
	}

	private int clamp(int page) {
		// With no pages this gives max(0, -1) = 0.
		return Math.max(0, Math.min(page, getPageCount() - 1));
	}

	private void setCurrentPage(int page) {
		int previous = mCurrentPage;
		// Never negative, so an empty pager stays on page 0.
		mCurrentPage = Math.max(page, 0);
		if (previous != mCurrentPage && mListener != null) {
			mListener.onPageChanged(this, previous, mCurrentPage);
		}
	}

	private void fillPages() {
		removeAllViewsInLayout();
		int count = getPageCount();
		for (int i = 0; i < count; i++) {
			// Pages are asked for with no view to reuse, and a page still attached elsewhere is
			// detached first, since a view can have only one parent.
			View page = mAdapter.getView(i, null, this);
			if (page.getParent() instanceof ViewGroup) {
				((ViewGroup) page.getParent()).removeView(page);
			}
			addViewInLayout(page, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
		}
		// When the adapter shrinks below the current page, the last remaining page becomes
		// current.
		if (mCurrentPage >= count) {
			mCurrentPage = Math.max(count - 1, 0);
		}
		scrollTo(mCurrentPage * getWidth(), 0);
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidth, childHeight);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// Page i sits at x = i times width, so page 2 of a 720-wide pager spans 1440 to 2160.
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		// After a size change the scroll is realigned to the new width, but not while an animation
		// runs.
		if (changed && mScroller.isFinished()) {
			scrollTo(mCurrentPage * width, 0);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// Redraws again and again until the Scroller reports the animation finished.
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mEnable) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			// A touch that lands during an animation is taken at once, so a moving page can be
			// caught.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				startDrag(ev.getX());
			}
			break;
		default:
			break;
		}
		return mDragging;
	}

	private void startDrag(float x) {
		if (!mDragging) {
			mDragging = true;
			mLastX = x;
			if (mListener != null) {
				mListener.onStartTracking(this);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mEnable || getPageCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			break;
		case MotionEvent.ACTION_MOVE: {
			float x = ev.getX();
			if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
				startDrag(x);
			}
			if (mDragging) {
				int max = (getPageCount() - 1) * getWidth();
				// A finger moving left lowers x and scrolls toward later pages; the clamp keeps
				// the scroll between the first and last page.
				int target = (int) (getScrollX() + mLastX - x);
				scrollTo(Math.max(0, Math.min(target, max)), 0);
				mLastX = x;
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocity = mVelocityTracker.getXVelocity();
			int width = Math.max(getWidth(), 1);
			// Nearest page by rounding: scrollX 1000 at width 720 gives (1000 + 360) / 720 = 1.
			int page = (getScrollX() + width / 2) / width;
			// A positive velocity is a rightward fling, which goes back a page; a fling overrides
			// the rounding but moves only one page from the current one.
			if (velocity > SNAP_VELOCITY && mCurrentPage > 0) {
				page = mCurrentPage - 1;
			} else if (velocity < -SNAP_VELOCITY && mCurrentPage < getPageCount() - 1) {
				page = mCurrentPage + 1;
			}
			smoothScrollToPage(page);
			if (mDragging && mListener != null) {
				mListener.onStopTracking(this);
			}
			mDragging = false;
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		default:
			break;
		}
		// Every event is consumed once the pager has pages and is enabled.
		return true;
	}
}
