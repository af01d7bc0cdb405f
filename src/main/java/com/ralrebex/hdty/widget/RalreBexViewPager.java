package com.ralrebex.hdty.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewConfiguration;

import com.ralrebex.hdty.debug.Console;

/**
 * ViewPager subclass whose drag flag starts false.
 */
public class RalreBexViewPager extends ViewPager {

    private static final String TAG = RalreBexViewPager.class.getName();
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

        // The returned configuration is discarded, so the touch slop is a fixed 5 px on every
        // device rather than the platform value.
        ViewConfiguration.get(context);
        mTouchSlop = 5;
        Console.d(TAG, "mTouchSlop = " + mTouchSlop);
    }

    public RalreBexViewPager(Context context) {
        super(context);

        ViewConfiguration.get(context);
        mTouchSlop = 5;
        Console.d(TAG, "mTouchSlop = " + mTouchSlop);
    }
}
