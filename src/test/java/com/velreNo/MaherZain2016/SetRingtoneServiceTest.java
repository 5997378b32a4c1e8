package com.velreNo.MaherZain2016;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.InputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SetRingtoneService run on its intents the way the screens' setAsSound sends them. */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
	private static final String P = "com.velreNo.MaherZain2016.SetRingtoneService.";
	private final Application app = RuntimeEnvironment.getApplication();

	/** Runs the service on one request and returns the action it broadcast. */
	private String set(String uri, int type) {
		Intent intent = new Intent(app, SetRingtoneService.class);
		intent.putExtra(P + "AUDIO_ITEM", ScreenHarness.item(uri, "Song " + type, TrackType.ASSET));
		intent.putExtra(P + "AUDIO_FOLDER", "Audio95561");
		intent.putExtra(P + "RINGTONE_TYPE", type);
		Robolectric.buildIntentService(SetRingtoneService.class, intent).create().handleIntent();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1).getAction();
	}

	@Test
	public void eachTypeIsCopiedRegisteredAndMadeTheDefault() throws Exception {
		String[] dirs = { Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_NOTIFICATIONS, Environment.DIRECTORY_ALARMS };
		String[] flags = { MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_ALARM };
		int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
		byte[] track = readAll(app.getAssets().open("Audio95561/track2.wav"));
		for (int i = 0; i < types.length; i++) {
			assertEquals(P + "RINGTONE_SET", set("track2.wav", types[i]));
			Uri uri = RingtoneManager.getActualDefaultRingtoneUri(app, types[i]);
			assertArrayEquals(track, readAll(app.getContentResolver().openInputStream(uri)));
			try (Cursor row = app.getContentResolver().query(uri, new String[] { flags[i], MediaStore.MediaColumns.RELATIVE_PATH }, null, null, null)) {
				assertTrue(row.moveToFirst());
				assertEquals(1, row.getInt(0));
				assertTrue(row.getString(1).startsWith(dirs[i]));
			}
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		try (InputStream stream = in) {
			return stream.readAllBytes();
		}
	}

	@Test
	public void aTrackThatCannotBeCopiedIsReportedAsAnError() {
		assertEquals(P + "ERROR", set("missing.wav", RingtoneManager.TYPE_ALARM));
	}
}
