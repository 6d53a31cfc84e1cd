// Stand-in for the maker's promotion SDK, an ad service: it fetches nothing, and exitWithRate()
// closes the screen given to InitMyActionBar without asking for a rating.
package net.coocent.android.xmlparser;

import android.app.Activity;

import java.util.ArrayList;

public class PromotionSDK {
	private static Activity activity;

	public static void InitMyActionBar(Activity screen, LoadAppInfoListener listener, String url) {
		activity = screen;
	}

	public static void InitAppInfoList(ArrayList<GiftEntity> result) {
	}

	public static void UpdateNewcount() {
	}

	public static void onResume() {
	}

	public static void onDes() {
		activity = null;
	}

	public static void exitWithRate() {
		if (activity != null)
			activity.finish();
	}
}
