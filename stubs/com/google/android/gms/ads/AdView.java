// Stand-in for the ad service's banner view: no ads are fetched or shown.
package com.google.android.gms.ads;

/**
 * The real AdView is a ViewGroup; this extends only Object.
 */
public class AdView {
}
