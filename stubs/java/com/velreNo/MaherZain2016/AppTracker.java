package com.velreNo.MaherZain2016;

import android.app.Activity;

/**
 * Stand-in for an outside app-tracking service, which this project does not rebuild: it records
 * and sends nothing.
 */
public final class AppTracker {
	public static void init(Activity activity) {
	}
}
