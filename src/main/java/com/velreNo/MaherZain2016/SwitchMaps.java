/*
 * Holds int tables that turn enum constants into case numbers for switches over PlayOrder,
 * PlaylistStatus, PlaybackState and RepeatMode. A switch looks up table[value.ordinal()]: each
 * listed constant maps to its number from 1 upward, and a slot never filled stays 0 and matches no
 * case.
 */
package com.velreNo.MaherZain2016;

final class SwitchMaps {
	/**
	 * Each table has one slot per enum constant; this one is created with its declaration, and the
	 * others are created in the static block just before they are filled.
	 */
	static final int[] $SwitchMap$com$velreNo$MaherZain2016$PlayOrder = new int[PlayOrder.values().length];
	static final int[] $SwitchMap$com$velreNo$MaherZain2016$PlaylistStatus;
	static final int[] $SwitchMap$com$velreNo$MaherZain2016$PlaybackState;
	static final int[] $SwitchMap$com$velreNo$MaherZain2016$RepeatMode;

	static {
		// NoSuchFieldError is thrown at run time when a referenced enum constant no longer exists;
		// catching it leaves that slot at 0 and lets the rest of the table be filled.
		try {
			$SwitchMap$com$velreNo$MaherZain2016$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$velreNo$MaherZain2016$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		$SwitchMap$com$velreNo$MaherZain2016$PlaylistStatus = new int[PlaylistStatus.values().length];
		try {
			$SwitchMap$com$velreNo$MaherZain2016$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$velreNo$MaherZain2016$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$velreNo$MaherZain2016$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		$SwitchMap$com$velreNo$MaherZain2016$PlaybackState = new int[PlaybackState.values().length];
		try {
			$SwitchMap$com$velreNo$MaherZain2016$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$velreNo$MaherZain2016$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$velreNo$MaherZain2016$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			// For example, Paused maps to 4 whatever its ordinal is, so a switch on a paused state
			// takes its fourth case.
			$SwitchMap$com$velreNo$MaherZain2016$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		$SwitchMap$com$velreNo$MaherZain2016$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$velreNo$MaherZain2016$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$velreNo$MaherZain2016$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$velreNo$MaherZain2016$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
	}
}
