/*
 * Extends RelativeLayout with an optional bottom edge taken from XML attributes: an image resource
 * placed as a full-width child aligned to the bottom, a colored line painted in onDraw, or both.
 * The attributes are read once during construction, and the one-argument constructor reads none,
 * so a layout built that way shows neither.
 */
package com.ralrebex.hdty.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.util.DensityUtil;

public class BottomLineRelativeLayout extends RelativeLayout {
	/**
	 * Drawable resource used as the background of the bottom child view; 0 means no child is
	 * added.
	 */
	private int mResID;
	/**
	 * Holds the color resource id while attributes are parsed, then the resolved color value;
	 * onDraw paints only while it is nonzero, so a fully transparent color also turns the line
	 * off.
	 */
	private int mColorID;
	private int mColorHeight;
	private Paint mPaint;
	
	public BottomLineRelativeLayout(Context context) {
		super(context);
	}
	
	public BottomLineRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		addBottomDrawable(context, attrs);
	}
	
	public BottomLineRelativeLayout(Context context,AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		addBottomDrawable(context, attrs);
	}
	
	private void addBottomDrawable(Context context, AttributeSet attrs){
		TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.rl_bottom_attr);
		if(attr != null && attr.length() > 0){
			// Attributes are read by index in the styleable's order: image, color, height.
			mResID = attr.getResourceId(0, 0);
			mColorID = attr.getResourceId(1, 0);
			// Height is read as an int with a default of 1 and then converted with
			// DensityUtil.dp2px before use as the stroke width.
			mColorHeight = attr.getInt(2, 1);
			if(mColorID != 0){
				mColorID = context.getResources().getColor(mColorID);
				// A layout without a background skips onDraw unless it is told that it draws.
				setWillNotDraw(false);
			}
			mColorHeight = DensityUtil.dp2px(context, mColorHeight);
			if(mResID != 0){
				ImageView line = new ImageView(context);
				line.setBackgroundResource(mResID);
				LayoutParams rULp = new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				rULp.addRule(ALIGN_PARENT_BOTTOM);
				line.setLayoutParams(rULp);
				addView(line);
			}
		}
		attr.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(mColorID != 0){
			// The Paint is built on the first draw and kept, so the color and width are fixed from
			// then on.
			if(mPaint == null){
				mPaint = new Paint();
				mPaint.setColor(mColorID);
				mPaint.setStrokeWidth(mColorHeight);
				mPaint.setStyle(Paint.Style.FILL);
			}
			// getHeight() - 1 is the last pixel row of the view, and the stroke width spreads the
			// line around it.
			int offset = getHeight() - 1;
			canvas.drawLine(0, offset, getWidth(), offset, mPaint);
		}
	}
	
}
