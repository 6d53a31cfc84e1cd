/*
 * bindToService keeps the context and connection of a successful bind in a token, so
 * unbindFromService later unbinds that same connection from that same context. A failed bind
 * yields null, and a null token is ignored, so callers can pass the result back without checking
 * it.
 */
package kx.com.app.equalizer;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

/** Binding a screen to EQService. */
public class EqualizerUtils {
	/** The app's package, the prefix of the notification's actions. */
	public static final String APP_PACKAGE = "music.volume.equalizer";

	/** What unbindFromService needs to undo one bindToService. */
	public static class ServiceToken {
		final Context mContext;
		final ServiceConnection mConnection;

		ServiceToken(Context context, ServiceConnection connection) {
			mContext = context;
			mConnection = connection;
		}
	}

	/** Binds to EQService, creating it if need be; null when it cannot be bound. */
	public static ServiceToken bindToService(Context context, ServiceConnection connection) {
		if (context.bindService(new Intent(context, EQService.class), connection,
				Context.BIND_AUTO_CREATE))
			return new ServiceToken(context, connection);
		return null;
	}

	public static void unbindFromService(ServiceToken token) {
		if (token != null)
			token.mContext.unbindService(token.mConnection);
	}
}
