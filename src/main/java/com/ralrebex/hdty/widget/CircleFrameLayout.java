package com.ralrebex.hdty.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame that draws a round halo of a given radius, centred behind its children. The radius
 * follows the microphone volume; setRadius only stores it (it is called from the recorder's
 * thread), and the caller redraws with postInvalidate.
 */
public class CircleFrameLayout extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private volatile float radius;

    public CircleFrameLayout(Context context) {
        this(context, null);
    }

    public CircleFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.argb(0x66, 0x42, 0xBD, 0xFF));
        paint.setStyle(Paint.Style.FILL);
        setWillNotDraw(false);
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public float getRadius() {
        return radius;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (radius > 0) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        }
        super.dispatchDraw(canvas);
    }
}
