/*
 * Base of every ad source: subclasses supply the request, availability check, container id and
 * display, while the three lifecycle hooks do nothing unless overridden.
 */
package com.velreNo.MaherZain2016;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * One ad network. FallbackAdManager sets fallback and isFallback before it shows a network's ad,
 * and forwards the activity lifecycle to the networks it holds.
 */
abstract class AdNetwork {
	/**
	 * Both fields start as null and false.
	 */
	AdFallback fallback;
	boolean isFallback;

	public abstract boolean requestAd(Activity activity, ViewGroup adViewGroup, AdRequest request);

	protected abstract boolean isAvailable();

	protected abstract int getContainerId();

	protected abstract boolean showAd(Activity activity, View container);

	void onCreate(Activity activity) {
	}

	void onResume(Activity activity) {
	}

	void onPause(Activity activity) {
	}
}
