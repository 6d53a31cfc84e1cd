/*
 * Spreads the bars evenly round the circle, each reading one bin at an even step through the FFT.
 * A bar starts a quarter of the smaller side from the centre and grows by up to the same length
 * again, reaching the edge at full level.
 */
package kx.com.app.equalizer.visualizer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/** The FFT as divisions bars standing out from a circle in the middle. */
public class CircleBarRenderer extends Renderer {
	private final int mDivisions;

	public CircleBarRenderer(Paint paint, int divisions, boolean cycleColor) {
		super(paint, cycleColor);
		mDivisions = divisions;
	}

	@Override
	void onRender(Canvas canvas, byte[] waveform, byte[] fft, Rect rect) {
		// A 512-byte FFT with 32 divisions gives 255 / 32 = 7, so the bars read bins 1, 8 and so
		// on up to 218.
		int binsPerBar = (fft.length / 2 - 1) / mDivisions;
		float inner = Math.min(rect.width(), rect.height()) / 4f;
		for (int i = 0; i < mDivisions; i++) {
			double angle = 2 * Math.PI * i / mDivisions;
			float outer = inner * (1 + level(magnitude(fft, 1 + i * binsPerBar)));
			float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
			canvas.drawLine(rect.exactCenterX() + inner * cos, rect.exactCenterY() + inner * sin,
					rect.exactCenterX() + outer * cos, rect.exactCenterY() + outer * sin, mPaint);
		}
	}
}
