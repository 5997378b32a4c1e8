/*
 * AdNetwork with no behaviour: every request or show attempt returns false, it is never available
 * and its container id is 0.
 */
package com.velreNo.MaherZain2016;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoAdsNetworkAlt extends AdNetwork {
	@Override
	public final boolean requestAd(Activity activity, ViewGroup adViewGroup,
			AdRequest request) {
		return false;
	}

	@Override
	protected final boolean isAvailable() {
		return false;
	}

	@Override
	protected final int getContainerId() {
		return 0;
	}

	@Override
	protected final boolean showAd(Activity activity, View child) {
		return false;
	}
}
