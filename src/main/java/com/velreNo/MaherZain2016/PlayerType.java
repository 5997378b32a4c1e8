/*
 * Only one constant exists, so valueOf accepts nothing but the name STREAM.
 */
package com.velreNo.MaherZain2016;

/**
 * How AudioService plays a track. STREAM (ordinal 0) is the PLAYER_TYPE 0 that the screens send.
 */
public enum PlayerType {
	STREAM
}
