/*
 * Pairs an activity with an intent so that the intent can be started later, from that same
 * activity, by calling start.
 */
package com.velreNo.MaherZain2016;

import android.app.Activity;
import android.content.Intent;

/**
 * An intent that an activity asks AnalyticsTracker to start.
 */
public final class IntentRequest {
	private final Activity activity;
	private final Intent intent;

	public IntentRequest(Activity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	/** Starts the intent from the activity that asked for it. */
	public void start() {
		activity.startActivity(intent);
	}
}
