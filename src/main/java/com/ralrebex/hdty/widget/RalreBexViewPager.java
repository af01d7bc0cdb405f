/*
 * Extends ViewPager to watch intercepted touches and raise the public mIsableToDrag flag once the
 * tracked pointer has moved more than 5 px horizontally and further horizontally than vertically.
 * It always returns the base class's interception result, so paging itself behaves as in
 * ViewPager.
 */
package com.ralrebex.hdty.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.ralrebex.hdty.debug.Console;

public class RalreBexViewPager extends ViewPager {

    private static final String TAG = RalreBexViewPager.class.getName();
    /**
     * Public so outside code can read it; this class only ever sets it to true.
     */
    public boolean mIsableToDrag = false;
    private int mActivePointerId = INVALID_POINTER;
    private float mInitialMotionX;
    private float mInitialMotionY;
    private float mLastMotionX;
    private float mLastMotionY;
    private static final int INVALID_POINTER = -1;

    private int mTouchSlop;

    public RalreBexViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        ViewConfiguration.get(context);
        // Fixed drag threshold of 5 pixels used by the horizontal test.
        mTouchSlop = 5;
        Console.d(TAG, "mTouchSlop = " + mTouchSlop);
    }

    public RalreBexViewPager(Context context) {
        super(context);

        ViewConfiguration.get(context);
        mTouchSlop = 5;
        Console.d(TAG, "mTouchSlop = " + mTouchSlop);
    }

    /**
     * Marks a horizontal drag (past the touch slop) as the pager's own, so a pull-down does not
     * take it over; the flag is cleared when the pager settles.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mActivePointerId = ev.getPointerId(0);
            mInitialMotionX = mLastMotionX = ev.getX();
            mInitialMotionY = mLastMotionY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            // findPointerIndex returns -1 when the tracked pointer is no longer in the event, and
            // that move is skipped. With dx 12 and dy 4 the flag is set; with dx 4 it is not.
            int index = ev.findPointerIndex(mActivePointerId);
            if (index >= 0) {
                mLastMotionX = ev.getX(index);
                mLastMotionY = ev.getY(index);
                float dx = Math.abs(mLastMotionX - mInitialMotionX);
                float dy = Math.abs(mLastMotionY - mInitialMotionY);
                if (dx > mTouchSlop && dx > dy) {
                    mIsableToDrag = true;
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Forgets the pointer so moves that arrive before the next ACTION_DOWN fail the index
            // check.
            mActivePointerId = INVALID_POINTER;
            break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
