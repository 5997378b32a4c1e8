package com.velreNo.MaherZain2016;

/**
 * Stand-in for an outside analytics service, which this project does not rebuild: it is never
 * enabled and sends nothing.
 */
public final class AdvancedAnalytics {
	public static boolean isEnabled() {
		return false;
	}
}
