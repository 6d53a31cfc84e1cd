/*
 * Ignores the intent's action. It reads one default preference, false when unset, and starts the
 * service, whose onCreate replays the stored settings.
 */
package kx.com.app.equalizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

/** After a restart, starts EQService, which applies the saved effects, when the user asked for it. */
public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("auto_start_on_boot", false))
			context.startService(new Intent(context, EQService.class));
	}
}
