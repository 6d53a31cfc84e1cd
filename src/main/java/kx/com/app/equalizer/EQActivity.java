/*
 * Runs the equalizer screen. It starts and binds to EQService, copies the service's band levels,
 * bass, virtualizer, reverb and volume into seek bars and rotary dials, and sends user changes
 * back through the IEqualizerService binder. Presets come from DBManager, and the screen compares
 * the five current band levels with them to label the sound as a preset or as the user setting;
 * the preset popup lets the user apply, save, rename or delete presets. A visualizer, embedded or
 * shown in a full-screen popup, cycles through four renderers chosen by
 * EQService.visualizer_index, and its overlay buttons hide three seconds after the last touch
 * through a handler message. mService is set only in onServiceConnected, which also sets the bar
 * ranges and picks the visible panel, so most service calls depend on the connection already being
 * up.
 */
package kx.com.app.equalizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kx.com.app.equalizer.RotatView.OnChangeListener;
import kx.com.app.equalizer.RotateAnimation.InterpolatedTimeListener;
import kx.com.app.equalizer.visualizer.BarGraphRenderer;
import kx.com.app.equalizer.visualizer.CircleBarRenderer;
import kx.com.app.equalizer.visualizer.CircleRenderer;
import kx.com.app.equalizer.visualizer.LineRenderer;
import kx.com.app.equalizer.visualizer.VisualizerView;

import music.volume.equalizer.R;

import net.coocent.android.xmlparser.GiftEntity;
import net.coocent.android.xmlparser.LoadAppInfoListener;
import net.coocent.android.xmlparser.PromotionSDK;
import net.coocent.android.xmlparser.SystemUtil;
import net.coocent.tool.visualizer.VisualizerActivity;

public class EQActivity extends Activity implements OnSharedPreferenceChangeListener, OnClickListener, LoadAppInfoListener {
	/**
	 * True when the five current band levels match no stored preset. Every matching pass, preset
	 * selection, save and delete sets it, and the preset popup shows its save row only while it is
	 * true.
	 */
	boolean isUser = false;
	/**
	 * This reference is replaced several times: when the full-screen popup opens or closes and
	 * when the visualizer activity returns. Always read the field afresh rather than keeping a
	 * copy of the view.
	 */
	private VisualizerView mVisualizerView; // 可视化界面
	private RotatView bassRotatView; //低音转盘
	private RotatView virtualizerRotatView; //环绕转盘
	private RotatView volumeRotatView; // 音量转盘底盘
	private RotatView volumeThumbRotatView; // 音量把手
	private DBManager DbMgr; //数据库管理器
	/**
	 * Token from EqualizerUtils.bindToService. A null token ends the activity in onCreate, and
	 * onDestroy passes it back to unbindFromService.
	 */
	private EqualizerUtils.ServiceToken mToken;
	/**
	 * Binder proxy, set in onServiceConnected and cleared on disconnect. Several listeners call it
	 * without a null check, so they rely on the connection having been made first.
	 */
	private IEqualizerService mService = null;
	private View moreVisualBtn;
	/**
	 * Cached enable_vibration preference. It is first read in showPopWindowRunnable once the
	 * layout is measured and then kept current by onSharedPreferenceChanged, so touches before
	 * that never vibrate.
	 */
	private boolean mIsVibration = false;
	/**
	 * Becomes true after the first interstitial is shown. Only from then on do the ad-eligible
	 * clicks advance clickNum.
	 */
	boolean isShowad = false;

	/**
	 * 装所有preset Equalizer模式的List
	 */
	private List<PresetEqualizer> presetEqualizers;
	private SeekBar bar1, bar2, bar3, bar4, bar5;
	private View bar1_bg, bar2_bg, bar3_bg, bar4_bg, bar5_bg;
	private TextView tv1, tv2, tv3, tv4, tv5;
	private View fullscreen;
	private View unFullscreen;
	ImageView play;
	Vibrator vb;
	/**
	 * Decides whether a launch with the plain EQActivity action opens on the equalizer panel; read
	 * in onCreate and on preference change.
	 */
	private boolean mIsStartEqualizerFromNotificaton = false;
	/**
	 * Decides which panel opens for launches whose action is neither of the two EQActivity actions
	 * checked in onServiceConnected.
	 */
	private boolean mIsStartEqualizerFirst = false;
	SharedPreferences settings;
	private TextView preset_tv, reverb_tv, volume_tv;
	private View v;
	public static boolean mIsEnableReverb = false;
	public static boolean mIsAutostart = false;
	ArcProgressView bassView, bassView_bg, volumeView, volumeView_bg,
			virtualizerView, virtualizerView_bg;
	/**
	 * Last detent index of the bass dial. A vibration fires only when the dial moves into a
	 * different detent.
	 */
	int oldBass;
	/**
	 * Same detent memory as oldBass, for the virtualizer dial.
	 */
	int oldVirtualizer;
	/**
	 * Last volume sent to or read from the service. The volume dial sends a new value only when
	 * the truncated result differs from it.
	 */
	float oldVolume;
	private String[] reverb_names;
	/**
	 * True while the volume thumb shows its empty drawable because the volume sits at zero. The
	 * volume change listener restores the normal thumb once the dial passes minArc.
	 */
	boolean isvolumeThumbNull;
	private Button cancel, ok;
	private AlertDialog dlg;
	/**
	 * Delay in milliseconds, here 3000, between the last touch and the overlay buttons hiding.
	 */
	private static final int TIME = 3 * 1000;
	private AudioManager mAudioManager;
	private View eq_btn;
	private ImageView eq_off_on_btn;
	private View main_layout;
	private View settings_btn;
	private View close_btn;
	private View back_btn;
	private View audio_layout;
	private View equalizer_layout;
	/**
	 * Set while a preset is applied, so the seek-bar listener that each setProgress triggers skips
	 * its matching pass and the chosen preset name is kept.
	 */
	boolean choose = false;
	private MyVolumeReceiver mVolumeReceiver;
	private MyReceiver mIntentReceiver;
	AdView bannarView;
	InterstitialAd mEnterInterstitial;
	/**
	 * Counts ad-eligible clicks once isShowad is true. An interstitial is offered whenever the
	 * count is a multiple of three.
	 */
	int clickNum = 0;
	/**
	 * Tracks whether the full-screen and more-visualizer buttons are shown. The visualizer
	 * listeners check it instead of the views' visibility.
	 */
	private boolean isFullbtnVisble = false;
	/**
	 * Tracks whether the popup's exit-full-screen button is shown; set and cleared together with
	 * that button's visibility.
	 */
	private boolean isUnFullbtnVisble = false;
	int message = 0;

	/**
	 * Masks out the size bits of screenLayout. Both LARGE and XLARGE pass the >= test, so either
	 * gets the tablet layout and sensor rotation.
	 */
	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The service is started, not only bound, so it keeps running after onDestroy unbinds.
		startService(new Intent(this, EQService.class));
		super.onCreate(savedInstanceState);
		// Must come before setContentView below, because the framework rejects window feature
		// requests after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉窗口的标题
		if (isTablet(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			setContentView(R.layout.tab_main_layout); // 加载平板主界面布局
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(R.layout.main_layout); // 加载主界面布局
		}
		SystemUtil.initSystemBar(this);
		// From Lollipop on, the translucent flags are cleared and the layout is drawn behind
		// transparent status and navigation bars.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			// Transparent status and navigation bars
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
					| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
			window.setNavigationBarColor(Color.TRANSPARENT);
		}
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		DbMgr = new DBManager(this);
		// Loaded once here for the matching passes. The preset popup reloads the list from the
		// database every time it opens.
		presetEqualizers = DbMgr.query();// 从数据库中取出所有的preset模式
		// Handles the exit, UI-refresh and sound-state broadcasts; onDestroy unregisters it.
		mIntentReceiver = new MyReceiver();
		IntentFilter commandFilter = new IntentFilter();
		commandFilter.addAction(EQService.Exit_ACTION);
		commandFilter.addAction(EQService.UPDATE_UI_ACTION);
		commandFilter.addAction(EQService.SOUND_STATE_CHANGE_ACTION);
		registerReceiver(mIntentReceiver, commandFilter);
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		settings.registerOnSharedPreferenceChangeListener(this); // 注册监听器，时刻监听sharedpreference的变化
		// The two panel-choice preferences are only cached here; onServiceConnected is what
		// applies them.
		mIsStartEqualizerFirst = settings.getBoolean(
				"start_equalizer_first", false);

		mIsStartEqualizerFromNotificaton = settings.getBoolean(
				"start_equalizer_from_notification", false);
		mIsEnableReverb = settings.getBoolean("enable_reverb", true);
		mIsAutostart = settings.getBoolean("auto_start_on_boot", false);
		// initView must run before the music check and the binding below, because both use views
		// it looks up.
		initView();
		if (mAudioManager.isMusicActive())
			play.setVisibility(View.GONE);
		else
			play.setVisibility(View.VISIBLE);
		mToken = EqualizerUtils.bindToService(this, osc); // 绑定服务
		if (mToken == null) {
			finish(); // 没绑定成功就退出
		}

