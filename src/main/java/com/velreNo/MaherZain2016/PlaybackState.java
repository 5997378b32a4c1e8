/*
 * Four states; valueOf is case-sensitive, so names must match exactly as declared.
 */
package com.velreNo.MaherZain2016;

/** Playback state of a playlist and the player; stored with name(), read back with valueOf. */
public enum PlaybackState {
	Preparing, Stopped, Playing, Paused
}
