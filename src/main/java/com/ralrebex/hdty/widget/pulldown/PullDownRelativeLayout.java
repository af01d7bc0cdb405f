/*
 * Takes a downward drag away from its children and passes half the finger's travel to a
 * PullDownHandle as the pull height. onInterceptTouchEvent only watches DOWN and MOVE until a drag
 * qualifies, then claims the gesture; from there onTouchEvent reports each MOVE through onPull and
 * ends it with onRelease on UP or CANCEL. With no handle set, both methods leave touches to
 * RelativeLayout.
 */
package com.ralrebex.hdty.widget.pulldown;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * Takes a downward drag from its children when the handle's delegate allows a pull, and reports the
 * distance (half the finger's travel) to the handle.
 */
public class PullDownRelativeLayout extends RelativeLayout {

    private PullDownHandle mHandle;
    private float mDownY;
    private float mDownX;
    /**
     * Set once a gesture is claimed and read by both touch methods; cleared on each DOWN and on
     * release.
     */
    private boolean mPulling;
    private int mTouchSlop;

    public PullDownRelativeLayout(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public PullDownRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPullDownHandle(PullDownHandle handle) {
        mHandle = handle;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mHandle == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mDownY = ev.getY();
            mPulling = false;
            break;
        case MotionEvent.ACTION_MOVE:
            float dy = ev.getY() - mDownY;
            float dx = Math.abs(ev.getX() - mDownX);
            // dy is signed, so an upward drag never starts a pull; with a slop of 16, dy 20 and dx
            // 10 claims the gesture, while dx 25 does not.
            if (!mPulling && dy > mTouchSlop && dy > dx && !mHandle.isRefreshing()
                    && mHandle.getDelegate().isMoveable()) {
                mPulling = true;
            }
            break;
        }
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mHandle == null || !mPulling) {
            return super.onTouchEvent(ev);
        }
        // Halving makes the pull lag the finger: a 240 px drag reports a height of 120.
        int height = (int) ((ev.getY() - mDownY) / 2);
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            mHandle.onPull(height);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mPulling = false;
            mHandle.onRelease(height);
            break;
        }
        return true;
    }
}
