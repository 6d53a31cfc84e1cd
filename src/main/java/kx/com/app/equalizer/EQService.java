/*
 * A bound, sticky service that holds four effects on audio session 0 and a binder through which
 * screens read and change them. Every binder setter writes its field, the effect and
 * SharedPreferences together, so onCreate can restore a fresh instance by calling the same setters
 * with the saved values. A handler polls AudioManager each second and broadcasts when music starts
 * or stops. CLOSE_ACTION releases everything, tells the screens to exit and stops the service.
 */
package kx.com.app.equalizer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

import music.volume.equalizer.R;

/**
 * Holds the sound effects on the global output mix (audio session 0) and the state the screens
 * show: five band levels, bass and virtualizer strength, the reverb preset and whether the effects
 * are on. The state is kept in the default SharedPreferences and applied again when the service
 * starts. The effects' own getters are not read back: the service answers from its state.
 */
public class EQService extends Service {
	/**
	 * Sent after a close so that screens still open finish themselves.
	 */
	public static final String Exit_ACTION = EqualizerUtils.APP_PACKAGE + ".EXIT";
	public static final String UPDATE_UI_ACTION = EqualizerUtils.APP_PACKAGE + ".UPDATE_UI";
	public static final String SOUND_STATE_CHANGE_ACTION = EqualizerUtils.APP_PACKAGE
			+ ".SOUND_STATE_CHANGE";
	public static final String CLOSE_ACTION = EqualizerUtils.APP_PACKAGE + ".CLOSE";
	/** The music stream's maximum volume, read when the service starts. */
	public static int MAXVOLUME = 15;
	/** Band levels run from -MAX_EQ_LEVEL / 2 to MAX_EQ_LEVEL / 2. */
	public static final int MAX_EQ_LEVEL = 30;
	/** The preset name the notification shows. */
	public static String PRESET_NAME = "";
	public static boolean is_First_start_Service = true;
	/** The visualizer style the screens show, 0 to 3. */
	public static int visualizer_index = 0;
	private static final int NOTIFICATION_ID = 1;
	/** How often the service looks whether music is playing. */
	private static final long SOUND_CHECK_MS = 1000;

	/**
	 * A band outside 0 to 4 throws in both the getter and the setter.
	 */
	private final int[] mBandLevels = new int[5];
	private int mBass, mVirtualizerStrength, mReverb;
	private boolean mEqOn;
	private Equalizer mEqualizer;
	private BassBoost mBassBoost;
	private Virtualizer mVirtualizer;
	private PresetReverb mPresetReverb;
	private AudioManager mAudioManager;
	private SharedPreferences mPrefs;
	/**
	 * The last music state seen. The poll broadcasts only when it flips.
	 */
	private boolean mMusicActive;
	private final Handler mHandler = new Handler();
	private final EqualizerBinder mBinder = new EqualizerBinder();

