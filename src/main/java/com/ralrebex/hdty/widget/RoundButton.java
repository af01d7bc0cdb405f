package com.ralrebex.hdty.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ralrebex.hdty.util.DensityUtil;

/**
 * A row of the profile form: a RelativeLayout with rounded corners that is clickable and shows a
 * darker fill while pressed. An XML background replaces the drawn one.
 */
public class RoundButton extends RelativeLayout {
	private static final int NORMAL_COLOR = 0xFFFFFFFF;
	private static final int PRESSED_COLOR = 0xFFDDDDDD;
	private static final int BORDER_COLOR = 0xFFCCCCCC;

	public RoundButton(Context context) {
		this(context, null);
	}

	public RoundButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		if (getBackground() == null) {
			StateListDrawable states = new StateListDrawable();
			states.addState(new int[] { android.R.attr.state_pressed }, rounded(context, PRESSED_COLOR));
			states.addState(new int[] {}, rounded(context, NORMAL_COLOR));
			setBackgroundDrawable(states);
		}
	}

	private static GradientDrawable rounded(Context context, int color) {
		GradientDrawable d = new GradientDrawable();
		d.setColor(color);
		d.setCornerRadius(DensityUtil.dp2px(context, 6));
		d.setStroke(1, BORDER_COLOR);
		return d;
	}
}
