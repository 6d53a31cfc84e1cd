// Small working replacement of the maker's visualizer screen, which no registry serves: a
// VisualizerView on the audio session given as the AUDIOSESSION_ID extra, released on close.
package net.coocent.tool.visualizer;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;

import kx.com.app.equalizer.visualizer.BarGraphRenderer;
import kx.com.app.equalizer.visualizer.VisualizerView;

public class VisualizerActivity extends Activity {
	private VisualizerView mVisualizerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mVisualizerView = new VisualizerView(this, null);
		mVisualizerView.setBackgroundColor(Color.BLACK);
		Paint paint = new Paint();
		paint.setColor(Color.rgb(0, 252, 255));
		mVisualizerView.addRenderer(new BarGraphRenderer(2, paint, false));
		setContentView(mVisualizerView);
		mVisualizerView.link(getIntent().getIntExtra("AUDIOSESSION_ID", 0));
	}

	@Override
	protected void onDestroy() {
		mVisualizerView.release();
		super.onDestroy();
	}
}
