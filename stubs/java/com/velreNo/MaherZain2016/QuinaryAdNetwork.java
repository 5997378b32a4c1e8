package com.velreNo.MaherZain2016;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for an outside ad network's adapter, which this project does not rebuild: it requests
 * nothing, shows no ad and sends nothing.
 */
public final class QuinaryAdNetwork extends AdNetwork {
	@Override
	public boolean requestAd(Activity activity, ViewGroup adViewGroup, AdRequest request) {
		return false;
	}

	@Override
	protected boolean isAvailable() {
		return false;
	}

	@Override
	protected int getContainerId() {
		return 0;
	}

	@Override
	protected boolean showAd(Activity activity, View container) {
		return false;
	}
}
