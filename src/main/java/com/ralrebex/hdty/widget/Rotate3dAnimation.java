package com.ralrebex.hdty.widget;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about its vertical axis between two angles, as one half of a card flip.
 * centerOnView turns it about the view's centre (else about its left edge); zoom pushes the view
 * back in depth as it turns.
 */
public class Rotate3dAnimation extends Animation {
	private static final float DEPTH = 300f;
	private final float mFromDegrees;
	private final float mToDegrees;
	private final boolean mCenterOnView;
	private final boolean mZoom;
	private float mCenterX;
	private float mCenterY;
	private Camera mCamera;

	public Rotate3dAnimation(float fromDegrees, float toDegrees, boolean centerOnView, boolean zoom) {
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mCenterOnView = centerOnView;
		mZoom = zoom;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mCenterX = mCenterOnView ? width / 2f : 0f;
		mCenterY = height / 2f;
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
		Matrix matrix = t.getMatrix();
		mCamera.save();
		if (mZoom) {
			mCamera.translate(0f, 0f, DEPTH * Math.abs((float) Math.sin(Math.toRadians(degrees))));
		}
		mCamera.rotateY(degrees);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}
}
