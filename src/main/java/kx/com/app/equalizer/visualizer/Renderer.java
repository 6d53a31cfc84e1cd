/*
 * render steps the colour when asked and then calls the subclass's onRender. The static helpers
 * turn raw capture bytes into numbers that all the styles share.
 */
package kx.com.app.equalizer.visualizer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/** One drawing style of VisualizerView. */
public abstract class Renderer {
	final Paint mPaint;
	private final boolean mCycleColor;
	private final float[] mHsv = new float[3];

	/** With cycleColor, the paint's colour moves one degree round the hue circle each frame. */
	Renderer(Paint paint, boolean cycleColor) {
		mPaint = paint;
		mCycleColor = cycleColor;
	}

	/**
	 * Draws one frame into rect. The waveform holds unsigned 8-bit samples; the FFT holds the DC and
	 * Nyquist parts first, then the real and imaginary parts of each bin from 1 on.
	 */
	final void render(Canvas canvas, byte[] waveform, byte[] fft, Rect rect) {
		if (mCycleColor) {
			// Only the hue moves. colorToHSV drops alpha, so alpha is passed back separately, and
			// a hue of 359 wraps to 0.
			Color.colorToHSV(mPaint.getColor(), mHsv);
			mHsv[0] = (mHsv[0] + 1) % 360;
			mPaint.setColor(Color.HSVToColor(mPaint.getAlpha(), mHsv));
		}
		onRender(canvas, waveform, fft, rect);
	}

	abstract void onRender(Canvas canvas, byte[] waveform, byte[] fft, Rect rect);

	/** Size of FFT bin k, from 0 up to about 181. */
	static float magnitude(byte[] fft, int k) {
		// FFT bytes are signed, from -128 to 127, so the size peaks near 128 times the square root
		// of two. Bin 0 would read the DC and Nyquist pair, so callers start at 1.
		return (float) Math.hypot(fft[2 * k], fft[2 * k + 1]);
	}

	/** A bar's share of its full length for a bin size, on a log scale so quiet bins still show. */
	static float level(float magnitude) {
		// 0 gives 0, 10 gives ln 11 / ln 129, about 0.49, and 128 or more gives 1.
		return Math.min(1f, (float) (Math.log1p(magnitude) / Math.log1p(128)));
	}

	/** Waveform sample i, from -1 to 1. */
	static float sample(byte[] waveform, int i) {
		// The mask reads bytes as 0 to 255: 0 gives -1, 128 gives 0, and 255 gives 127/128.
		return ((waveform[i] & 0xff) - 128) / 128f;
	}
}