		// Registers this activity with the promotion SDK as its LoadAppInfoListener; results
		// arrive in onAppInfoLoaded.
		PromotionSDK.InitMyActionBar(this, this,
				"http://promotion.example/promotion/mediagift/");
		// The seek-bar padding needs measured view sizes, so a runnable is posted that retries
		// until main_layout has a size.
		mHandler.post(showPopWindowRunnable);
		mVolumeReceiver = new MyVolumeReceiver();
		IntentFilter filter = new IntentFilter();
		// System volume broadcast action; MyVolumeReceiver copies each change into the volume
		// dial.
		filter.addAction("android.media.VOLUME_CHANGED_ACTION");
		registerReceiver(mVolumeReceiver, filter);
	}

	/**
	 * Switches between the audio panel and the equalizer panel with a RotateAnimation pivoting on
	 * main_layout's centre. The boolean argument picks the direction, and any view other than the
	 * two buttons is ignored.
	 */
	private void switchLayout(View v) {
		if (v == eq_btn) {
			float lX = main_layout.getWidth() / 2f;
			float lY = main_layout.getHeight() / 2f;
			RotateAnimation rotateAnim = new RotateAnimation(lX, lY, true);
			rotateAnim
					.setInterpolatedTimeListener(new InterpolatedTimeListener() {
						@Override
						public void interpolatedTime(float interpolatedTime) {
							// The listener gets every interpolated step. The swap happens once the
							// animation passes halfway, so the panel changes mid-turn, and later
							// steps only repeat the same visibility.
							if (interpolatedTime > 0.5f) {
								audio_layout.setVisibility(View.GONE);
								equalizer_layout.setVisibility(View.VISIBLE);
							}

						}
					});
			// setFillAfter keeps the final transformation in place after the animation ends.
			rotateAnim.setFillAfter(true);
			main_layout.startAnimation(rotateAnim);
		} else if (v == back_btn) {
			float lX = main_layout.getWidth() / 2f;
			float lY = main_layout.getHeight() / 2f;
			RotateAnimation rotateAnim = new RotateAnimation(lX, lY, false);
			rotateAnim
					.setInterpolatedTimeListener(new InterpolatedTimeListener() {
						@Override
						public void interpolatedTime(float interpolatedTime) {
							if (interpolatedTime > 0.5f) {
								audio_layout.setVisibility(View.VISIBLE);
								equalizer_layout.setVisibility(View.GONE);
							}

						}
					});
			// Same as the forward case, with the reverse flag and the panels swapped the other way
			// round.
			rotateAnim.setFillAfter(true);
			main_layout.startAnimation(rotateAnim);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		PromotionSDK.onResume();
		MobclickAgent.onResume(this);
		// If music is playing on resume, the play shortcut is hidden, the full-screen and
		// more-visualizer buttons fade in, and the hide timer restarts.
		if (play != null)
			if (mAudioManager.isMusicActive()) {
				play.setVisibility(View.GONE);
				fullscreen.setVisibility(View.VISIBLE);
				moreVisualBtn.setVisibility(View.VISIBLE);
				isFullbtnVisble = true;
				Animation a = AnimationUtils.loadAnimation(this,
						R.anim.full_btn_show);
				fullscreen.startAnimation(a);
				moreVisualBtn.startAnimation(a);
				// Cancelling before scheduling leaves only one pending hide message, so the
				// buttons stay for a full three seconds from now.
				cancelDelayHide();
				hideControllerDelay();
			} else
				play.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void onDestroy() {
		// The visualizer is released before unbinding. mIntentReceiver is always registered in
		// onCreate, while the volume receiver is null-checked.
		if (mVisualizerView != null)
			mVisualizerView.release();
		EqualizerUtils.unbindFromService(mToken);
		unregisterReceiver(mIntentReceiver);
		if (mVolumeReceiver != null)
			unregisterReceiver(mVolumeReceiver);
		PromotionSDK.onDes();
		super.onDestroy();
	}

	/**
	 * One click handler for every view registered with this activity, matched by object identity.
	 * The dialog buttons are compared first and are null until createPayDlg runs.
	 */
	public void onClick(View v) {
		if (v == cancel) {
			dlg.cancel();
		} else if (v == ok) {
			String marketUrl = "market://details?id=music.volume.equalizer.pro";
			try {
				// getLaunchIntentForPackage returns null when the store app is missing. The
				// exception this causes falls into the catch, which opens the same market URI with
				// a plain ACTION_VIEW intent.
				Uri uri = Uri.parse(marketUrl);
				Intent intent = getPackageManager().getLaunchIntentForPackage(
						"com.android.vending");
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(uri);
				startActivity(intent);
			} catch (Exception e) {
				Uri uri = Uri.parse(marketUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		} else if (v == eq_btn) {
			switchLayout(eq_btn);
		} else if (v == settings_btn) {
			startActivity(new Intent(this, SettingsActivity.class));
		} else if (v == close_btn) {
			PromotionSDK.exitWithRate();
		} else if (v == back_btn) {
			switchLayout(back_btn);
		} else if (v == moreVisualBtn) {
			// The embedded visualizer is released and nulled before the visualizer activity
			// starts; onActivityResult relinks it for request code 101.
			if (mVisualizerView != null) {
				mVisualizerView.release();
				mVisualizerView = null;
			}
			Intent intent = new Intent(this, VisualizerActivity.class);
			intent.putExtra("AUDIOSESSION_ID", 0);
			startActivityForResult(intent, 101);
		} else if (v == fullscreen) {
			// A new popup is built on every click, and building it moves the visualizer into the
			// popup's layout.
			initVisualizerPopWindow();
			visualizerPopupWindow.showAtLocation(close_btn, Gravity.CENTER, 0,
					0);
		} else if (v == unFullscreen) {
			// Interstitial pacing, shared with the EQ toggle and onActivityResult. clickNum stays
			// 0 until the first ad, so the first eligible click shows one if loaded. After that
			// every click counts, so the next ad comes at count 3, then 6.
			if (isShowad)
				clickNum++;
			if (clickNum % 3 == 0
					&& mEnterInterstitial != null
					&& mEnterInterstitial.isLoaded()) {
				mEnterInterstitial.show();
				isShowad = true;
			}
			// The dismiss listener set in initVisualizerPopWindow relinks the embedded visualizer.
			if (visualizerPopupWindow.isShowing()) {
				visualizerPopupWindow.dismiss();
				isUnFullbtnVisble = false;
			}
		} else if (v == eq_off_on_btn) {
			if (isShowad)
				clickNum++;
			if (clickNum % 3 == 0
					&& mEnterInterstitial != null
					&& mEnterInterstitial.isLoaded()) {
				mEnterInterstitial.show();
				isShowad = true;
			}
			try {
				if (mIsVibration)
					vb.vibrate(new long[] { 0, 30 }, -1);// 震动30ms
				// Toggles from the service's own state, not a local flag. Nothing here repaints
				// the controls; the UPDATE_UI_ACTION branch of MyReceiver enables or disables them
				// from the service state.
				mService.setEqualizer(!mService.getIsEqOn());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else if (v == preset_tv) {
			// The popup is rebuilt from fresh database rows before every show.
			initPresetPopupWindow();
			if (presetPopupWindow.isShowing()) {
				presetPopupWindow.dismiss();
			} else {
				presetPopupWindow.showAsDropDown(v);
			}

		} else if (v == reverb_tv) {
			initReverbPopupWindow();
			if (reverbPopupWindow.isShowing()) {
				reverbPopupWindow.dismiss();
			} else {
				reverbPopupWindow.showAsDropDown(v);
			}
		} else if (v == play) {
			try {
				// INTENT_ACTION_MUSIC_PLAYER asks the system for a music app. If none resolves,
				// startActivity throws, and a toast asks the user to start one themselves.
				Intent intent = new Intent(MediaStore.INTENT_ACTION_MUSIC_PLAYER);
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(
						this,
						"Sorry, Can not start your music application, you can start it manually, then, you will get a good sound effect.",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Wraps each reverb name in a one-entry map under "title", the key the SimpleAdapter binds to
	 * the preset_name text view. The list keeps the string array's order, which the
	 * position-to-value mapping depends on.
	 */
	private List<Map<String, String>> getReverbData() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (int i = 0; i < reverb_names.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("title", reverb_names[i]);
			list.add(map);
		}
		return list;
	}

	/**
	 * Preset popup: rebuilt on every open. Reverb popup: created once. Visualizer popup: rebuilt
	 * on every full-screen click.
	 */
	private PopupWindow presetPopupWindow, reverbPopupWindow, visualizerPopupWindow;
	private ListView preset_list, reverb_list;
	private TextView preset_save_user;
	private View presetWindowView, visualizerlayout;

	/**
	 * Inflates a list of reverb names and wires item clicks to the service. The window is created
	 * only on the first call.
	 */
	private void initReverbPopupWindow() {
		View presetWindowView = getLayoutInflater().inflate(
				R.layout.preset_list_layout, null);
		reverb_list = (ListView) presetWindowView
				.findViewById(R.id.preset_list);
		SimpleAdapter adapter = new SimpleAdapter(this, getReverbData(),
				R.layout.reverb_item, new String[] { "title" },
				new int[] { R.id.preset_name });
		reverb_list.setAdapter(adapter);
		reverb_list.setOnItemClickListener(new OnItemClickListener() {// 注册一个选择reverb模式项的事件
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Selecting a reverb gives a 20 ms buzz when vibration is on, shows the
						// name, closes the popup, then tells the service.
						if (mIsVibration)
							vb.vibrate(new long[] { 0, 20 }, -1);// 震动20ms
						reverb_tv.setText(reverb_names[position]);
						if (reverbPopupWindow.isShowing()) {
							reverbPopupWindow.dismiss();
						}
						// List position p sends reverb value p + 1 for positions 0 to 5, and
						// position 6 sends 0. For example, the third name, at position 2, sends 3.
						// onServiceConnected uses the inverse mapping to label the reverb.
						switch (position) {
						case 0:
							try {
								mService.setReverb(1);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
							break;
						case 1:
							try {
								mService.setReverb(2);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
							break;
						case 2:
							try {
								mService.setReverb(3);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
							break;
						case 3:
							try {
								mService.setReverb(4);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
							break;
						case 4:
							try {
								mService.setReverb(5);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
							break;
						case 5:
							try {
								mService.setReverb(6);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
							break;
						case 6:
							try {
								mService.setReverb(0);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
							break;
						}
					}
				});
		// The window takes the reverb label's width at the moment of creation. It is focusable,
		// with a background set, so touches outside can dismiss it.
		if (reverbPopupWindow == null) {
			reverbPopupWindow = new PopupWindow(presetWindowView,
					reverb_tv.getWidth(), LayoutParams.WRAP_CONTENT);
			reverbPopupWindow.setOutsideTouchable(true);
			reverbPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			reverbPopupWindow.setFocusable(true);
			reverbPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
		}
	}

	/**
	 * Builds the full-screen visualizer popup. The embedded view is released first, the popup's
	 * own VisualizerView is linked and given the current style, and the exit button fades in with
	 * the hide timer running.
	 */
	private void initVisualizerPopWindow() {
		visualizerPopupWindow = null;
		visualizerlayout = getLayoutInflater().inflate(
				R.layout.visualizer_popwindow, null);
		if (mVisualizerView != null) {
			mVisualizerView.release();
			mVisualizerView = null;
		}
		mVisualizerView = (VisualizerView) visualizerlayout
				.findViewById(R.id.visualizer);
		// link receives 0, the same value the visualizer activity gets as AUDIOSESSION_ID.
		mVisualizerView.link(0);
		// Passing null keeps the current style index instead of advancing it.
		changeVisualizer(null);
		mVisualizerView.setOnClickListener(mVisualizerListener);
		mVisualizerView.setOnTouchListener(mVisualizerTouchListener);
		unFullscreen=visualizerlayout.findViewById(R.id.unfull);
		unFullscreen.setOnClickListener(this);
		unFullscreen.setVisibility(View.VISIBLE);
		isUnFullbtnVisble = true;
		Animation a = AnimationUtils.loadAnimation(this,
				R.anim.full_btn_show);
		unFullscreen.startAnimation(a);
		cancelDelayHide();
		hideControllerDelay();
		// FILL_PARENT in both dimensions makes the popup cover the window; the caller shows it
		// centred on close_btn.
		visualizerPopupWindow = new PopupWindow(visualizerlayout,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		visualizerPopupWindow.setOutsideTouchable(true);
		visualizerPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		visualizerPopupWindow.setFocusable(true);
		visualizerPopupWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// On dismiss, the popup's visualizer is released and the embedded one in the
				// activity layout is looked up again, linked, styled and given both listeners,
				// undoing the swap made above.
				if (mVisualizerView != null) {
					mVisualizerView.release();
					mVisualizerView = null;
				}
				mVisualizerView = (VisualizerView) findViewById(R.id.visualizer);
				mVisualizerView.link(0);
				changeVisualizer(null);
				mVisualizerView.setOnClickListener(mVisualizerListener);
				mVisualizerView.setOnTouchListener(mVisualizerTouchListener);
				isUnFullbtnVisble = false;
			}
		});
		visualizerPopupWindow.setAnimationStyle(R.style.popwin_anim_style1);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The prompt is shown and then the default handling still runs.
		case KeyEvent.KEYCODE_BACK:
			PromotionSDK.exitWithRate();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Looks up every view and wires the listeners. It must run before the service binds, since
	 * onServiceConnected writes into these views.
	 */
	public void initView() {
		vb = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		main_layout = findViewById(R.id.main_layout);
		audio_layout = findViewById(R.id.audio_layout);
		equalizer_layout = findViewById(R.id.equalizer_layout);
		play = (ImageView) findViewById(R.id.play);
		play.setOnClickListener(this);
		fullscreen = findViewById(R.id.full);
		fullscreen.setOnClickListener(this);
		moreVisualBtn=findViewById(R.id.moreVisualBtn);
		moreVisualBtn.setOnClickListener(this);
		eq_btn = findViewById(R.id.eq_btn);
		eq_btn.setOnClickListener(this);

		settings_btn = findViewById(R.id.settings_btn);
		settings_btn.setOnClickListener(this);
		close_btn = findViewById(R.id.close_btn);
		close_btn.setOnClickListener(this);
		// A long press on close sends CLOSE_ACTION to the service, buzzes if vibration is on, and
		// finishes the activity.
		close_btn.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				startService(new Intent(EQActivity.this, EQService.class)
				.setAction(EQService.CLOSE_ACTION));
		if (mIsVibration)
			vb.vibrate(new long[] { 0, 30 }, -1);// 震动30ms
		finish();// 关闭页面
		return false;
			}
		});
		mVisualizerView = (VisualizerView) findViewById(R.id.visualizer);
		back_btn = findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		
		preset_tv = (TextView) findViewById(R.id.preset_tv);
		preset_tv.setOnClickListener(this);
		reverb_tv = (TextView) findViewById(R.id.reverb);
		reverb_tv.setOnClickListener(this);
		volume_tv = (TextView) findViewById(R.id.volume_tv);

		eq_off_on_btn = (ImageView) findViewById(R.id.eq_off_on_btn);
		eq_off_on_btn.setOnClickListener(this);

		bassRotatView = (RotatView) findViewById(R.id.bassRotatView);
		volumeRotatView = (RotatView) findViewById(R.id.myRotatView);
		volumeThumbRotatView = (RotatView) findViewById(R.id.volume_thumb);
		virtualizerRotatView = (RotatView) findViewById(R.id.virtualizerRotatView);
		// The first visualizer listeners are attached here; every later rebinding attaches the
		// same two listener objects again.
		mVisualizerView.setOnClickListener(mVisualizerListener);
		mVisualizerView.setOnTouchListener(mVisualizerTouchListener);
		volumeView = (ArcProgressView) findViewById(R.id.volume_level);
		volumeView.setImageResource(R.drawable.volume_level);

		volumeView_bg = (ArcProgressView) findViewById(R.id.volume_level_bg);
		volumeView_bg.setImageResource(R.drawable.volume_level_defalt);
		volumeView_bg.setDegree(360);

		bassView_bg = (ArcProgressView) findViewById(R.id.bassboot_level_bg);
		bassView_bg.setImageResource(R.drawable.progress_bar_bg);
		bassView_bg.setDegree(360);

		virtualizerView_bg = (ArcProgressView) findViewById(R.id.virtualizer_level_bg);
		virtualizerView_bg.setImageResource(R.drawable.progress_bar_bg);
		virtualizerView_bg.setDegree(360);
		bassView = (ArcProgressView) findViewById(R.id.bassboot_level);
		virtualizerView = (ArcProgressView) findViewById(R.id.virtualizer_level);
		bar1 = (SeekBar) findViewById(R.id.eq_bar1);
		bar2 = (SeekBar) findViewById(R.id.eq_bar2);
		bar3 = (SeekBar) findViewById(R.id.eq_bar3);
		bar4 = (SeekBar) findViewById(R.id.eq_bar4);
		bar5 = (SeekBar) findViewById(R.id.eq_bar5);
		bar1_bg = findViewById(R.id.bar1_bg);
		bar2_bg = findViewById(R.id.bar2_bg);
		bar3_bg = findViewById(R.id.bar3_bg);
		bar4_bg = findViewById(R.id.bar4_bg);
		bar5_bg = findViewById(R.id.bar5_bg);
		reverb_names = getResources().getStringArray(R.array.reverb_valune);

		tv1 = (TextView) findViewById(R.id.bar1_bottom_tv);
		tv2 = (TextView) findViewById(R.id.bar2_bottom_tv);
		tv3 = (TextView) findViewById(R.id.bar3_bottom_tv);
		tv4 = (TextView) findViewById(R.id.bar4_bottom_tv);
		tv5 = (TextView) findViewById(R.id.bar5_bottom_tv);
		// Volume dial: turns the dial position into a service volume and keeps the arc and the
		// thumb following the dial.
		volumeRotatView.setOnChangeListener(new OnChangeListener() {

			@Override
			public void onChange(float dataDegree) {
				try {
					// The volume is getDeta_degree() times the service's maximum, truncated. For
					// example, 0.5 with a maximum of 15 gives (int) 7.5 = 7.
					int now = (int) (volumeRotatView.getDeta_degree() * mService
							.getMaxVolume());
					// The service call, the buzz and the label change happen only when the
					// truncated value changes, not on every small move.
					if (oldVolume != now) {
						mService.setVolume(now);
						if (mIsVibration)
							vb.vibrate(new long[] { 0, 20 }, -1);
						volume_tv.setText("" + now);
						oldVolume = now;
					}
					// Once the dial moves past minArc while the thumb shows its empty drawable,
					// the normal thumb is restored.
					if (dataDegree > RotatView.minArc && isvolumeThumbNull) {
						volumeThumbRotatView
								.setRotatDrawableResource(R.drawable.volume_thumb);
						isvolumeThumbNull = false;
					}
					// The arc and the thumb receive the raw degree on every call, so they track
					// the dial smoothly between volume steps.
					volumeView.setDegree(dataDegree);
					volumeThumbRotatView.setDegree(dataDegree);
					volumeThumbRotatView.postInvalidate();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
		// Bass dial: sends the strength on every change and buzzes at detent changes.
		bassRotatView.setOnChangeListener(new OnChangeListener() {

			@Override
			public void onChange(float dataDegree) {
				try {
					// Twelve detents: the truncated product of getDeta_degree() and 12. For
					// example, 0.3 gives detent 3.
					int now = (int) (bassRotatView.getDeta_degree() * 12);
					if (oldBass != now) {
						if (mIsVibration) {
							vb.vibrate(new long[] { 0, 20 }, -1);
						}
						oldBass = now;
					}
					// The strength sent is getDeta_degree() times 1000, truncated, and it is sent
					// on every change, not only at a new detent. onServiceConnected divides by
					// 1000 to place the dial.
					mService.setBassLevel((int) (bassRotatView.getDeta_degree() * 1000));
					bassView.setDegree(bassRotatView.getDegree());
					// A second buzz fires when the truncated dial degree is a multiple of 22.
					if ((int) (bassRotatView.getDegree()) % 22 == 0) {
						if (mIsVibration)
							vb.vibrate(new long[] { 0, 20 }, -1);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
		// Virtualizer dial: the same detent and strength handling as the bass dial, sent through
		// setVirtualizer.
		virtualizerRotatView.setOnChangeListener(new OnChangeListener() {

			@Override
			public void onChange(float dataDegree) {
				try {
					int now = (int) (virtualizerRotatView.getDeta_degree() * 12);
					if (oldVirtualizer != now) {
						if (mIsVibration)
							vb.vibrate(new long[] { 0, 20 }, -1);
						oldVirtualizer = now;
					}
					mService.setVirtualizer((int) ((virtualizerRotatView
							.getDeta_degree() * 1000)));
					virtualizerView.setDegree(virtualizerRotatView.getDegree());
					if((int)(virtualizerRotatView.getDegree())%22==0){
						if (mIsVibration)
							vb.vibrate(new long[] { 0, 20 }, -1);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
		// Takes every touch on the thumb, so it cannot be turned by itself. It moves only through
		// setDegree calls from the volume dial's listener.
		volumeThumbRotatView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});

		// Shows the pressed drawable while touched. Returning false lets the dial's own touch
		// handling still receive each event.
		volumeRotatView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					volumeRotatView
							.setRotatDrawableResource(R.drawable.volume_on);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// minArc + Arc/MAXVOLUME is the degree onServiceConnected gives volume 1. A
					// release short of it shows the muted drawables and snaps the dial, thumb and
					// arc back to minArc.
					if (volumeRotatView.getDegree() < (RotatView.minArc + RotatView.Arc
							/ EQService.MAXVOLUME)) {
						volumeRotatView
								.setRotatDrawableResource(R.drawable.volume_off);
						volumeThumbRotatView
								.setRotatDrawableResource(R.drawable.volume_thumb_null);
						isvolumeThumbNull = true;
						volumeRotatView.setDegree(RotatView.minArc);
						volumeThumbRotatView.setDegree(RotatView.minArc);
						volumeView.setDegree(RotatView.minArc);
					} else {
						volumeRotatView
								.setRotatDrawableResource(R.drawable.volume);
						volumeThumbRotatView
								.setRotatDrawableResource(R.drawable.volume_thumb);
						isvolumeThumbNull = false;
					}
					break;
				}
				return false;
			}
		});
		// The bass dial shows its pressed drawable while touched, and on release shows off at or
		// below minArc and normal above it.
		bassRotatView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					bassRotatView.setRotatDrawableResource(R.drawable.bass_on);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (bassRotatView.getDegree() <= RotatView.minArc)
						bassRotatView
								.setRotatDrawableResource(R.drawable.bass_off);
					else
						bassRotatView.setRotatDrawableResource(R.drawable.bass);
					break;
				}
				return false;
			}
		});
		// The virtualizer dial reuses the bass drawables with the same rule.
		virtualizerRotatView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					virtualizerRotatView
							.setRotatDrawableResource(R.drawable.bass_on);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (virtualizerRotatView.getDegree() <= RotatView.minArc)
						virtualizerRotatView
								.setRotatDrawableResource(R.drawable.bass_off);
					else
						virtualizerRotatView
								.setRotatDrawableResource(R.drawable.bass);

					break;
				}

				return false;
			}
		});
		// Arrays let one listener class serve all five bars, with n as the band index for the
		// service and the label.
		final SeekBar[] eq_bars = { bar1, bar2, bar3, bar4, bar5 };
		final TextView[] tvs = { tv1, tv2, tv3, tv4, tv5 };
		for (int i = 0; i < eq_bars.length; i++) {
			final int n = i;
			eq_bars[n].setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				public void onStopTrackingTouch(SeekBar seekBar) {

				}

				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {

					try {
						// A progress of 0 reaches the service only from the user: setMax on
						// connect reports the bar's initial 0, which must not reset the band.
						// The level sent is progress minus half of MAX_EQ_LEVEL. For example,
						// with MAX_EQ_LEVEL 30, progress 20 sends +5 and progress 0 sends -15.
						if (mService != null && (progress != 0 || fromUser)) {
							mService.setBandLevel(n, progress
									- EQService.MAX_EQ_LEVEL / 2);
							
							// Matching pass, skipped while a preset is being applied through the
							// choose flag.
							if (!choose) {
								// Compares each preset's five args with the service's band levels,
								// and the first full match names the sound and stops. Each preset
								// that does not match writes the user label first, so after the
								// loop the label is the match or, with no match, user. An empty
								// list leaves the label and isUser unchanged.
								for (int j = 0; j < presetEqualizers.size(); j++) {
									if (mService.getBandLevel(0) == presetEqualizers
											.get(j).getArg1()
											&& mService.getBandLevel(1) == presetEqualizers
													.get(j).getArg2()
											&& mService.getBandLevel(2) == presetEqualizers
													.get(j).getArg3()
											&& mService.getBandLevel(3) == presetEqualizers
													.get(j).getArg4()
											&& mService.getBandLevel(4) == presetEqualizers
													.get(j).getArg5()) {
										preset_tv
												.setText(presetEqualizers
														.get(j).getName());
										EQService.PRESET_NAME = presetEqualizers
												.get(j).getName();
										if (mService != null)
											mService.updatenotification(true);
										isUser = false;
										break;
									} else {

										preset_tv.setText(R.string.user);
										EQService.PRESET_NAME = getString(R.string.user);
										if (mService != null)
											mService.updatenotification(true);
										isUser = true;
									}
								}
							}
						}
						// The label is written even when the service call is skipped, so it always
						// shows the bar's signed level. The save dialog later parses these labels
						// back into a preset's five values.
						tvs[n].setText(""
								+ (progress - EQService.MAX_EQ_LEVEL / 2));

						if (mIsVibration)
							vb.vibrate(new long[] { 0, 20 }, -1);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Rebuilds the preset popup from scratch on every open: list, save row and edit dialogs.
	 */
	private void initPresetPopupWindow() {

		presetPopupWindow = null;
		// Reloading here also replaces the list the seek-bar matching reads, so new, renamed or
		// deleted presets take part at once.
		presetEqualizers = DbMgr.query();
		presetWindowView = getLayoutInflater().inflate(
				R.layout.preset_list_layout, null);
		preset_list = (ListView) presetWindowView
				.findViewById(R.id.preset_list);
		preset_save_user = (TextView) presetWindowView
				.findViewById(R.id.save_user);
		preset_save_user.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
		// Saving the current bands as a preset: the popup closes first, then a dialog asks for a
		// name.
		if (presetPopupWindow.isShowing()) {
		presetPopupWindow.dismiss();			
		}
								
			Dialog dlg = new Dialog(EQActivity.this);
			dlg.show();
			dlg.setCanceledOnTouchOutside(false);
			Window window = dlg.getWindow();
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			View v1 = LayoutInflater.from(EQActivity.this).inflate(
					R.layout.save_preset, null);
			window.setContentView(v1);
			final EditText etv = (EditText) v1.findViewById(R.id.rename_etv);
			// Focus plus a forced soft-keyboard toggle opens the keyboard on the name field right
			// away. Each exit path below hides it again.
			etv.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(etv, InputMethodManager.SHOW_FORCED);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
					InputMethodManager.HIDE_IMPLICIT_ONLY);
			v1.findViewById(R.id.save).setOnClickListener(
					new OnClickListener() {
						public void onClick(View v) {
							// Empty names are refused with a toast and the dialog stays open.
							if (!etv.getText().toString().equals("")) {
								PresetEqualizer p = new PresetEqualizer();
								p.setName(etv.getText().toString());// 获得名字
								// The five values are parsed from the band labels, which hold each
								// bar's progress minus half of MAX_EQ_LEVEL, not from the bars
								// themselves.
								p.setArg1(Integer.parseInt(tv1.getText()
										.toString()));// 获得EQ的bar1
								p.setArg2(Integer.parseInt(tv2.getText()
										.toString()));// 获得EQ的bar2
								p.setArg3(Integer.parseInt(tv3.getText()
										.toString()));// 获得EQ的bar3
								p.setArg4(Integer.parseInt(tv4.getText()
										.toString()));// 获得EQ的bar4
								p.setArg5(Integer.parseInt(tv5.getText()
										.toString()));// 获得EQ的bar5
								try {
									// On success, the new name becomes the label and the
									// notification text, and the sound is no longer user.
									DbMgr.add(p);
									preset_tv.setText(etv.getText()
											.toString());
									EQService.PRESET_NAME = etv.getText().toString();
									if (mService != null)
										mService.updatenotification(true);
									isUser = false;
									InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
									if (imm.isActive()) {
										imm.hideSoftInputFromWindow(
												etv.getWindowToken(), 0);
									}

									dlg.dismiss();
								} catch (Exception e) {
									// A failure whose message starts with UNIQUE opens a replace
									// dialog. Any other failure is caught with no feedback, and
									// the name dialog stays open.
									if(e.getMessage().startsWith("UNIQUE")){
									Dialog dlg1 = new Dialog(
											EQActivity.this);
									dlg1.show();
									dlg1.setCanceledOnTouchOutside(false);
									Window window = dlg1
											.getWindow();
									window.setBackgroundDrawable(new ColorDrawable(
											Color.TRANSPARENT));
									View v1 = LayoutInflater
											.from(EQActivity.this)
											.inflate(
													R.layout.replace_preset,
													null);
									window.setContentView(v1);
									final View overwrite = v1.findViewById(R.id.replace);
									overwrite
											.setOnClickListener(new OnClickListener() {
												public void onClick(View v) {
													PresetEqualizer p = new PresetEqualizer();
													p.setName(etv.getText().toString());// 获得名字
													p.setArg1(Integer.parseInt(tv1.getText().toString()));// 获得EQ的bar1
													p.setArg2(Integer.parseInt(tv2.getText().toString()));// 获得EQ的bar2
													p.setArg3(Integer.parseInt(tv3.getText().toString()));// 获得EQ的bar3
													p.setArg4(Integer.parseInt(tv4.getText().toString()));// 获得EQ的bar4
													p.setArg5(Integer.parseInt(tv5.getText().toString()));// 获得EQ的bar5
													// Overwrite path: the values are rebuilt from the
													// labels and written with DbMgr.update under the
													// entered name, then both dialogs close.
													DbMgr.update(
															p,
															etv.getText()
																	.toString());
													preset_tv.setText(etv
															.getText()
															.toString());
													EQService.PRESET_NAME = etv
															.getText().toString();
													try {
														if (mService != null)
															mService.updatenotification(true);
													} catch (RemoteException e2) {
													}
													isUser = false;
													InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
													if (imm.isActive()) {
														imm.hideSoftInputFromWindow(
																overwrite
																		.getWindowToken(),
																0);
													}
													dlg1.dismiss();
													dlg.dismiss();
												}
											});
									v1.findViewById(R.id.cancel)
											.setOnClickListener(new OnClickListener() {
												public void onClick(
														View v) {
													dlg1.cancel();
												}
											});
									}
								}
							} else {
								Toast.makeText(
										EQActivity.this,
										getString(R.string.enter_preset_name_hint),
										Toast.LENGTH_SHORT).show();
							}
						}
					});
			v1.findViewById(R.id.cancel).setOnClickListener(
					new OnClickListener() {
						public void onClick(View v) {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							if (imm.isActive()) {
								imm.hideSoftInputFromWindow(etv.getWindowToken(), 0);
							}
							dlg.dismiss();
						}
					});
		}
									});
		// The save row is offered only while the bands match no preset.
		if (isUser) {
			preset_save_user.setVisibility(View.VISIBLE);
		} else
			preset_save_user.setVisibility(View.GONE);
		presetListAdapter adapter = new presetListAdapter(this, presetEqualizers);
		preset_list.setAdapter(adapter);
		preset_list.setOnItemClickListener(new OnItemClickListener() {// 注册一个选择EQ模式项的事件
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// choose stays true while all five bars are set below, so the listener
						// each setProgress fires does not re-run matching.
						choose = true;
						preset_tv.setText(presetEqualizers.get(position).getName());
						EQService.PRESET_NAME = presetEqualizers.get(position).getName();
						isUser = false;
						if (presetPopupWindow.isShowing()) {
							presetPopupWindow.dismiss();
						}
						try {
							if (mService != null)
								mService.updatenotification(true);
							final SeekBar[] bar = { bar1, bar2, bar3, bar4,
									bar5 };
							final TextView[] tvs = { tv1, tv2, tv3, tv4, tv5 };

							// For each band, the service gets the stored level, the bar gets the
							// level plus half of MAX_EQ_LEVEL, and the label gets the level. For
							// example, a level of -5 with a MAX_EQ_LEVEL of 20 sets progress 5.
							mService.setBandLevel(0, presetEqualizers
									.get(position).getArg1());
							bar[0].setProgress(presetEqualizers.get(position)
									.getArg1() + EQService.MAX_EQ_LEVEL / 2);
							tvs[0].setText(""
									+ presetEqualizers.get(position).getArg1());
							mService.setBandLevel(1, presetEqualizers.get(
									position).getArg2());
							bar[1].setProgress(presetEqualizers.get(position)
									.getArg2() + EQService.MAX_EQ_LEVEL / 2);
							tvs[1].setText(""
									+ presetEqualizers.get(position).getArg2());
							mService.setBandLevel(2, presetEqualizers.get(
									position).getArg3());
							bar[2].setProgress(presetEqualizers.get(position)
									.getArg3() + EQService.MAX_EQ_LEVEL / 2);
							tvs[2].setText(""
									+ presetEqualizers.get(position).getArg3());
							mService.setBandLevel(3, presetEqualizers.get(
									position).getArg4());
							bar[3].setProgress(presetEqualizers.get(position)
									.getArg4() + EQService.MAX_EQ_LEVEL / 2);
							tvs[3].setText(""
									+ presetEqualizers.get(position).getArg4());
							mService.setBandLevel(4, presetEqualizers.get(
									position).getArg5());
							bar[4].setProgress(presetEqualizers.get(position)
									.getArg5() + EQService.MAX_EQ_LEVEL / 2);
							tvs[4].setText(""+presetEqualizers.get(position).getArg5());
							// Matching resumes only after all five bands are set, so the next user
							// drag labels the sound again.
							choose = false;
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				});
		// A long press opens an edit dialog for that preset, offering delete, rename or cancel.
		preset_list.setOnItemLongClickListener(new OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View v1,
					int position, long id) {
				if (mIsVibration)
					vb.vibrate(new long[] { 0, 30 }, -1);// 震动30ms
				if (presetPopupWindow.isShowing()) {
					presetPopupWindow.dismiss();
				}
				Dialog dlg = new Dialog(EQActivity.this);
				dlg.show();
				dlg.setCanceledOnTouchOutside(false);
				Window window = dlg.getWindow();
				window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				View v = LayoutInflater.from(EQActivity.this).inflate(
						R.layout.edit_preset, null);
				window.setContentView(v);
				final EditText etv = (EditText) v.findViewById(R.id.rename_etv);
				etv.setText(presetEqualizers.get(position).getName());
				etv.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(etv, InputMethodManager.SHOW_FORCED);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
						InputMethodManager.HIDE_IMPLICIT_ONLY);
				v.findViewById(R.id.delete).setOnClickListener(
						new OnClickListener() {
							public void onClick(View v) {
								// Deleting the preset currently named in the label switches the
								// label, the notification and isUser to the user setting.
								DbMgr.delete(presetEqualizers.get(position));
								if (preset_tv.getText().equals(
										presetEqualizers.get(position).getName())) {
									preset_tv.setText(R.string.user);
									EQService.PRESET_NAME = getString(R.string.user);
									if (mService != null)
										try {
											mService.updatenotification(true);// 更新通知
										} catch (RemoteException e) {
										}
									isUser = true;// 是用户模式
								}
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								if (imm.isActive()) {
									imm.hideSoftInputFromWindow(
											etv.getWindowToken(), 0);
								}
								dlg.dismiss();
							}
						});
				v.findViewById(R.id.save).setOnClickListener(
						new OnClickListener() {
							public void onClick(View v) {
								if (!etv.getText().toString().equals("")) {
									try {
										// The row is looked up by the old preset object and given
										// the new name. A clash with an existing name takes the
										// UNIQUE branch below. It runs first, so a clash leaves the
										// label as it was.
										DbMgr.update(presetEqualizers.get(position),
												etv.getText().toString());
										if (preset_tv.getText().equals(
												presetEqualizers.get(position)
														.getName())) {
											preset_tv.setText(etv.getText()
													.toString());
											EQService.PRESET_NAME = etv.getText().toString();
											if (mService != null)
												mService.updatenotification(true);
											isUser = false;
										}
										InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
										if (imm.isActive()) {
											imm.hideSoftInputFromWindow(
													etv.getWindowToken(), 0);
										}

										dlg.dismiss();
									} catch (Exception e) {
										if(e.getMessage().startsWith("UNIQUE")){
										Toast.makeText(
												EQActivity.this,
												getString(R.string.toast_isHavePreset),
												Toast.LENGTH_SHORT).show();
										}
									}
								} else {
									Toast.makeText(
											EQActivity.this,
											getString(R.string.enter_preset_name_hint),
											Toast.LENGTH_SHORT).show();
								}
							}
						});
				v.findViewById(R.id.cancel).setOnClickListener(
						new OnClickListener() {
							public void onClick(View v) {
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								if (imm.isActive()) {
									imm.hideSoftInputFromWindow(etv.getWindowToken(), 0);
								}
								dlg.dismiss();
							}
						});
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		// The preset window takes the label's width at each build, and is focusable so outside
		// touches close it.
		presetPopupWindow = new PopupWindow(presetWindowView,
				preset_tv.getWidth(), LayoutParams.WRAP_CONTENT);
		presetPopupWindow.setOutsideTouchable(true);
		presetPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		presetPopupWindow.setFocusable(true);
		presetPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
	}

	/**
	 * Builds an upgrade dialog whose two buttons are stored in the cancel and ok fields. onClick
	 * compares against those fields, so cancel dismisses the dialog and ok opens the store page.
	 */
	private void createPayDlg() {
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window window = dlg.getWindow();
		v = LayoutInflater.from(this).inflate(R.layout.get_pay, null);
		window.setContentView(v);
		cancel = (Button) v.findViewById(R.id.negativeButton);
		ok = (Button) v.findViewById(R.id.positiveButton);
		cancel.setOnClickListener(this);
		ok.setOnClickListener(this);

	}

	/**
	 * Visualizer clicks cycle the style only while the relevant overlay button is visible. With
	 * the popup open that is the exit button; otherwise music must be playing and the full-screen
	 * button must be shown.
	 */
	private OnClickListener mVisualizerListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(EQActivity.this, "mVisualizerListener");
			if (visualizerPopupWindow != null
					&& visualizerPopupWindow.isShowing()) {
				if (isUnFullbtnVisble)
					changeVisualizer(v);
			} else {
				if (play.getVisibility() == View.GONE && isFullbtnVisble) {
					changeVisualizer(v);
				}
			}
		}
	};
	/**
	 * While overlay buttons are visible, every touch restarts the hide timer and returns false, so
	 * the click listener can still fire.
	 */
	private OnTouchListener mVisualizerTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (isUnFullbtnVisble) {
				cancelDelayHide();
				hideControllerDelay();
			} else if (isFullbtnVisble) {
				cancelDelayHide();
				hideControllerDelay();
			} else {
				// While the buttons are hidden, a down event reveals them, whichever of the
				// embedded or popup set applies, and starts the timer.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (play.getVisibility() == View.GONE
							&& fullscreen.getVisibility() == View.GONE) {

						fullscreen.setVisibility(View.VISIBLE);
						isFullbtnVisble = true;
						Animation a = AnimationUtils.loadAnimation(
								EQActivity.this, R.anim.full_btn_show);
						fullscreen.startAnimation(a);
						moreVisualBtn.setVisibility(View.VISIBLE);
						moreVisualBtn.startAnimation(a);
					}
					if (visualizerPopupWindow != null
							&& visualizerPopupWindow.isShowing()
							&& unFullscreen.getVisibility() == View.GONE) {

						unFullscreen.setVisibility(View.VISIBLE);
						isUnFullbtnVisble = true;
						Animation a = AnimationUtils.loadAnimation(
								EQActivity.this, R.anim.full_btn_show);
						unFullscreen.startAnimation(a);
					}
					cancelDelayHide();
					hideControllerDelay();
				}
				// The whole gesture is consumed in the hidden state, so the first tap only reveals
				// the buttons and never changes the style.
				return true;
			}
			return false;
		}
	};

	/*
	 * 与EQService的连接，连接成功后按服务的当前状态初始化界面
	 */
	private ServiceConnection osc = new ServiceConnection() {
		// Copies the service state into every control, picks the starting panel from the launch
		// action, and links the visualizer.
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IEqualizerService.Stub.asInterface(service); // 连接服务
			try {
				// Marks in the service's static flag that the service has been connected to since
				// it started.
				EQService.is_First_start_Service = false;// 标记服务已不是首次启动
				// setMax comes before setProgress, so the band positions below are measured
				// against the band range rather than the bar's earlier maximum.
				bar1.setMax(EQService.MAX_EQ_LEVEL);
				bar2.setMax(EQService.MAX_EQ_LEVEL);
				bar3.setMax(EQService.MAX_EQ_LEVEL);
				bar4.setMax(EQService.MAX_EQ_LEVEL);
				bar5.setMax(EQService.MAX_EQ_LEVEL);
				int half = EQService.MAX_EQ_LEVEL / 2;
				// 设置5个bar上的频率值
				bar1.setProgress(mService.getBandLevel(0) + half);
				bar2.setProgress(mService.getBandLevel(1) + half);
				bar3.setProgress(mService.getBandLevel(2) + half);
				bar4.setProgress(mService.getBandLevel(3) + half);
				bar5.setProgress(mService.getBandLevel(4) + half);

				// Same matching rule as the seek-bar listener: the first preset whose five args
				// equal the service's levels names the sound, otherwise the label reads user.
				for (int j = 0; j < presetEqualizers.size(); j++) {
					if (mService.getBandLevel(0) == presetEqualizers.get(j)
							.getArg1()
							&& mService.getBandLevel(1) == presetEqualizers.get(
									j).getArg2()
							&& mService.getBandLevel(2) == presetEqualizers.get(
									j).getArg3()
							&& mService.getBandLevel(3) == presetEqualizers.get(
									j).getArg4()
							&& mService.getBandLevel(4) == presetEqualizers.get(
									j).getArg5()) {
						preset_tv.setText(presetEqualizers.get(j).getName());// 设置名字
						EQService.PRESET_NAME = presetEqualizers.get(j).getName();
						if (mService != null)
							mService.updatenotification(true);// 更新通知
						isUser = false; // 不是用户模式
						break;
					} else {

						preset_tv.setText(R.string.user);
						EQService.PRESET_NAME = getString(R.string.user);
						if (mService != null)
							mService.updatenotification(true);
						isUser = true;
					}
				}
				// Inverse of the reverb list mapping: service value 0 shows the seventh name, and
				// a value v from 1 to 6 shows name v - 1. For example, 3 shows the third name.
				int i = mService.getReverb(); // 取EQService傳來的reverb狀態
				switch (i) {
				case 0:
					reverb_tv.setText(reverb_names[6]);
					break;
				case 1:
					reverb_tv.setText(reverb_names[0]);
					break;
				case 2:
					reverb_tv.setText(reverb_names[1]);
					break;
				case 3:
					reverb_tv.setText(reverb_names[2]);
					break;
				case 4:
					reverb_tv.setText(reverb_names[3]);
					break;
				case 5:
					reverb_tv.setText(reverb_names[4]);
					break;
				case 6:
					reverb_tv.setText(reverb_names[5]);
					break;
				}
				// The dial degree is minArc plus the fraction currentVolume / MAXVOLUME of Arc.
				// For example, with a MAXVOLUME of 15, volume 5 puts it a third of the way along
				// the arc.
				float currentVolume = mService.getCurrentVolume(); // 取得當前的音量值
				// At zero volume, the dial, arc and thumb rest at minArc with the muted drawables,
				// and isvolumeThumbNull is set.
				if (currentVolume > 0) {
					volumeRotatView.setRotatDrawableResource(R.drawable.volume);
					volumeThumbRotatView
							.setRotatDrawableResource(R.drawable.volume_thumb);
					volumeRotatView.setDegree((currentVolume / EQService.MAXVOLUME)
							* (RotatView.Arc) + RotatView.minArc);
					volumeThumbRotatView.setDegree((currentVolume / EQService.MAXVOLUME)
							* (RotatView.Arc) + RotatView.minArc);
					volumeView.setDegree((currentVolume / EQService.MAXVOLUME)
							* RotatView.Arc + RotatView.minArc);
					isvolumeThumbNull = false;
				} else {
					volumeRotatView
							.setRotatDrawableResource(R.drawable.volume_off);
					volumeThumbRotatView
							.setRotatDrawableResource(R.drawable.volume_thumb_null);
					volumeRotatView.setDegree(RotatView.minArc);
					volumeView.setDegree(RotatView.minArc);
					volumeThumbRotatView.setDegree(RotatView.minArc);
					isvolumeThumbNull = true;
				}
				volume_tv.setText("" + (int) (currentVolume));
				// Storing the service's value keeps the dial listener from resending it until the
				// user actually changes the step.
				oldVolume = currentVolume;
				float bass = mService.getBassLevel(); // 取得目前bass值
				if (bass > 0) {
					bassRotatView.setRotatDrawableResource(R.drawable.bass);
				} else {
					bassRotatView.setRotatDrawableResource(R.drawable.bass_off);
				}
				// Strength is placed as a fraction of 1000 along the arc. For example, a bass of
				// 500 puts the dial at minArc + Arc / 2.
				bassRotatView.setDegree((bass / 1000) * RotatView.Arc + RotatView.minArc);
				bassView.setDegree((bass / 1000) * RotatView.Arc + RotatView.minArc);
				oldBass = (((int) bass) / 1000) * 24;
				float vir = mService.getVirtualizer(); // 取得目前環繞值
				if (vir > 0) {
					virtualizerRotatView
							.setRotatDrawableResource(R.drawable.bass);
				} else {
					virtualizerRotatView
							.setRotatDrawableResource(R.drawable.bass_off);
				}
				virtualizerRotatView.setDegree((vir / 1000) * RotatView.Arc
						+ RotatView.minArc);
				virtualizerView.setDegree((vir / 1000) * RotatView.Arc
						+ RotatView.minArc);
				oldVirtualizer = (((int) vir) / 1000) * 24;
				// With the EQ off, the bars, labels, reverb and both dials are disabled and greyed
				// to rgb 82. With it on, labels go back to 209 or 255 and the arcs take the on
				// drawable.
				if (mService.getIsEqOn() == false) {
					bar1.setEnabled(false);
					bar2.setEnabled(false);
					bar3.setEnabled(false);
					bar4.setEnabled(false);
					bar5.setEnabled(false);
					preset_tv.setEnabled(false);
					reverb_tv.setEnabled(false);
					eq_off_on_btn.setImageResource(R.drawable.eq_off);
					virtualizerRotatView.setEnabled(false);
					bassRotatView.setEnabled(false);
					tv1.setTextColor(Color.rgb(82, 82, 82));
					tv2.setTextColor(Color.rgb(82, 82, 82));
					tv3.setTextColor(Color.rgb(82, 82, 82));
					tv4.setTextColor(Color.rgb(82, 82, 82));
					tv5.setTextColor(Color.rgb(82, 82, 82));
					preset_tv.setTextColor(Color.rgb(82, 82, 82));
					reverb_tv.setTextColor(Color.rgb(82, 82, 82));
					bassView.setImageResource(R.drawable.progress_bar_bg_off);
					virtualizerView.setImageResource(R.drawable.progress_bar_bg_off);
				} else {
					preset_tv.setEnabled(true);
					reverb_tv.setEnabled(true);
					eq_off_on_btn.setImageResource(R.drawable.eq_on);
					virtualizerRotatView.setEnabled(true);
					bassRotatView.setEnabled(true);
					preset_tv.setTextColor(Color.rgb(209, 209, 209));
					reverb_tv.setTextColor(Color.rgb(209, 209, 209));
					tv1.setTextColor(Color.rgb(255, 255, 255));
					tv2.setTextColor(Color.rgb(255, 255, 255));
					tv3.setTextColor(Color.rgb(255, 255, 255));
					tv4.setTextColor(Color.rgb(255, 255, 255));
					tv5.setTextColor(Color.rgb(255, 255, 255));
					bassView.setImageResource(R.drawable.progress_bar_bg_on);
					virtualizerView	.setImageResource(R.drawable.progress_bar_bg_on);
				}
				// A plain EQActivity action follows the notification preference, the .Bass action
				// always opens the equalizer panel, and any other action follows
				// start_equalizer_first.
				String action = getIntent().getAction(); // 得到点击的通知的动作
				if ((EqualizerUtils.APP_PACKAGE + ".EQActivity")
						.equals(action)) { // 普通启动
					if (mIsStartEqualizerFromNotificaton) {
						equalizer_layout.setVisibility(View.VISIBLE);
						audio_layout.setVisibility(View.GONE);
					} else {
						equalizer_layout.setVisibility(View.GONE);
						audio_layout.setVisibility(View.VISIBLE);
					}
				} else if ((EqualizerUtils.APP_PACKAGE + ".EQActivity.Bass")
						.equals(action)) { // 通过点击环绕或低音通知的动作开启本Activity
					audio_layout.setVisibility(View.GONE);
					equalizer_layout.setVisibility(View.VISIBLE);
				} else {

					if (mIsStartEqualizerFirst) {
						equalizer_layout.setVisibility(View.VISIBLE);
						audio_layout.setVisibility(View.GONE);
					} else {
						equalizer_layout.setVisibility(View.GONE);
						audio_layout.setVisibility(View.VISIBLE);
					}
				}
				// Applies the enable_reverb preference read in onCreate.
				if (mIsEnableReverb)
					reverb_tv.setVisibility(View.VISIBLE);
				else
					reverb_tv.setVisibility(View.GONE);
				// The embedded visualizer is linked only now that the service is connected, with
				// the style taken from the shared index.
				mVisualizerView.link(0);
				changeVisualizer(null);
				// A hidden play shortcut means music was playing at creation, so the full-screen
				// button is shown.
				if (play.getVisibility() == View.GONE) {
					fullscreen.setVisibility(View.VISIBLE);
					isFullbtnVisble = true;
					Animation a = AnimationUtils.loadAnimation(EQActivity.this,
							R.anim.volume_tv_show);
					fullscreen.startAnimation(a);
				}

			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		// Only the reference is dropped; the controls keep their last values.
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};

	/**
	 * 切換Visualizer顯示用
	 * 
	 * @param v
	 *            非null時切換到下一種顯示樣式
	 */
	public void changeVisualizer(View v) {
		// A non-null view advances the shared index around four styles, so index 3 goes back to 0.
		// A null view re-applies the current style.
		if (v != null)
			EQService.visualizer_index = (++EQService.visualizer_index) % 4;
		// Each case clears the view's renderers before adding one, so exactly one renderer is
		// drawn at a time.
		switch (EQService.visualizer_index) {
		case 0:
			mVisualizerView.clearRenderers();
			addBarGraphRenderers();
			break;
		case 1:
			mVisualizerView.clearRenderers();
			addCircleBarRenderer();
			break;
		case 2:
			mVisualizerView.clearRenderers();
			addLineRenderer();
			break;
		case 3:
			mVisualizerView.clearRenderers();
			addCircleRenderer();
			break;
		}

	}

	/**
	 * 用來設定Visualizer顯示環形柱狀的內容
	 */
	private void addCircleBarRenderer() {
		// Circle-bar style: an 8-pixel pink stroke drawn with the LIGHTEN blend mode.
		Paint paint = new Paint();
		paint.setStrokeWidth(8f); // 宽度
		paint.setAntiAlias(true);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
		paint.setColor(Color.argb(255, 222, 92, 143));
		CircleBarRenderer circleBarRenderer = new CircleBarRenderer(paint, 32,
				true);
		mVisualizerView.addRenderer(circleBarRenderer);
	}

	/**
	 * Circle style: a 3-pixel pink stroke, anti-aliased.
	 */
	private void addCircleRenderer() {
		Paint paint = new Paint();
		paint.setStrokeWidth(3f); // 宽度
		paint.setAntiAlias(true);
		paint.setColor(Color.argb(255, 222, 92, 143));
		CircleRenderer circleRenderer = new CircleRenderer(paint, true);
		mVisualizerView.addRenderer(circleRenderer);
	}

	/**
	 * 用來設定Visualizer顯示線條的內容
	 */
	private void addLineRenderer() {
		// Line style: a thin translucent blue line paint and a thicker, mostly opaque white paint
		// for flashes.
		Paint linePaint = new Paint();
		linePaint.setStrokeWidth(1f);
		linePaint.setAntiAlias(true);
		linePaint.setColor(Color.argb(88, 0, 128, 255));
		Paint lineFlashPaint = new Paint();
		lineFlashPaint.setStrokeWidth(5f);
		lineFlashPaint.setAntiAlias(true);
		lineFlashPaint.setColor(Color.argb(188, 255, 255, 255));
		LineRenderer lineRenderer = new LineRenderer(linePaint, lineFlashPaint,
				true);
		mVisualizerView.addRenderer(lineRenderer);
	}

	/**
	 * 用來設定Visualizer顯示柱狀圖的內容
	 */
	private void addBarGraphRenderers() {
		// Bar-graph style: a 3-pixel cyan stroke.
		Paint paint = new Paint();
		paint.setStrokeWidth(3f);
		paint.setAntiAlias(true);
		paint.setColor(Color.rgb(0, 252, 255));
		BarGraphRenderer barGraphRendererBottom = new BarGraphRenderer(3, paint,
				true);
		mVisualizerView.addRenderer(barGraphRendererBottom);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from the visualizer activity counts as an ad-eligible click, with the same
		// pacing as the EQ toggle.
		if (requestCode == 101) {
			if (isShowad)
				clickNum++;
			if (clickNum % 3 == 0
					&& mEnterInterstitial != null
					&& mEnterInterstitial.isLoaded()) {
				mEnterInterstitial.show();
				isShowad = true;
			}
			// The embedded visualizer is relinked one second after the return, with the current
			// style and both listeners.
			myHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mVisualizerView != null) {
						mVisualizerView.release();
						mVisualizerView = null;
					}
					mVisualizerView = (VisualizerView) findViewById(R.id.visualizer);
					mVisualizerView.link(0);
					changeVisualizer(null);
					mVisualizerView.setOnClickListener(mVisualizerListener);
					mVisualizerView.setOnTouchListener(mVisualizerTouchListener);
				}
			}, 1000);
		}
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Each key refreshes only its cached flag; values are read from the settings field, the
		// same default preferences this listener was registered on.
		if ("enable_vibration".equals(key)) {// 是否要震動
			mIsVibration = settings.getBoolean("enable_vibration", true);
		} else if ("start_equalizer_from_notification".equals(key)) {// 是否通过通知启动Equalizer
			mIsStartEqualizerFromNotificaton = settings.getBoolean(
					"start_equalizer_from_notification", false);
		} else if ("start_equalizer_first".equals(key)) {// 是否首先启动Equalizer
			mIsStartEqualizerFirst = settings.getBoolean(
					"start_equalizer_first", false);
		} else if ("auto_start_on_boot".equals(key)) {// 是否自动启动Equalizer
			mIsAutostart = settings.getBoolean("auto_start_on_boot", false);
		} else if ("enable_reverb".equals(key)) {// 是否启用reverb
			// Changing enable_reverb shows or hides the reverb label at once, without waiting for
			// a new connection.
			mIsEnableReverb = settings.getBoolean("enable_reverb", true);
			try {
				if (mIsEnableReverb)
					reverb_tv.setVisibility(View.VISIBLE);
				else
					reverb_tv.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if ("enable_reverb".equals(key)) {
			mIsEnableReverb = settings.getBoolean("enable_reverb", false);
			try {
				if (mIsEnableReverb) {
					reverb_tv.setVisibility(View.VISIBLE);
					int i = settings.getInt(this.getPackageName()
							+ "reverb_value", 1);
					mService.setReverb(i);
					switch (i) {
					case 0:
						reverb_tv.setText(reverb_names[6]);
						break;
					case 1:
						reverb_tv.setText(reverb_names[0]);
						break;
					case 2:
						reverb_tv.setText(reverb_names[1]);
						break;
					case 3:
						reverb_tv.setText(reverb_names[2]);
						break;
					case 4:
						reverb_tv.setText(reverb_names[3]);
						break;
					case 5:
						reverb_tv.setText(reverb_names[4]);
						break;
					case 6:
						reverb_tv.setText(reverb_names[5]);
						break;
					}
				} else {
					reverb_tv.setVisibility(View.GONE);
					mService.setReverb(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
	}

	@Override
	public void onAppInfoLoaded(ArrayList<GiftEntity> result) {
		// Hands the loaded promotion list to the SDK and refreshes its new-item count.
		PromotionSDK.InitAppInfoList(result);
		PromotionSDK.UpdateNewcount();

	}

	/**
	 * Handles the three EQService actions registered in onCreate. The action string is compared
	 * with equals, so a null action would throw.
	 */
	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// An exit broadcast from the service closes this screen.
			if (intent.getAction().equals(EQService.Exit_ACTION)) {
				EQActivity.this.finish();
			} else if (intent.getAction().equals(
					EQService.SOUND_STATE_CHANGE_ACTION)) {
				// Playback state changes toggle the play shortcut, and while music plays the
				// full-screen button appears with the hide timer running.
				if (play != null)
					if (mAudioManager.isMusicActive()) {
						play.setVisibility(View.GONE);
						fullscreen.setVisibility(View.VISIBLE);
						isFullbtnVisble = true;
						Animation a = AnimationUtils.loadAnimation(
								EQActivity.this, R.anim.volume_tv_show);
						fullscreen.startAnimation(a);
						cancelDelayHide();
						hideControllerDelay();
					} else
						play.setVisibility(View.VISIBLE);
			} else if (intent.getAction().equals(EQService.UPDATE_UI_ACTION)) {
				// Repaints the enabled state from the service's EQ on/off flag; nothing changes
				// while the service is disconnected.
				if (mService != null) {
					try {
						if (!mService.getIsEqOn()) {
							bar1.setEnabled(false);
							bar2.setEnabled(false);
							bar3.setEnabled(false);
							bar4.setEnabled(false);
							bar5.setEnabled(false);
							preset_tv.setEnabled(false);
							preset_tv.setTextColor(Color.rgb(82, 82, 82));
							reverb_tv.setEnabled(false);
							reverb_tv.setTextColor(Color.rgb(82, 82, 82));
							eq_off_on_btn.setImageResource(R.drawable.eq_off);
							virtualizerRotatView.setEnabled(false);
							bassRotatView.setEnabled(false);
							virtualizerRotatView
									.setRotatDrawableResource(R.drawable.bass_off);
							bassRotatView
									.setRotatDrawableResource(R.drawable.bass_off);
							bassView.setImageResource(R.drawable.progress_bar_bg_off);
							virtualizerView.setImageResource(R.drawable.progress_bar_bg_off);
							tv1.setTextColor(Color.rgb(82, 82, 82));
							tv2.setTextColor(Color.rgb(82, 82, 82));
							tv3.setTextColor(Color.rgb(82, 82, 82));
							tv4.setTextColor(Color.rgb(82, 82, 82));
							tv5.setTextColor(Color.rgb(82, 82, 82));
						} else {
							bar1.setEnabled(true);
							bar2.setEnabled(true);
							bar3.setEnabled(true);
							bar4.setEnabled(true);
							bar5.setEnabled(true);
							preset_tv.setEnabled(true);
							preset_tv.setTextColor(Color.rgb(209, 209, 209));
							reverb_tv.setEnabled(true);
							reverb_tv.setTextColor(Color.rgb(209, 209, 209));
							tv1.setTextColor(Color.rgb(255, 255, 255));
							tv2.setTextColor(Color.rgb(255, 255, 255));
							tv3.setTextColor(Color.rgb(255, 255, 255));
							tv4.setTextColor(Color.rgb(255, 255, 255));
							tv5.setTextColor(Color.rgb(255, 255, 255));
							eq_off_on_btn.setImageResource(R.drawable.eq_on);
							virtualizerRotatView.setEnabled(true);
							bassRotatView.setEnabled(true);
							// When re-enabled, each dial gets its normal drawable back only if its
							// level is above zero; otherwise it keeps the off drawable set when
							// disabled.
							if (mService.getVirtualizer() > 0)
								virtualizerRotatView
										.setRotatDrawableResource(R.drawable.bass);
							virtualizerView.setImageResource(R.drawable.progress_bar_bg_on);
							if (mService.getBassLevel() > 0)
								bassRotatView
										.setRotatDrawableResource(R.drawable.bass);
							bassView.setImageResource(R.drawable.progress_bar_bg_on);
						}

					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * Message what 1 hides the overlay buttons; every other what only goes to the default
	 * handling.
	 */
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				hideController();
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Removes any pending hide, so a newly scheduled one is the only one left.
	 */
	public void cancelDelayHide() {
		myHandler.removeMessages(1);
	}

	/**
	 * Schedules the hide TIME milliseconds from now, which is 3 seconds.
	 */
	public void hideControllerDelay() {
		myHandler.sendEmptyMessageDelayed(1, TIME);
	}

	/**
	 * Fades out and hides the full-screen and more-visualizer buttons, then the popup's exit
	 * button if the popup is showing, and clears the matching visibility flags.
	 */
	private void hideController() {
		if (fullscreen.getVisibility() == View.VISIBLE) {
			Animation a = AnimationUtils.loadAnimation(this,
					R.anim.full_btn_dismis);
			fullscreen.startAnimation(a);
			fullscreen.setVisibility(View.GONE);
			moreVisualBtn.setVisibility(View.GONE);
			moreVisualBtn.startAnimation(a);
			isFullbtnVisble = false;
		}
		// unFullscreen belongs to the popup's layout, so it is touched only while the popup is
		// showing.
		if (visualizerPopupWindow != null
				&& visualizerPopupWindow.isShowing()) {
			if (unFullscreen.getVisibility() == View.VISIBLE) {
				Animation a = AnimationUtils.loadAnimation(this,
						R.anim.full_btn_dismis);
				unFullscreen.startAnimation(a);
				unFullscreen.setVisibility(View.GONE);
				isUnFullbtnVisble = false;
			}
		}

	}

	/**
	 * Copies system volume changes into the volume dial, arc, thumb and label, using the same
	 * placement rule as onServiceConnected.
	 */
	private class MyVolumeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent.getAction().equals(
						"android.media.VOLUME_CHANGED_ACTION")) {
					// The volume is read from the service, so this needs the connection to be up
					// when a broadcast arrives.
					float currentVolume = mService.getCurrentVolume(); // 取得當前的音量值
					if (currentVolume > 0) {
						volumeRotatView
								.setRotatDrawableResource(R.drawable.volume);
						volumeThumbRotatView
								.setRotatDrawableResource(R.drawable.volume_thumb);
						volumeRotatView.setDegree((currentVolume / EQService.MAXVOLUME)
								* RotatView.Arc + RotatView.minArc);
						volumeThumbRotatView.setDegree((currentVolume / EQService.MAXVOLUME)
								* RotatView.Arc
								+ RotatView.minArc);
						volumeView.setDegree((currentVolume / EQService.MAXVOLUME)
								* RotatView.Arc + RotatView.minArc);
						isvolumeThumbNull = false;
					} else {
						volumeRotatView
								.setRotatDrawableResource(R.drawable.volume_off);
						volumeRotatView.setDegree(RotatView.minArc);
						volumeThumbRotatView
								.setRotatDrawableResource(R.drawable.volume_thumb_null);
						volumeView.setDegree(RotatView.minArc);
						volumeThumbRotatView.setDegree(RotatView.minArc);
						isvolumeThumbNull = true;
					}
					volume_tv.setText("" + (int) (currentVolume));
					// Updating oldVolume keeps the dial listener from sending the same value back
					// to the service.
					oldVolume = currentVolume;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Posts showPopWindowRunnable from onCreate; the runnable reschedules itself until the layout
	 * is measured.
	 */
	Handler mHandler = new Handler();
	Runnable showPopWindowRunnable = new Runnable() {

		@Override
		public void run() {
			View view = findViewById(R.id.main_layout);
			// Before the first layout pass the sizes are zero, so the runnable retries every 50 ms
			// until main_layout has both dimensions.
			if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
				// Removing callbacks drops any other pending copy of this runnable before the
				// one-time setup below.
				mHandler.removeCallbacks(this);
					mIsVibration = settings
						.getBoolean("enable_vibration", true);
					int padding;
					// getThumb exists from Jelly Bean on, so there the padding is half the thumb's
					// width. Older versions use the bar's thumb offset.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					padding = bar1.getThumb().getBounds().width() / 2;
					} else {
					padding = bar1.getThumbOffset();
					}
					// One LayoutParams object, bar1_bg's, with top and bottom margins equal to the
					// padding, is set on all five backgrounds. Each bar gets the same horizontal
					// padding and thumb offset, so each background is inset by the same amount as
					// its bar.
					LayoutParams params = (LayoutParams) bar1_bg
							.getLayoutParams();
					params.setMargins(0, padding, 0, padding);
					bar1.setThumbOffset(padding);
					bar1.setPadding(padding, 0, padding, 0);
					bar1_bg.setLayoutParams(params);
					bar2.setThumbOffset(padding);
					bar2.setPadding(padding, 0, padding, 0);
					bar2_bg.setLayoutParams(params);
					bar3.setThumbOffset(padding);
					bar3.setPadding(padding, 0, padding, 0);
					bar3_bg.setLayoutParams(params);
					bar4.setThumbOffset(padding);
					bar4.setPadding(padding, 0, padding, 0);
					bar4_bg.setLayoutParams(params);
					bar5.setThumbOffset(padding);
					bar5.setPadding(padding, 0, padding, 0);
					bar5_bg.setLayoutParams(params);

			} else {
				mHandler.postDelayed(this, 50);
			}
		}
	};
}
