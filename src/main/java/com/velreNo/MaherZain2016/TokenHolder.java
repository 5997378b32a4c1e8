/*
 * Holds one AnalyticsTracker made with the byte constructor; it is created when TokenHolder is
 * first initialized, which happens on first access to instance.
 */
package com.velreNo.MaherZain2016;

final class TokenHolder {
	public static final AnalyticsTracker instance = new AnalyticsTracker((byte) 0);
}
