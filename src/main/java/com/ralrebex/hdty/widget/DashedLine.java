/*
 * Draws one grey stroke, 2 pixels thick, of 8-pixel dashes with 6-pixel gaps, and rebuilds it from
 * the current size on every draw.
 */
package com.ralrebex.hdty.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/** A horizontal dashed line across the view's width, centred in its height. */
public class DashedLine extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();

	public DashedLine(Context context) {
		super(context);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xFF999999);
		paint.setStrokeWidth(2);
		paint.setPathEffect(new DashPathEffect(new float[] {8, 6}, 0));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float y = getHeight() / 2f;
		// The path is reused between draws, so it is cleared first; without the reset each draw
		// would add another segment.
		path.reset();
		path.moveTo(0, y);
		path.lineTo(getWidth(), y);
		canvas.drawPath(path, paint);
	}
}
