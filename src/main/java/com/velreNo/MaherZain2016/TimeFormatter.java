/*
 * Formats a playback position for the on-screen time labels, clamping negative positions to zero.
 */
package com.velreNo.MaherZain2016;

/** Playback times for the time labels. */
final class TimeFormatter {
    private TimeFormatter() {
    }

    /** Milliseconds as minutes and two-digit seconds, "m:ss" (65000 -> "1:05"). */
    static String format(int ms) {
        // Sub-second parts are dropped, so 59999 ms shows "0:59".
        int seconds = Math.max(ms, 0) / 1000;
        int s = seconds % 60;
        return (seconds / 60) + (s < 10 ? ":0" : ":") + s;
    }
}
