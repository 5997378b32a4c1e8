/*
 * Declares no state; an implementation decides what resetting means and how the next ad appears in
 * the given view.
 */
package com.velreNo.MaherZain2016;

import android.app.Activity;
import android.view.View;

/**
 * Picks the next network to try when an ad fails.
 */
interface AdFallback {
	void resetFallback();

	void showNextFallback(Activity activity, View adView);
}
