/*
 * link attaches a Visualizer to a session and stores each new waveform or FFT as it arrives,
 * asking for a redraw. onDraw hands the two latest arrays and a rect of the whole view to every
 * renderer, in the order they were added. Nothing is drawn until both kinds have arrived. link
 * overwrites mVisualizer without releasing it, so callers release before linking again.
 */
package kx.com.app.equalizer.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the sound of one audio session: each waveform and FFT capture of an attached Visualizer
 * redraws the view, and every renderer draws the latest captures in its own style.
 */
public class VisualizerView extends View {
	/**
	 * Used instead of reading Visualizer.getCaptureSizeRange(), which not every host answers; it lies
	 * inside the usual range of 128 to 1024.
	 */
	private static final int CAPTURE_SIZE = 512;
	private final List<Renderer> mRenderers = new ArrayList<Renderer>();
	private final Rect mRect = new Rect();
	private Visualizer mVisualizer;
	private byte[] mWaveform;
	private byte[] mFft;

	public VisualizerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void link(int audioSession) {
		mVisualizer = new Visualizer(audioSession);
		// Capture size can only be set while the Visualizer is disabled, so this call comes before
		// setEnabled.
		mVisualizer.setCaptureSize(CAPTURE_SIZE);
		// Asks for half the maximum rate, in millihertz, with both waveform and FFT requested by
		// the two trues.
		mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
			public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
				// Only the latest capture is kept; captures that arrive between draws are dropped.
				mWaveform = waveform;
				invalidate();
			}

			public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
				mFft = fft;
				invalidate();
			}
		}, Visualizer.getMaxCaptureRate() / 2, true, true);
		mVisualizer.setEnabled(true);
	}

	public void release() {
		if (mVisualizer != null) {
			mVisualizer.release();
			mVisualizer = null;
		}
	}

	public void addRenderer(Renderer renderer) {
		mRenderers.add(renderer);
		invalidate();
	}

	public void clearRenderers() {
		mRenderers.clear();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mWaveform == null || mFft == null)
			return;
		mRect.set(0, 0, getWidth(), getHeight());
		for (Renderer renderer : mRenderers)
			renderer.render(canvas, mWaveform, mFft, mRect);
	}
}