	private final Runnable mSoundCheck = new Runnable() {
		public void run() {
			// Comparing with the last state gives one broadcast per change, not one per second.
			if (mAudioManager.isMusicActive() != mMusicActive) {
				mMusicActive = !mMusicActive;
				sendBroadcast(new Intent(SOUND_STATE_CHANGE_ACTION));
			}
			// Reposts itself every time; only release removes it.
			mHandler.postDelayed(this, SOUND_CHECK_MS);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		MAXVOLUME = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Priority 0 on session 0, the global output mix. All four effects must exist before the
		// setters below touch them.
		mEqualizer = new Equalizer(0, 0);
		mBassBoost = new BassBoost(0, 0);
		mVirtualizer = new Virtualizer(0, 0);
		mPresetReverb = new PresetReverb(0, 0);
		// Replaying through the binder setters pushes the saved values into the new effects. The
		// setters also write the same values back to the preferences.
		for (int band = 0; band < mBandLevels.length; band++)
			mBinder.setBandLevel(band, mPrefs.getInt("band" + band, 0));
		mBinder.setBassLevel(mPrefs.getInt("bass", 0));
		mBinder.setVirtualizer(mPrefs.getInt("virtualizer", 0));
		mBinder.setReverb(mPrefs.getInt(getPackageName() + "reverb_value", 0));
		// Runs last, so enabling and the UPDATE_UI broadcast come after every level is in place.
		// The effects default to on.
		mBinder.setEqualizer(mPrefs.getBoolean("eq_on", true));
		// Seeded from the current state so that the first poll broadcasts only on a real change.
		mMusicActive = mAudioManager.isMusicActive();
		mHandler.postDelayed(mSoundCheck, SOUND_CHECK_MS);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/** CLOSE_ACTION releases the effects, removes the notification, closes the screens and stops. */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restart of the sticky service delivers a null intent, which only keeps it running.
		if (intent != null && CLOSE_ACTION.equals(intent.getAction())) {
			release();
			mBinder.updatenotification(false);
			sendBroadcast(new Intent(Exit_ACTION));
			stopSelf();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		release();
		super.onDestroy();
	}

	/**
	 * Once released, the effects throw IllegalStateException on use.
	 */
	private void release() {
		mHandler.removeCallbacks(mSoundCheck);
		mEqualizer.release();
		mBassBoost.release();
		mVirtualizer.release();
		mPresetReverb.release();
	}

	private class EqualizerBinder extends IEqualizerService.Stub {
		public boolean getIsEqOn() {
			return mEqOn;
		}

		/** Switches all effects and tells the screens to grey out or come back. */
		public void setEqualizer(boolean on) {
			mEqOn = on;
			mEqualizer.setEnabled(on);
			mBassBoost.setEnabled(on);
			mVirtualizer.setEnabled(on);
			mPresetReverb.setEnabled(on);
			mPrefs.edit().putBoolean("eq_on", on).apply();
			sendBroadcast(new Intent(UPDATE_UI_ACTION));
		}

		public int getReverb() {
			return mReverb;
		}

		/** A PresetReverb preset, 0 (none) to 6 (plate). */
		public void setReverb(int preset) {
			mReverb = preset;
			mPresetReverb.setPreset((short) preset);
			// Unlike the other keys, this one carries the package name as a prefix.
			mPrefs.edit().putInt(getPackageName() + "reverb_value", preset).apply();
		}

		public int getMaxVolume() {
			// Read live, unlike MAXVOLUME, which is read once in onCreate.
			return mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		}

		public int getCurrentVolume() {
			return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		}

		public void setVolume(int volume) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		}

		public int getBassLevel() {
			return mBass;
		}

		/** Strength 0 to 1000. */
		public void setBassLevel(int strength) {
			mBass = strength;
			mBassBoost.setStrength((short) strength);
			mPrefs.edit().putInt("bass", strength).apply();
		}

		public int getVirtualizer() {
			return mVirtualizerStrength;
		}

		/** Strength 0 to 1000. */
		public void setVirtualizer(int strength) {
			mVirtualizerStrength = strength;
			mVirtualizer.setStrength((short) strength);
			mPrefs.edit().putInt("virtualizer", strength).apply();
		}

		/** Exactly the level last set, as EQActivity matches presets by equality. */
		public int getBandLevel(int band) {
			return mBandLevels[band];
		}

		/** A level from -MAX_EQ_LEVEL / 2 to MAX_EQ_LEVEL / 2, scaled onto the band-level range. */
		public void setBandLevel(int band, int level) {
			mBandLevels[band] = level;
			// The effect's range in millibels, read on every set.
			short[] range = mEqualizer.getBandLevelRange();
			// Maps the 31 screen steps linearly onto the range, multiplying before dividing. With
			// a range of -1500 to 1500, level 5 gives -1500 + 20 * 3000 / 30 = 500, and levels -15
			// and 15 reach the two ends.
			mEqualizer.setBandLevel((short) band, (short) (range[0]
					+ (level + MAX_EQ_LEVEL / 2) * (range[1] - range[0]) / MAX_EQ_LEVEL));
			// Stored as band0 to band4, the keys onCreate reads.
			mPrefs.edit().putInt("band" + band, level).apply();
		}

		/** Shows PRESET_NAME in an ongoing notification that opens EQActivity, or removes it. */
		public void updatenotification(boolean show) {
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			if (!show) {
				manager.cancel(NOTIFICATION_ID);
				return;
			}
			// The action marks a launch that comes from the notification.
			Intent intent = new Intent(EQService.this, EQActivity.class)
					.setAction(EqualizerUtils.APP_PACKAGE + ".EQActivity");
			// Request code 0 with FLAG_UPDATE_CURRENT keeps a single PendingIntent. The fixed id
			// means a new preset name replaces the notification instead of adding another.
			Notification notification = new Notification.Builder(EQService.this)
					.setSmallIcon(R.drawable.eq_on)
					.setContentTitle(getString(R.string.app_name))
					.setContentText(PRESET_NAME)
					.setOngoing(true)
					.setContentIntent(PendingIntent.getActivity(EQService.this, 0, intent,
							PendingIntent.FLAG_UPDATE_CURRENT))
					.build();
			manager.notify(NOTIFICATION_ID, notification);
		}
	}
}
