/*
 * Draws a circular badge: the view is clipped to a circle and, depending on state, shows two
 * filled waveform bands with an ear icon, a success icon or a failure icon, with a colored ring on
 * top. addPoint pushes a new value into a fixed window of recent samples and setState picks the
 * mode; onDraw reads both on each draw. Neither addPoint nor setState requests a redraw.
 */
package com.ralrebex.hdty.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ralrebex.hdty.R;
import com.ralrebex.hdty.debug.Console;

public class CurveFrameLayout extends FrameLayout {
	public static final String TAG = "CurveFrameLayout";
	/**
	 * Holds dotCount+1 = 8 samples, index 0 being the newest; each Point's y is used directly as a
	 * pixel y coordinate and its x is ignored when drawing.
	 */
	private Point[] pointArray;
	private int dotCount = 7;
	private Paint frontPaint;
	private Paint backPaint;
	private Paint outPaint;
	private Path backPath;
	private Path frontPath;
	private Path outPath;
	private PaintFlagsDrawFilter filter;
	/**
	 * Set once, on the first draw while still 0, to width/6, and not recomputed if the size
	 * changes. Width 600 gives 100, so the front curve's 8 points run from x 0 to 700 and the part
	 * past 600 falls outside the circular clip.
	 */
	private int space;
	private Bitmap bitmapEar;
	private Bitmap bitmapFailure;
	private Bitmap bitmapSuccess;
	/**
	 * 0 draws the curves and ear icon with a cyan ring, 1 the success icon and 2 the failure icon;
	 * any other value draws only the ring in whatever color outPaint last had.
	 */
	private int state;
	
	public CurveFrameLayout(Context context, AttributeSet paramAttrs) {
		super(context, paramAttrs);
		pointArray = new Point[dotCount+1];
		init();
	}

	private void init() {

		// Software layer so that canvas.clipPath in onDraw takes effect; hardware-accelerated
		// canvases on older releases do not support clipPath.
		if (Build.VERSION.SDK_INT > 10)
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		this.filter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG
				| Paint.ANTI_ALIAS_FLAG);
		outPath = new Path();
		frontPath = new Path();
		backPath = new Path();
		
		// Radius 24 rounds the joins of the polylines; this one effect object is shared by both
		// fill paints.
		CornerPathEffect	cpe	= new CornerPathEffect(24);
		
		frontPaint = new Paint();
		frontPaint.setDither(true);
		frontPaint.setAntiAlias(true);
		frontPaint.setFilterBitmap(true);
		frontPaint.setStyle(Paint.Style.FILL);
		frontPaint.setStrokeWidth(1);
		frontPaint.setColor(getResources().getColor(R.color.identify_curve_front));
		frontPaint.setPathEffect(cpe);
		
		backPaint = new Paint();
		backPaint.setDither(true);
		backPaint.setAntiAlias(true);
		backPaint.setFilterBitmap(true);
		backPaint.setStyle(Paint.Style.FILL);
		backPaint.setStrokeWidth(1);
		backPaint.setColor(getResources().getColor(R.color.identify_curve_back));
		
		backPaint.setPathEffect(cpe);
		
		// Used for the ring stroke and also passed when drawing the bitmaps; its color is set per
		// state in onDraw.
		outPaint = new Paint();
		outPaint.setDither(true);
		outPaint.setAntiAlias(true);
		outPaint.setFilterBitmap(true);
		outPaint.setStyle(Paint.Style.STROKE);
		outPaint.setStrokeWidth(10);

		BitmapDrawable drawable = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.identify_ear);
		bitmapEar = drawable.getBitmap();
		drawable = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.identify_success);
		bitmapSuccess = drawable.getBitmap();
		drawable = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.identify_failure);
		bitmapFailure = drawable.getBitmap();
		
		// Fills every slot so onDraw can run before any addPoint, drawing flat curves at y 0.
		for(int i = 0; i < pointArray.length; i++) {
			pointArray[i] = new Point(0, 0);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.setDrawFilter(filter);
		int width = getWidth();
		int height = getHeight();
		
		if(space == 0) {
			space = width/(dotCount-1);
		}			
		
		// Built only once: a circle centered in the view whose radius comes from the width alone.
		if(outPath.isEmpty()) {
			outPath.addCircle(width/2, height/2, width/2, Path.Direction.CCW);
		}
		
		// If clipping throws, the exception is dropped and drawing continues without the circular
		// clip.
		try  
	    {  
	        canvas.clipPath(outPath);  
	    }  
	    catch (Exception e)  
	    { 
	    } 
		
		if(state == 0) {
			outPaint.setColor(Color.parseColor("#4cf4ff"));
			drawBack(canvas);
			drawFront(canvas);
			// Ear icon centered horizontally with its bottom 42 px above the view's bottom, drawn
			// over the curves.
			canvas.drawBitmap(bitmapEar, (width-bitmapEar.getWidth())/2, height-bitmapEar.getHeight()-42, outPaint);
		}else if(state == 1) {
			outPaint.setColor(Color.parseColor("#96ff91"));
			canvas.drawBitmap(bitmapSuccess, (width-bitmapSuccess.getWidth())/2, (height-bitmapSuccess.getHeight())/2, outPaint);
		}else if(state == 2) {
			outPaint.setColor(Color.parseColor("#e73269"));
			canvas.drawBitmap(bitmapFailure, (width-bitmapFailure.getWidth())/2, (height-bitmapFailure.getHeight())/2, outPaint);
		}
		// Drawn last and inside the clip, so only the inner 5 px of the 10 px stroke show.
		canvas.drawPath(outPath, outPaint);
	}
	
	private void drawFront(Canvas canvas) {
		Point p = pointArray[0];
		frontPath.reset();
		frontPath.moveTo(0, p.y);
		for(int i = 1; i < pointArray.length; i++) {
			p = pointArray[i];
			frontPath.lineTo(space*i, p.y);
		}
		
		RectF rf = new RectF();
		rf.left = 0;
		rf.right = getWidth();
		rf.top = 0;
		rf.bottom = getHeight();
		// With forceMoveTo false, arcTo adds a line from the last point to the right end of the
		// oval's midline, then sweeps 180° clockwise through the bottom to the left end. The fill
		// closes back to the start, so the filled area lies between the curve and the lower half
		// of the circle.
		frontPath.arcTo(rf, 0, 180);
		canvas.drawPath(frontPath, frontPaint);
	}
	
	/**
	 * Same shape built from points 1..7, each drawn one column left of where drawFront puts it, so
	 * this band shows the data one sample older; it is drawn first so the front band covers it.
	 */
	private void drawBack(Canvas canvas) {
		Point p = pointArray[1];
		backPath.reset();
		backPath.moveTo(0, p.y);
		for(int i = 2; i < pointArray.length; i++) {
			p = pointArray[i];
			backPath.lineTo(space*(i-1), p.y);
		}
		
		RectF rf = new RectF();
		rf.left = 0;
		rf.right = getWidth();
		rf.top = 0;
		rf.bottom = getHeight();
		backPath.arcTo(rf, 0, 180);
		canvas.drawPath(backPath, backPaint);
	}
	
	/**
	 * Shifts every sample one slot older and drops the last one. After addPoint(50) then
	 * addPoint(80), the y values begin 80, 50, 0.
	 */
	public void addPoint(int value) {
		Console.d(TAG, "value = "+value);
		for(int i = pointArray.length-1; i > 0; i--) {
			pointArray[i] = pointArray[i-1];
		}
		pointArray[0] = new Point(0, value);
	}
	
	public void setState(int state) {
		this.state = state;
	}
}
