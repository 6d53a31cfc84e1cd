/*
 * Keeps one degree and draws the drawable rotated by it about the view's centre. On each touch
 * move it adds the change in the finger's angle, clamped to the dial's range. setDegree moves the
 * dial silently for code; only a touch calls the listener, and only when the clamped degree
 * changes.
 */
package kx.com.app.equalizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A dial: draws its drawable turned by its degree. Degree 0 points straight down and degrees grow
 * clockwise; a finger turns the dial between minArc and minArc + Arc.
 */
public class RotatView extends View {
	/** The lowest degree of a dial. */
	public static final float minArc = 45;
	/** How far a dial turns from minArc. */
	public static final float Arc = 270;

	public interface OnChangeListener {
		void onChange(float degree);
	}

	private Drawable mDrawable;
	private OnChangeListener mListener;
	private float mDegree = minArc;
	/**
	 * The finger's angle at the previous event. DOWN sets it too, so the first move turns by the
	 * change since touch-down.
	 */
	private float mLastAngle;

	public RotatView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRotatDrawableResource(int resId) {
		mDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	public void setOnChangeListener(OnChangeListener listener) {
		mListener = listener;
	}

	/** Moves the dial without telling the listener. */
	public void setDegree(float degree) {
		mDegree = degree;
		invalidate();
	}

	public float getDegree() {
		return mDegree;
	}

	/** How far the dial is turned, from 0 at minArc to 1 at minArc + Arc. */
	public float getDeta_degree() {
		return (mDegree - minArc) / Arc;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mDrawable == null)
			return;
		// A centred square on the smaller side keeps the drawable's shape while it turns.
		int size = Math.min(getWidth(), getHeight());
		int left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
		canvas.save();
		canvas.rotate(mDegree, getWidth() / 2f, getHeight() / 2f);
		mDrawable.setBounds(left, top, left + size, top + size);
		mDrawable.draw(canvas);
		canvas.restore();
	}

	/** The dial turns as far as the finger turns round its centre. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves a disabled dial unmoved and lets the event go elsewhere.
		if (!isEnabled())
			return false;
		// Uses the same frame as the degree: a finger straight below the centre gives 0, and one
		// to its left gives 90.
		float angle = (float) Math.toDegrees(Math.atan2(getWidth() / 2f - event.getX(),
				event.getY() - getHeight() / 2f));
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// The shorter way round, so that passing straight up is not taken for a whole turn.
			float turn = (angle - mLastAngle + 540) % 360 - 180;
			// From 350 to 10, the turn above is (10 - 350 + 540) % 360 - 180 = 20. Angles stay
			// within ±180, so the sum is positive before the remainder. A dial at 310 turned by 20
			// is clamped to 315.
			float degree = Math.max(minArc, Math.min(minArc + Arc, mDegree + turn));
			if (degree != mDegree) {
				setDegree(degree);
				if (mListener != null)
					mListener.onChange(degree);
			}
		}
		mLastAngle = angle;
		return true;
	}
}
