package com.velreNo.MaherZain2016;

/** What happens at the end of a track or of the list; stored with name() in REPEAT_MODE. */
public enum RepeatMode {
	OFF, ONE_TRACK, ALL_TRACKS
}
