/*
 * The whole screen comes from the settings XML, and PreferenceActivity saves each change itself,
 * so other classes see new values with no code here.
 */
package kx.com.app.equalizer;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import music.volume.equalizer.R;

/** The preferences EQActivity and BootReceiver read, kept in the default SharedPreferences. */
public class SettingsActivity extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
