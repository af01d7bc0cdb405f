package com.ralrebex.hdty.widget;

import android.app.Activity;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.ralrebex.hdty.util.DensityUtil;

/**
 * A tag of the information stream: its text on a coloured band, at most a column wide. A tag made
 * with isStatic false is the new one that flips open (start()) after DownAnimationLinearLayout has
 * made room for it.
 */
public class Rotate2Trianlge extends TextView {

    private static final int FLIP_DURATION = 400;

    private int mWidth;
    private int mHeight;
    private boolean mAnimation;

    public Rotate2Trianlge(Activity activity, String text, int textSize, int drawableRes, int color, int interval,
            boolean isStatic, int columnWidth) {
        super(activity);
        mAnimation = !isStatic;
        setText(text);
        setTextSize(textSize);
        setTextColor(color);
        setBackgroundResource(drawableRes);
        setGravity(Gravity.CENTER_VERTICAL);
        setSingleLine(true);
        int padding = DensityUtil.dp2px(activity, 8);
        setPadding(padding, padding / 2, padding, padding / 2);

        Paint paint = getPaint();
        int textWidth = (int) Math.ceil(paint.measureText(text == null ? "" : text));
        mWidth = Math.min(textWidth + padding * 2, columnWidth > 0 ? columnWidth : Integer.MAX_VALUE);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        mHeight = fm.bottom - fm.top + padding;
        setWidth(mWidth);
        setHeight(mHeight);
        // interval is the gap below the tag, towards the next one in the column.
        android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(mWidth, mHeight);
        lp.bottomMargin = interval;
        setLayoutParams(lp);
    }

    public int w() {
        return mWidth;
    }

    public int h() {
        return mHeight;
    }

    public boolean isAnimation() {
        return mAnimation;
    }

    /** Flips the tag open from its top edge. */
    public void start() {
        setVisibility(View.VISIBLE);
        ScaleAnimation flip = new ScaleAnimation(1f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);
        flip.setDuration(FLIP_DURATION);
        startAnimation(flip);
    }
}
