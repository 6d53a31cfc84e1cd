/*
 * Boots the equalizer app under Robolectric the way Android would and prints the state of its main
 * screen. The service is created first, and its binder is registered as the answer to any
 * bindService call for EQService. The activity is then built from the launcher intent and the main
 * looper is drained. Afterwards the visible page, the preset, the five band labels, the volume,
 * the reverb and whether the preset label is enabled are read by view id.
 */
package kx.com.app.equalizer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import music.volume.equalizer.R;

/**
 * Starts the app as Android would, here under Robolectric, and prints what the screen shows:
 * mvn -B test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void launch() {
		Application app = RuntimeEnvironment.getApplication();
		// Only onCreate runs here; onStartCommand is never called on this service.
		EQService service = Robolectric.buildService(EQService.class).create().get();
		// This must come before the activity is built, or a bind made during its setup would not
		// get this binder.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, EQService.class), service.onBind(null));
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup() drives create, start, postCreate, resume and visible in order, so the screen is
		// fully shown before it is read.
		EQActivity screen = Robolectric.buildActivity(EQActivity.class, launcher).setup().get();
		// Runs work posted to the main thread during setup, so the views printed below hold the
		// values it sets.
		shadowOf(Looper.getMainLooper()).idle();

		boolean audioPage = screen.findViewById(R.id.audio_layout).getVisibility() == View.VISIBLE;
		System.out.println("page: " + (audioPage ? "audio" : "equalizer"));
		System.out.println("preset: " + text(screen, R.id.preset_tv));
		// Labels are read from bar1 to bar5, and each is printed after a space on one line.
		int[] bands = { R.id.bar1_bottom_tv, R.id.bar2_bottom_tv, R.id.bar3_bottom_tv,
				R.id.bar4_bottom_tv, R.id.bar5_bottom_tv };
		StringBuilder levels = new StringBuilder();
		for (int band : bands)
			levels.append(' ').append(text(screen, band));
		System.out.println("bands:" + levels);
		System.out.println("volume: " + text(screen, R.id.volume_tv));
		System.out.println("reverb: " + text(screen, R.id.reverb));
		System.out.println("EQ on: " + screen.findViewById(R.id.preset_tv).isEnabled());
	}

	/**
	 * The cast is unchecked, so every id passed must name a TextView or this throws
	 * ClassCastException.
	 */
	private static CharSequence text(EQActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText();
	}
}
