/*
 * Only AUTOMATIC exists; Playlist and PlaylistExpander both start with it as default.
 */
package com.velreNo.MaherZain2016;

/** How a built playlist is loaded. */
public enum PlaylistLoadMode {
	AUTOMATIC
}
