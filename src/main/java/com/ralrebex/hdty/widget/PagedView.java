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
 * Shows the pages of a {@link PagedAdapter} side by side, one screen wide each; a horizontal swipe
 * moves to the next or previous page, and the listener hears of every page change.
 */
public class PagedView extends ViewGroup {

    public interface OnPagedViewChangeListener {
        void onStopTracking(PagedView pagedView);

        void onStartTracking(PagedView pagedView);

        void onPageChanged(PagedView pagedView, int previousPage, int newPage);
    }

    private static final int SNAP_VELOCITY = 500;

    private PagedAdapter adapter;
    private OnPagedViewChangeListener listener;
    private int currentPage;
    private boolean enable = true;

    private final Scroller scroller;
    private final int touchSlop;
    private VelocityTracker velocityTracker;
    private float downX;
    private float lastX;
    private boolean dragging;

    private final DataSetObserver observer = new DataSetObserver() {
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
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagedAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        currentPage = 0;
        scrollTo(0, 0);
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fillPages();
    }

    public PagedAdapter getAdapter() {
        return adapter;
    }

    public void setOnPageChangeListener(OnPagedViewChangeListener listener) {
        this.listener = listener;
    }

    /** false stops the pages from following the finger. */
    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageCount() {
        return getChildCount();
    }

    /** Shows page, at once. */
    public void scrollToPage(int page) {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        setPage(clamp(page));
        scrollTo(currentPage * getWidth(), 0);
    }

    public void smoothScrollToPage(int page) {
        int target = clamp(page);
        setPage(target);
        int dx = target * getWidth() - getScrollX();
        scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx) * 2, 400));
        invalidate();
    }

    private int clamp(int page) {
        int count = getChildCount();
        if (page >= count) {
            page = count - 1;
        }
        return page < 0 ? 0 : page;
    }

    private void setPage(int page) {
        int old = currentPage;
        currentPage = page;
        if (old != page && listener != null) {
            listener.onPageChanged(this, old, page);
        }
    }

    private void fillPages() {
        removeAllViews();
        if (adapter != null) {
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                View page = adapter.getView(i, null, this);
                if (page.getParent() instanceof ViewGroup) {
                    ((ViewGroup) page.getParent()).removeView(page);
                }
                addView(page);
            }
        }
        currentPage = clamp(currentPage);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeight = heightMode == MeasureSpec.EXACTLY ? heightMeasureSpec
                : MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec),
                        heightMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidth, childHeight);
            height = Math.max(height, child.getMeasuredHeight());
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
        }
        if (scroller.isFinished() && !dragging) {
            scrollTo(currentPage * width, 0);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enable || getChildCount() < 2) {
            return false;
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = lastX = ev.getX();
            dragging = !scroller.isFinished();
            break;
        case MotionEvent.ACTION_MOVE:
            if (Math.abs(ev.getX() - downX) > touchSlop) {
                startDrag(ev.getX());
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            dragging = false;
            break;
        }
        return dragging;
    }

    private void startDrag(float x) {
        if (!dragging) {
            dragging = true;
            lastX = x;
            if (listener != null) {
                listener.onStartTracking(this);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enable || getChildCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        float x = ev.getX();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            downX = lastX = x;
            break;
        case MotionEvent.ACTION_MOVE:
            if (!dragging && Math.abs(x - downX) > touchSlop) {
                startDrag(x);
            }
            if (dragging) {
                int dx = (int) (lastX - x);
                int max = (getChildCount() - 1) * getWidth();
                int to = Math.max(0, Math.min(max, getScrollX() + dx));
                scrollTo(to, 0);
                lastX = x;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (dragging) {
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                int page = currentPage;
                int width = Math.max(getWidth(), 1);
                if (velocity > SNAP_VELOCITY) {
                    page = currentPage - 1;
                } else if (velocity < -SNAP_VELOCITY) {
                    page = currentPage + 1;
                } else {
                    page = (getScrollX() + width / 2) / width;
                }
                dragging = false;
                smoothScrollToPage(page);
                if (listener != null) {
                    listener.onStopTracking(this);
                }
            }
            velocityTracker.recycle();
            velocityTracker = null;
            break;
        }
        return true;
    }
}
