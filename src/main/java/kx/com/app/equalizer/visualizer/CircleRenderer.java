/*
 * Steps once round the circle, starting at the right and going clockwise, and closes the path so
 * that the last sample joins the first.
 */
package kx.com.app.equalizer.visualizer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

/** The waveform bent round a circle in the middle, each sample moving it in or out. */
public class CircleRenderer extends Renderer {
	private final Path mPath = new Path();

	public CircleRenderer(Paint paint, boolean cycleColor) {
		super(paint, cycleColor);
		// Sets STROKE on the paint passed in, so the caller's Paint object changes too.
		mPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	void onRender(Canvas canvas, byte[] waveform, byte[] fft, Rect rect) {
		float radius = Math.min(rect.width(), rect.height()) / 3f;
		mPath.rewind();
		for (int i = 0; i < waveform.length; i++) {
			double angle = 2 * Math.PI * i / waveform.length;
			// A sample from -1 to 1 moves the point between half and one and a half times the
			// radius, so it is at most half the smaller side from the centre.
			float r = radius * (1 + sample(waveform, i) / 2);
			float x = rect.exactCenterX() + r * (float) Math.cos(angle);
			float y = rect.exactCenterY() + r * (float) Math.sin(angle);
			if (i == 0)
				mPath.moveTo(x, y);
			else
				mPath.lineTo(x, y);
		}
		mPath.close();
		canvas.drawPath(mPath, mPaint);
	}
}
