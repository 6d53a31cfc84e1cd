// Stand-in for the ad service's full-screen ad: it never loads, so it is never shown.
package com.google.android.gms.ads;

/**
 * The real class needs a Context to construct; this takes none.
 */
public class InterstitialAd {
	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
