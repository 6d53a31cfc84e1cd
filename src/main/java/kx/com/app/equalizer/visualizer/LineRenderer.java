/*
 * Maps each sample across the width and up or down from the centre line, fills the segment array
 * that drawLines takes, and picks the paint from the frame's peak.
 */
package kx.com.app.equalizer.visualizer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/** The waveform as a line across the middle, drawn with the flash paint on loud frames. */
public class LineRenderer extends Renderer {
	/** A frame whose loudest sample passes this share of full scale is loud. */
	private static final float LOUD = 0.5f;
	private final Paint mFlashPaint;
	/** The segments of the line, kept from frame to frame. */
	private float[] mLines = new float[0];

	public LineRenderer(Paint paint, Paint flashPaint, boolean cycleColor) {
		super(paint, cycleColor);
		mFlashPaint = flashPaint;
	}

	@Override
	void onRender(Canvas canvas, byte[] waveform, byte[] fft, Rect rect) {
		float peak = 0;
		// n samples make n - 1 segments of four floats each. The array is remade only when the
		// capture size changes.
		if (mLines.length != 4 * (waveform.length - 1))
			mLines = new float[4 * (waveform.length - 1)];
		for (int i = 0; i < waveform.length; i++) {
			float sample = sample(waveform, i);
			float x = rect.left + rect.width() * i / (float) (waveform.length - 1);
			float y = rect.exactCenterY() + sample * rect.height() / 2;
			peak = Math.max(peak, Math.abs(sample));
			// Each point ends the segment before it and starts its own: point 1 fills slots 2 and
			// 3, then 4 and 5.
			if (i > 0) {
				mLines[4 * i - 2] = x;
				mLines[4 * i - 1] = y;
			}
			if (i < waveform.length - 1) {
				mLines[4 * i] = x;
				mLines[4 * i + 1] = y;
			}
		}
		// A peak of 0.6 uses the flash paint; a peak of exactly 0.5 does not.
		canvas.drawLines(mLines, peak > LOUD ? mFlashPaint : mPaint);
	}
}
