/*
 * Reads player settings from the default shared preferences by a fixed key.
 */
package com.velreNo.MaherZain2016;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The player settings kept in the app's default preferences.
 */
public final class PodcastPreferences {
	private PodcastPreferences() {
	}

	/**
	 * The player type saved under "PLAYER_TYPE" as the enum name; STREAM when unset.
	 */
	public static PlayerType getPlayerType(Context context) {
		// valueOf throws IllegalArgumentException when the stored string is not a PlayerType name,
		// such as a number saved under the same key.
		return PlayerType.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("PLAYER_TYPE", PlayerType.STREAM.name()));
	}
}
