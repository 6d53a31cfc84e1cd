/*
 * setDegree stores the sweep and schedules a redraw. Each onDraw rebuilds a pie-shaped clip path
 * from the centre and lets ImageView draw inside it.
 */
package kx.com.app.equalizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image shown only over the sector from a dial's zero, straight down, clockwise to its degree,
 * so that it follows the RotatView above it. At 360 degrees or more it shows whole.
 */
public class ArcProgressView extends ImageView {
	private final Path mSector = new Path();
	private final RectF mOval = new RectF();
	private float mDegree;

	public ArcProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDegree(float degree) {
		mDegree = degree;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mDegree >= 360) {
			super.onDraw(canvas);
			return;
		}
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// The radius is half the diagonal, so the slice reaches the corners: a 100 by 100 view
		// gives r of about 70.7.
		float r = (float) Math.hypot(cx, cy);
		mOval.set(cx - r, cy - r, cx + r, cy + r);
		mSector.rewind();
		mSector.moveTo(cx, cy);
		// Android counts 90 degrees as straight down and sweeps clockwise, which matches the
		// dial's zero.
		mSector.arcTo(mOval, 90, mDegree);
		mSector.close();
		canvas.save();
		canvas.clipPath(mSector);
		super.onDraw(canvas);
		canvas.restore();
	}
}
