package com.velreNo.MaherZain2016;

/**
 * The type of the screens' playlist-load field (Audio95560, Audio95561, Audio95562, Audio95640).
 * Nothing starts such a task: the playlist managers load the playlists, so it has no members.
 */
final class PlaylistLoadTask {
}
