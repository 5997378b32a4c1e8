/*
 * Chooses whether Playlist steps through indexes directly or through its shuffled order.
 */
package com.velreNo.MaherZain2016;

/** Order in which a playlist is played; stored with name() in the PLAYLIST_MODE preference. */
public enum PlayOrder {
	SEQUENTIAL, SHUFFLE
}
