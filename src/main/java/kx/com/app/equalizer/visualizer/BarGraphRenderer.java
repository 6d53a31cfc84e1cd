/*
 * Takes every divisions-th bin from bin 1, scales its size with level, and draws one line per bin
 * at the middle of an equal slot. The paint's stroke width sets the bar width.
 */
package kx.com.app.equalizer.visualizer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/** The FFT as bars side by side, one for every divisions-th bin, hanging from the top or standing on the bottom. */
public class BarGraphRenderer extends Renderer {
	private final int mDivisions;
	private final boolean mTop;

	public BarGraphRenderer(int divisions, Paint paint, boolean top) {
		super(paint, false);
		mDivisions = divisions;
		mTop = top;
	}

	@Override
	void onRender(Canvas canvas, byte[] waveform, byte[] fft, Rect rect) {
		// A 512-byte FFT holds 255 bins after bin 0. With divisions 4 that makes 63 bars, reading
		// bins 1, 5 and so on up to 249.
		int bars = (fft.length / 2 - 1) / mDivisions;
		float step = rect.width() / (float) bars;
		for (int i = 0; i < bars; i++) {
			float x = rect.left + step * (i + 0.5f);
			float height = rect.height() * level(magnitude(fft, 1 + i * mDivisions));
			if (mTop)
				canvas.drawLine(x, rect.top, x, rect.top + height, mPaint);
			else
				canvas.drawLine(x, rect.bottom, x, rect.bottom - height, mPaint);
		}
	}
}
