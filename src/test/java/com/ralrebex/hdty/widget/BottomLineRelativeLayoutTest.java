package com.ralrebex.hdty.widget;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.util.AttributeSet;

import com.ralrebex.hdty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The line that BottomLineRelativeLayout draws along its bottom edge. */
@RunWith(RobolectricTestRunner.class)
public class BottomLineRelativeLayoutTest {

	@Test
	public void aLineColorWithoutABackgroundStillDraws() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.bottom_color, "@color/action_selected").build();
		// A layout that skips drawing never reaches onDraw, where the line is drawn.
		assertFalse(new BottomLineRelativeLayout(activity, attrs).willNotDraw());
	}
}
