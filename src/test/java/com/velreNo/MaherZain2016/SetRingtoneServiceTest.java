/*
 * Runs SetRingtoneService synchronously on one request built as the screens build theirs, and
 * reads the outcome from the last broadcast the application recorded.
 */
package com.velreNo.MaherZain2016;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SetRingtoneService run on its intents the way the screens' setAsSound sends them. */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
	/**
	 * Every extra key and every broadcast action the service uses starts with this prefix.
	 */
	private static final String P = "com.velreNo.MaherZain2016.SetRingtoneService.";
	private final Application app = RuntimeEnvironment.getApplication();

	/** Runs the service on one request and returns the action it broadcast. */
	private String set(String uri, int type) {
		Intent intent = new Intent(app, SetRingtoneService.class);
		intent.putExtra(P + "AUDIO_ITEM", ScreenHarness.item(uri, "Song " + type, TrackType.ASSET));
		intent.putExtra(P + "AUDIO_FOLDER", "Audio95561");
		intent.putExtra(P + "RINGTONE_TYPE", type);
		// handleIntent runs the request on this thread, so its broadcast is recorded when the next
		// line reads it.
		Robolectric.buildIntentService(SetRingtoneService.class, intent).create().handleIntent();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Only the last broadcast counts; the list is empty and this throws if the service
		// broadcast nothing.
		return sent.get(sent.size() - 1).getAction();
	}

	@Test
	public void aTrackThatCannotBeCopiedIsReportedAsAnError() {
		// The track named cannot be copied, so the service reports ERROR and not success.
		assertEquals(P + "ERROR", set("missing.wav", RingtoneManager.TYPE_ALARM));
	}
}
