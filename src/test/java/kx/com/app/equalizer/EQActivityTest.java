/*
 * Robolectric tests that run EQActivity against a real EQService built before each test. The
 * service's binder is registered with the shadow application, so the activity's own bindService
 * receives the same object. Each test drives the screen as a user would, with clicks, seek-bar
 * changes, popup rows and synthetic touches. It then checks the views, the binder's state and the
 * service's private effect objects, reached by reflection. The main looper is paused and moved on
 * by idle, so posted and timed work, such as the service's once-a-second music poll and the page
 * flip, runs only when a test idles long enough.
 */
package kx.com.app.equalizer;

import static android.media.AudioManager.STREAM_MUSIC;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static kx.com.app.equalizer.EqualizerUtils.APP_PACKAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.media.audiofx.Visualizer;
import android.os.IBinder;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kx.com.app.equalizer.visualizer.VisualizerView;
import music.volume.equalizer.R;
import net.coocent.tool.visualizer.VisualizerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

/** What the main screen does, driven as a user drives it, with EQService bound as Android binds it. */
@RunWith(RobolectricTestRunner.class)
public class EQActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
	private ServiceController<EQService> serviceController;
	/**
	 * The binder as the AIDL interface. asInterface on a local binder gives the Stub itself, so
	 * calls are direct.
	 */
	private IEqualizerService service;
	private ActivityController<EQActivity> controller;
	private EQActivity screen;

	/**
	 * Also called again partway through a test to build a second service from the saved
	 * preferences.
	 */
	@Before
	public void bindService() {
		serviceController = Robolectric.buildService(EQService.class).create();
		IBinder binder = serviceController.get().onBind(null);
		service = IEqualizerService.Stub.asInterface(binder);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, EQService.class), binder);
	}

	/**
	 * With null, the launcher's intent is used. setup runs create through resume, and idle(0) then
	 * runs what the launch posted, such as the service connection.
	 */
	private EQActivity launch(Intent intent) {
		if (intent == null)
			intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		controller = Robolectric.buildActivity(EQActivity.class, intent).setup();
		screen = controller.get();
		idle(0);
		return screen;
	}

	/**
	 * Moves the paused main looper's clock on by ms and runs every task due by then.
	 */
	private static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private <T extends View> T view(int id) {
		return screen.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private boolean onEqualizerPage() {
		return view(R.id.equalizer_layout).getVisibility() == VISIBLE
				&& view(R.id.audio_layout).getVisibility() == GONE;
	}

	/** A finger turning round the dial's centre from one dial degree to another. */
	private void turn(int id, float from, float to) {
		// DOWN sets the dial's last angle at from. Moves then go in steps of at most 10 degrees,
		// well short of the 180 at which RotatView's shortest-way rule would read the turn
		// backwards. So 45 to 180 sends 55, 65 and so on up to 175, then 180.
		View dial = view(id);
		touch(dial, MotionEvent.ACTION_DOWN, from);
		for (float degree = from; degree != to;) {
			degree = Math.abs(to - degree) <= 10 ? to : degree + Math.signum(to - degree) * 10;
			touch(dial, MotionEvent.ACTION_MOVE, degree);
		}
		touch(dial, MotionEvent.ACTION_UP, to);
	}

	private static void touch(View dial, int action, float degree) {
		// A point 40 px from the centre at the dial's own angle. RotatView's atan2 of 40 sin r and
		// 40 cos r gives back the degree.
		double r = Math.toRadians(degree);
		dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
				dial.getWidth() / 2f - 40 * (float) Math.sin(r),
				dial.getHeight() / 2f + 40 * (float) Math.cos(r), 0));
	}

	private int[] levels() throws Exception {
		int[] levels = new int[5];
		for (int band = 0; band < 5; band++)
			levels[band] = service.getBandLevel(band);
		return levels;
	}

	private ListView popupList(int anchor) {
		// The popup is found as the latest one, so it must be the one this click opened.
		view(anchor).performClick();
		return shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.preset_list);
	}

	private static Dialog type(String name) {
		// Fills in the latest dialog's name and presses save. It returns the dialog so callers can
		// see whether it stayed open.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.rename_etv)).setText(name);
		dialog.findViewById(R.id.save).performClick();
		return dialog;
	}

	private PresetEqualizer stored(String name) {
		// A fresh DBManager reads what is saved, not what the screen holds. Returns null when no
		// row has the name.
		for (PresetEqualizer p : new DBManager(app).query())
			if (p.getName().equals(name))
				return p;
		return null;
	}

	private Notification notification() {
		List<Notification> shown = shadowOf((NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// The service posts every notification under one id, so the first is the only one.
		return shown.isEmpty() ? null : shown.get(0);
	}

	private String notificationText() {
		return notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	/** One of the running service's effects, by its field's name. */
	private <T extends AudioEffect> T effect(String field) {
		// Reads the service's private effect field, so checks reach the effect and not only the
		// binder's copy of its state.
		return ReflectionHelpers.getField(serviceController.get(), field);
	}

	private static Visualizer linked(View visualizerView) {
		return ReflectionHelpers.getField(visualizerView, "mVisualizer");
	}

	@Test
	public void launchShowsTheServiceState() throws Exception {
		// Volume 6 of 15 should put the volume dial at 6 / 15 * 270 + 45 = 153 degrees, and bass
		// 500 of 1000 should put its dial halfway, at 45 + 135 = 180. A band at level 0 shows
		// progress 15, which is the level plus MAX_EQ_LEVEL / 2.
		audio.setStreamVolume(STREAM_MUSIC, 6, 0);
		service.setBassLevel(500);
		launch(null);
		// The launch starts the service as well as binding it.
		assertEquals(EQService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertFalse(onEqualizerPage());
		assertEquals("Normal", text(R.id.preset_tv));
		assertEquals("Normal", notificationText());
		assertEquals("0", text(R.id.bar3_bottom_tv));
		assertEquals(15, ((SeekBar) view(R.id.eq_bar3)).getProgress());
		assertEquals("None", text(R.id.reverb));
		assertEquals("6", text(R.id.volume_tv));
		assertEquals(6f / 15 * 270 + 45, ((RotatView) view(R.id.myRotatView)).getDegree(), 0.01);
		assertEquals(180, ((RotatView) view(R.id.bassRotatView)).getDegree(), 0.01);
		assertTrue(view(R.id.preset_tv).isEnabled());
	}

	@Test
	public void firstPageFollowsTheActionAndPreferences() {
		// start_equalizer_first moves a plain launch to the equalizer page. The notification's
		// intent ignores it and follows start_equalizer_from_notification instead. The .Bass
		// action opens that page even with no preferences set.
		prefs.edit().putBoolean("start_equalizer_first", true).commit();
		launch(null);
		assertTrue(onEqualizerPage());
		// The PendingIntent's saved intent is launched as the notification would launch it.
		Intent fromNotification = shadowOf(notification().contentIntent).getSavedIntent();
		assertEquals(APP_PACKAGE + ".EQActivity", fromNotification.getAction());
		assertEquals(EQActivity.class.getName(), fromNotification.getComponent().getClassName());
		launch(fromNotification);
		assertFalse(onEqualizerPage());
		prefs.edit().putBoolean("start_equalizer_from_notification", true).commit();
		launch(fromNotification);
		assertTrue(onEqualizerPage());
		prefs.edit().clear().commit();
		launch(new Intent(app, EQActivity.class).setAction(APP_PACKAGE + ".EQActivity.Bass"));
		assertTrue(onEqualizerPage());
	}

	@Test
	@Config(qualifiers = "large")
	public void largeScreensGetTheTabletLayout() {
		// The large qualifier picks the large-screen resources: the screen turns with the sensor
		// and its root layout is a FrameLayout, yet the same views are still found.
		launch(null);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, screen.getRequestedOrientation());
		ViewGroup content = screen.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof FrameLayout);
		assertEquals("Normal", text(R.id.preset_tv));
	}

	@Test
	public void volumeDialSetsTheMusicVolumeAndSnapsToOff() {
		launch(null);
		// Half the 270-degree sweep gives 7 of 15 here, not 8.
		turn(R.id.myRotatView, 45, 180);
		assertEquals(7, audio.getStreamVolume(STREAM_MUSIC));
		assertEquals("7", text(R.id.volume_tv));
		// 55 is 10 degrees above the low end, about 0.56 of a volume step. Yet the volume reads 0,
		// and both the dial and its thumb snap back to exactly minArc.
		turn(R.id.myRotatView, 180, 55);
		assertEquals(0, audio.getStreamVolume(STREAM_MUSIC));
		assertEquals(RotatView.minArc, ((RotatView) view(R.id.myRotatView)).getDegree(), 0);
		assertEquals(RotatView.minArc, ((RotatView) view(R.id.volume_thumb)).getDegree(), 0);
	}

	@Test
	public void bassAndVirtualizerDialsSetTheirStrength() throws Exception {
		launch(null);
		// Halfway on the dial is about 500 of 1000; the delta of 1 allows for rounding.
		turn(R.id.bassRotatView, 45, 180);
		assertEquals(500, service.getBassLevel(), 1);
		assertEquals(service.getBassLevel(), ((BassBoost) effect("mBassBoost")).getRoundedStrength());
		// 340 lies past the 315 top, so RotatView clamps it and the strength is exactly 1000.
		turn(R.id.virtualizerRotatView, 45, 340);
		assertEquals(1000, service.getVirtualizer());
		assertEquals(1000, ((Virtualizer) effect("mVirtualizer")).getRoundedStrength());
	}

	@Test
	public void bandSlidersSetLevelsAndTheLabelFollowsMatchingPresets() throws Exception {
		launch(null);
		Equalizer equalizer = (Equalizer) effect("mEqualizer");
		// Fixes the level range the service reads on each set. Progress 20 is level 5, and -1500 +
		// 20 * 3000 / 30 = 500 millibels.
		equalizer.setParameter(new int[] { Equalizer.PARAM_LEVEL_RANGE }, new short[] { -1500, 1500 });
		((SeekBar) view(R.id.eq_bar3)).setProgress(20);
		assertEquals(5, service.getBandLevel(2));
		assertEquals(500, equalizer.getBandLevel((short) 2));
		assertEquals("5", text(R.id.bar3_bottom_tv));
		// A band set away from every stored preset shows User, both on the label and in the
		// notification.
		assertEquals("User", text(R.id.preset_tv));
		assertEquals("User", notificationText());
		int[] rock = { 5, 3, -1, 3, 5 };
		int[] bars = { R.id.eq_bar1, R.id.eq_bar2, R.id.eq_bar3, R.id.eq_bar4, R.id.eq_bar5 };
		// Setting all five bars to Rock's stored levels switches both the label and the
		// notification to Rock.
		for (int band = 0; band < 5; band++)
			((SeekBar) view(bars[band])).setProgress(rock[band] + EQService.MAX_EQ_LEVEL / 2);
		assertEquals("Rock", text(R.id.preset_tv));
		assertEquals("Rock", notificationText());
	}

	@Test
	public void pickingAPresetAppliesItsLevels() throws Exception {
		launch(null);
		ListView list = popupList(R.id.preset_tv);
		assertEquals(6, list.getCount());
		// Rows follow DBManager's _id order, Normal, Classical, Dance, Jazz, so row 3 is Jazz. Its
		// band 3 level of -2 shows as progress 13.
		list.performItemClick(null, 3, 3);
		assertEquals("Jazz", text(R.id.preset_tv));
		assertEquals("Jazz", notificationText());
		assertTrue(Arrays.equals(new int[] { 4, 2, -2, 2, 5 }, levels()));
		assertEquals(13, ((SeekBar) view(R.id.eq_bar3)).getProgress());
		assertEquals("-2", text(R.id.bar3_bottom_tv));
	}

	@Test
	public void savingTheUserBandsAsANamedPreset() {
		launch(null);
		((SeekBar) view(R.id.eq_bar1)).setProgress(25);
		// With bar 1 at 25, which is level 10, the popup shows save_user.
		assertEquals(VISIBLE, popupList(R.id.preset_tv).getRootView()
				.findViewById(R.id.save_user).getVisibility());
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.save_user).performClick();
		// An empty name shows the hint as a toast and leaves the dialog open.
		Dialog dialog = type("");
		assertEquals(app.getString(R.string.enter_preset_name_hint), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		// A free name is stored with the current levels and becomes the label.
		type("Mine");
		assertFalse(dialog.isShowing());
		assertEquals(10, stored("Mine").getArg1());
		assertEquals("Mine", text(R.id.preset_tv));

		((SeekBar) view(R.id.eq_bar2)).setProgress(20);
		popupList(R.id.preset_tv);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.save_user).performClick();
		// Saving under Rock, a name already taken, opens a second dialog. replace closes both
		// dialogs and stores the new levels under Rock, keeping bar 1 at 10 and bar 2 at 20, which
		// is level 5.
		dialog = type("Rock");
		Dialog overwrite = ShadowDialog.getLatestDialog();
		overwrite.findViewById(R.id.replace).performClick();
		assertFalse(overwrite.isShowing());
		assertFalse(dialog.isShowing());
		assertEquals(10, stored("Rock").getArg1());
		assertEquals(5, stored("Rock").getArg2());
		assertEquals("Rock", text(R.id.preset_tv));
	}

	@Test
	public void longPressRenamesOrDeletesAPreset() {
		launch(null);
		ListView list = popupList(R.id.preset_tv);
		// Row 0 is Normal; a long press on it opens the dialog for renaming or deleting.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		Dialog dialog = type("");
		assertEquals(app.getString(R.string.enter_preset_name_hint), ShadowToast.getTextOfLatestToast());
		// A name already taken shows a toast and leaves Normal as it was.
		type("Pop");
		assertEquals(app.getString(R.string.toast_isHavePreset), ShadowToast.getTextOfLatestToast());
		assertEquals("Normal", text(R.id.preset_tv));
		assertNotNull(stored("Normal"));
		// A free name renames the stored row, keeping its flat levels, and the label follows.
		type("Flat");
		assertFalse(dialog.isShowing());
		assertNull(stored("Normal"));
		assertEquals(0, stored("Flat").getArg3());
		assertEquals("Flat", text(R.id.preset_tv));

		list = popupList(R.id.preset_tv);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		// Deleting the row leaves no stored preset that matches the flat bands, so the label shows
		// User.
		ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
		assertNull(stored("Flat"));
		assertEquals("User", text(R.id.preset_tv));
	}

	@Test
	public void reverbRowsMapToPresetsBothWays() throws Exception {
		service.setReverb(3);
		launch(null);
		assertEquals("Large room", text(R.id.reverb));
		ListView list = popupList(R.id.reverb);
		assertEquals(7, list.getCount());
		// The rows are shifted from the preset numbers: row 0 sets preset 1, Small room, and the
		// last row, 6, sets preset 0, None.
		list.performItemClick(null, 0, 0);
		assertEquals(1, service.getReverb());
		assertEquals(1, ((PresetReverb) effect("mPresetReverb")).getPreset());
		assertEquals("Small room", text(R.id.reverb));
		list.performItemClick(null, 6, 6);
		assertEquals(0, service.getReverb());
		assertEquals("None", text(R.id.reverb));
	}

	@Test
	public void eqButtonSwitchesTheEffectsAndGreysTheScreen() throws Exception {
		launch(null);
		view(R.id.eq_off_on_btn).performClick();
		// Lets the UPDATE_UI broadcast reach the screen before its views are checked.
		idle(0);
		assertFalse(service.getIsEqOn());
		assertFalse(((Equalizer) effect("mEqualizer")).getEnabled());
		assertFalse(view(R.id.eq_bar1).isEnabled());
		assertFalse(view(R.id.preset_tv).isEnabled());
		// A disabled dial ignores the touch, so the bass strength stays 0.
		turn(R.id.bassRotatView, 45, 180);
		assertEquals(0, service.getBassLevel());
		view(R.id.eq_off_on_btn).performClick();
		idle(0);
		assertTrue(service.getIsEqOn());
		assertTrue(((Equalizer) effect("mEqualizer")).getEnabled());
		assertTrue(view(R.id.eq_bar1).isEnabled());
		assertTrue(view(R.id.bassRotatView).isEnabled());
	}

	@Test
	public void eqAndBackButtonsFlipThePages() {
		launch(null);
		view(R.id.eq_btn).performClick();
		// Long enough for the 600 ms flip to finish.
		idle(1000);
		assertTrue(onEqualizerPage());
		view(R.id.back_btn).performClick();
		idle(1000);
		assertFalse(onEqualizerPage());
		assertEquals(VISIBLE, view(R.id.audio_layout).getVisibility());
	}

	@Test
	public void pageVisualizerShowsItsButtonsAndCyclesFourStyles() {
		// The service was created before this, with music off, so it needs a poll to see the
		// change.
		shadowOf(audio).setIsMusicActive(true);
		launch(null);
		idle(1000); // the service notices the music
		assertEquals(VISIBLE, view(R.id.full).getVisibility());
		// After three more seconds without a touch, the buttons hide; touching the page shows both
		// again.
		idle(3000);
		assertEquals(GONE, view(R.id.full).getVisibility());
		assertEquals(GONE, view(R.id.moreVisualBtn).getVisibility());
		VisualizerView page = view(R.id.visualizer);
		page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(VISIBLE, view(R.id.full).getVisibility());
		assertEquals(VISIBLE, view(R.id.moreVisualBtn).getVisibility());

		// Both captures get the same bytes, and triggerDataCapture delivers one of each, so onDraw
		// has data for every style.
		shadowOf(linked(page)).setSource(new ShadowVisualizer.VisualizerSource() {
			public int getWaveForm(byte[] waveform) {
				for (int i = 0; i < waveform.length; i++)
					waveform[i] = (byte) (i * 37);
				return Visualizer.SUCCESS;
			}

			public int getFft(byte[] fft) {
				return getWaveForm(fft);
			}
		});
		shadowOf(linked(page)).triggerDataCapture();
		List<String> styles = new ArrayList<String>();
		for (int click = 0; click < 4; click++) {
			// Each click moves the page to the next style. Drawing into a bitmap then runs that
			// renderer on the captured data.
			page.performClick();
			List<?> renderers = ReflectionHelpers.getField(page, "mRenderers");
			styles.add(renderers.get(0).getClass().getSimpleName());
			page.draw(new Canvas(Bitmap.createBitmap(320, 130, Bitmap.Config.ARGB_8888)));
		}
		assertEquals(4, styles.stream().distinct().count());
		assertTrue(styles.containsAll(Arrays.asList("BarGraphRenderer", "CircleBarRenderer",
				"LineRenderer", "CircleRenderer")));
		idle(3000);
		assertEquals(GONE, view(R.id.full).getVisibility());
	}

	@Test
	public void fullscreenPopupClosesAndRelinksThePageView() {
		shadowOf(audio).setIsMusicActive(true);
		launch(null);
		// Only one view holds a Visualizer at a time. The fullscreen popup takes the link from the
		// page, and closing the popup links the page again.
		view(R.id.full).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertNotNull(linked(popup.getContentView().findViewById(R.id.visualizer)));
		assertNull(linked(view(R.id.visualizer)));
		popup.getContentView().findViewById(R.id.unfull).performClick();
		assertFalse(popup.isShowing());
		assertNotNull(linked(view(R.id.visualizer)));
	}

	@Test
	public void moreVisualizerOpensItsScreenAndRelinksOnReturn() {
		launch(null);
		view(R.id.moreVisualBtn).performClick();
		Intent more = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(VisualizerActivity.class.getName(), more.getComponent().getClassName());
		// The visualizer screen gets session 0, the global mix the effects are on. While it is
		// open the page holds no Visualizer, and a returned result relinks it once the looper
		// runs.
		assertEquals(0, more.getIntExtra("AUDIOSESSION_ID", -1));
		assertNull(linked(view(R.id.visualizer)));
		shadowOf(screen).receiveResult(more, Activity.RESULT_OK, null);
		idle(1000);
		assertNotNull(linked(view(R.id.visualizer)));
		view(R.id.moreVisualBtn).performClick();
		// Destroying the screen while the other screen is open must finish without throwing.
		controller.pause().stop().destroy(); // closed while the visualizer screen is open
		assertTrue(screen.isDestroyed());
	}

	@Test
	public void playButtonOpensTheMusicPlayerOrSaysItCannot() {
		launch(null);
		view(R.id.play).performClick();
		assertEquals(MediaStore.INTENT_ACTION_MUSIC_PLAYER, shadowOf(screen).getNextStartedActivity().getAction());
		// From here on, Robolectric refuses to start activities that nothing resolves, so the
		// second click shows a toast instead.
		shadowOf(app).checkActivities(true);
		view(R.id.play).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sorry"));
	}

	@Test
	public void settingsScreenOffersTheFivePreferencesAndReachesTheOpenScreen() {
		launch(null);
		view(R.id.settings_btn).performClick();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		String[] keys = { "enable_vibration", "start_equalizer_from_notification",
				"start_equalizer_first", "auto_start_on_boot", "enable_reverb" };
		boolean[] defaults = { true, false, false, false, true };
		// Each checkbox must start at the default that the settings XML gives it.
		for (int i = 0; i < keys.length; i++)
			assertEquals(keys[i], defaults[i], ((CheckBoxPreference) settings.findPreference(keys[i])).isChecked());
		((CheckBoxPreference) settings.findPreference("enable_reverb")).setChecked(false);
		assertEquals(GONE, view(R.id.reverb).getVisibility());
		((CheckBoxPreference) settings.findPreference("enable_reverb")).setChecked(true);
		assertEquals(VISIBLE, view(R.id.reverb).getVisibility());
	}

	@Test
	public void bootStartsTheServiceOnlyWhenAsked() {
		// With auto_start_on_boot unset, nothing starts; idle(0) lets the receiver run.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle(0);
		assertNull(shadowOf(app).getNextStartedService());
		prefs.edit().putBoolean("auto_start_on_boot", true).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle(0);
		assertEquals(EQService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void closeClickAndBackCloseTheScreenAndLongPressStopsTheService() {
		// The close button's click and the back key each finish the screen.
		launch(null).findViewById(R.id.close_btn).performClick();
		assertTrue(screen.isFinishing());
		launch(null).onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());

		EQActivity other = launch(null);
		launch(null);
		assertNotNull(notification());
		// A long press asks the service to close through startService with CLOSE_ACTION. The loop
		// skips the plain start intents left by the launches.
		view(R.id.close_btn).performLongClick();
		Intent close = shadowOf(app).getNextStartedService();
		while (!EQService.CLOSE_ACTION.equals(close.getAction()))
			close = shadowOf(app).getNextStartedService();
		// Running that command releases the effects, so the Equalizer now throws. It also removes
		// the notification and stops the service, and its exit broadcast finishes the older screen
		// that is still open.
		serviceController.withIntent(close).startCommand(0, 1);
		idle(0);
		assertTrue(other.isFinishing());
		assertNull(notification());
		assertTrue(shadowOf(serviceController.get()).isStoppedBySelf());
		assertThrows(IllegalStateException.class, () -> ((Equalizer) effect("mEqualizer")).getEnabled());
	}

	@Test
	public void hardwareVolumeChangeMovesTheDial() {
		launch(null);
		// After the system's volume-changed broadcast, the screen reads the stream again: 10 of 15
		// gives 10 / 15 * 270 + 45 = 225 degrees.
		audio.setStreamVolume(STREAM_MUSIC, 10, 0);
		app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
		idle(0);
		assertEquals("10", text(R.id.volume_tv));
		assertEquals(10f / 15 * 270 + 45, ((RotatView) view(R.id.myRotatView)).getDegree(), 0.01);
	}

	@Test
	public void musicStartingAndStoppingSwapsPlayAndFullscreen() {
		launch(null);
		assertEquals(VISIBLE, view(R.id.play).getVisibility());
		shadowOf(audio).setIsMusicActive(true);
		// Each idle(1000) gives the service one poll to see the change and broadcast it. The
		// screen then swaps the play and full buttons.
		idle(1000);
		assertEquals(GONE, view(R.id.play).getVisibility());
		assertEquals(VISIBLE, view(R.id.full).getVisibility());
		shadowOf(audio).setIsMusicActive(false);
		idle(1000);
		assertEquals(VISIBLE, view(R.id.play).getVisibility());
	}

	@Test
	public void serviceKeepsItsStateAcrossARestart() throws Exception {
		service.setBandLevel(1, 4);
		service.setBassLevel(300);
		service.setVirtualizer(700);
		service.setReverb(2);
		service.setEqualizer(false);
		// Destroying the service and binding again builds a new EQService whose onCreate replays
		// the saved values, so both the binder and the fresh effect objects must show them.
		serviceController.destroy();
		bindService();
		assertEquals(4, service.getBandLevel(1));
		assertEquals(300, service.getBassLevel());
		assertEquals(700, service.getVirtualizer());
		assertEquals(2, service.getReverb());
		assertFalse(service.getIsEqOn());
		assertEquals(300, ((BassBoost) effect("mBassBoost")).getRoundedStrength());
		assertEquals(2, ((PresetReverb) effect("mPresetReverb")).getPreset());
		assertFalse(((Equalizer) effect("mEqualizer")).getEnabled());
		assertEquals(2, prefs.getInt(app.getPackageName() + "reverb_value", -1));
	}
}
