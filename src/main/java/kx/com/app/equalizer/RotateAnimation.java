/*
 * Each frame, Animation passes a time from 0 to 1 to applyTransformation. That method hands the
 * time to the listener first, then builds a Y-axis turn with Camera, moved so that it pivots on
 * the given centre. The duration is fixed at 600 ms.
 */
package kx.com.app.equalizer;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * The page flip: a turn about the vertical axis through (centerX, centerY). The first half turns
 * the old page edge-on, the second brings the new one in from the other edge; back turns the other
 * way.
 */
public class RotateAnimation extends Animation {
	public interface InterpolatedTimeListener {
		void interpolatedTime(float interpolatedTime);
	}

	private final Camera mCamera = new Camera();
	private final float mCenterX;
	private final float mCenterY;
	private final boolean mForward;
	private InterpolatedTimeListener mListener;

	public RotateAnimation(float centerX, float centerY, boolean forward) {
		mCenterX = centerX;
		mCenterY = centerY;
		mForward = forward;
		setDuration(600);
	}

	public void setInterpolatedTimeListener(InterpolatedTimeListener listener) {
		mListener = listener;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (mListener != null)
			mListener.interpolatedTime(interpolatedTime);
		// At 0.25 the turn is 45. Past 0.5 it jumps from 90 to -90, so at 0.75 it is -45, and the
		// second half returns to flat from the other edge.
		float degrees = 180 * interpolatedTime;
		if (interpolatedTime > 0.5f)
			degrees -= 180;
		if (!mForward)
			degrees = -degrees;
		Matrix matrix = t.getMatrix();
		mCamera.save();
		mCamera.rotateY(degrees);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		// Moving the centre to the origin before the turn and back after it makes the centre the
		// pivot.
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}
}
