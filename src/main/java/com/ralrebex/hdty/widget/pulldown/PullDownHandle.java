package com.ralrebex.hdty.widget.pulldown;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.util.DensityUtil;

/**
 * Pull to refresh. PullDownRelativeLayout reports the drag; this shows the pull view with its hint,
 * tells the delegate the height pulled, and on release past the threshold starts the refresh, which
 * the owner ends with pullAuto(false).
 */
public class PullDownHandle {

    public interface IPullDownDelegrate {
        /** May a pull start now (the list is at its top)? */
        boolean isMoveable();

        void onRefresh();

        void onRefreshCancle();

        /** The height pulled, in px; 0 when closed. */
        void onChanging(int heightPx);
    }

    private static final int STATE_CLOSED = 0;
    private static final int STATE_PULLING = 1;
    private static final int STATE_REFRESHING = 2;

    private IPullDownDelegrate mDelegate;
    private RelativeLayout mPullView;
    private TextView mInstruction;
    private ImageView mArrow;
    private Activity mActivity;
    private int mState = STATE_CLOSED;
    private int mThreshold;

    public PullDownHandle(IPullDownDelegrate delegate, RelativeLayout pullView, Activity activity) {
        mDelegate = delegate;
        mPullView = pullView;
        mActivity = activity;
        mInstruction = (TextView) pullView.findViewById(R.id.textview_pulldown_instruction);
        mArrow = (ImageView) pullView.findViewById(R.id.imageview_pulldown_arrow);
        mThreshold = DensityUtil.dp2px(activity, 60);
        mPullView.setVisibility(View.GONE);
    }

    public IPullDownDelegrate getDelegate() {
        return mDelegate;
    }

    /** True while a pull or a refresh is shown. */
    public boolean isShowing() {
        return mState != STATE_CLOSED;
    }

    public boolean isRefreshing() {
        return mState == STATE_REFRESHING;
    }

    /** The finger has pulled heightPx down. */
    public void onPull(int heightPx) {
        if (mState == STATE_REFRESHING) {
            return;
        }
        mState = STATE_PULLING;
        mPullView.setVisibility(View.VISIBLE);
        boolean past = heightPx >= mThreshold;
        mInstruction.setText(past ? R.string.release_refresh : R.string.pulldown_refresh);
        mArrow.setRotation(past ? 180 : 0);
        mDelegate.onChanging(Math.max(heightPx, 0));
    }

    /** The finger is lifted at heightPx. */
    public void onRelease(int heightPx) {
        if (mState != STATE_PULLING) {
            return;
        }
        if (heightPx >= mThreshold) {
            pullAuto(true);
        } else {
            close();
            mDelegate.onRefreshCancle();
        }
    }

    /** true: shows the refresh and starts it; false: ends the refresh and closes. */
    public void pullAuto(boolean refresh) {
        if (refresh) {
            mState = STATE_REFRESHING;
            mPullView.setVisibility(View.VISIBLE);
            mInstruction.setText(R.string.refreshing);
            mArrow.setVisibility(View.INVISIBLE);
            mDelegate.onChanging(mThreshold);
            mDelegate.onRefresh();
        } else {
            close();
        }
    }

    private void close() {
        mState = STATE_CLOSED;
        mArrow.setVisibility(View.VISIBLE);
        mArrow.setRotation(0);
        mPullView.setVisibility(View.GONE);
        mDelegate.onChanging(0);
    }
}
