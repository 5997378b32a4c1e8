/*
 * Robolectric tests that drive the Audio95560 screen through ScreenHarness, which opens it, taps
 * rows, clicks views, opens menus and collects dialogs; infoTask tells the harness where this
 * screen keeps its pending lookup. Each test starts from setUp's launcher opening with the bundled
 * list of three tones, and useStreams swaps that list for live streams when a test needs the
 * status page path. The stream test uses real sockets: a RadioHostStub that answers, a port that
 * refuses, and a bound socket that never accepts. The ringtone test runs SetRingtoneService by
 * hand on the intent the screen started.
 */
package com.velreNo.MaherZain2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.velreNo.MaherZain2016.stubs.RadioHostStub;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Audio95560 opened from the launcher, with the real AudioService and AudioCacheService bound. */
@RunWith(RobolectricTestRunner.class)
public class Audio95560Test extends ScreenHarness<Audio95560> {
	/**
	 * Prefix of the extra keys on the intent sent to SetRingtoneService; the ringtone test appends
	 * RINGTONE_TYPE and AUDIO_FOLDER to it.
	 */
	private static final String R_EXTRA = "com.velreNo.MaherZain2016.SetRingtoneService.";

	@Before
	public void setUp() {
		openFromTheLauncher(Audio95560.class, 0);
	}

	@Override
	protected Object infoTask() {
		return activity.infoTask;
	}

	/** Audio95560's own tracks are all bundled, so the stream jobs run on a list of live streams. */
	private void useStreams(String... uris) {
		// Each URI becomes a STREAM item titled "Radio " plus its index, so the first is "Radio 0"
		// and the second "Radio 1".
		AudioItem[] items = new AudioItem[uris.length];
		for (int i = 0; i < uris.length; i++) {
			items[i] = new AudioItem(uris[i], "Radio " + i, "Live", "", "", "", TrackType.STREAM);
		}
		activity.playlist = new Playlist("Audio95560/playlist_493761_503402_95560", "test", Arrays.asList(items));
	}

	@Test
	public void opensFromTheLauncherAndListsItsTracks() {
		// The bundled list holds three tones, listed in this order.
		assertEquals(3, activity.getListAdapter().getCount());
		String[] titles = { "Tone 330 Hz", "Tone 392 Hz", "Tone 494 Hz" };
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((AudioItem) activity.getListAdapter().getItem(i)).getTitle());
		}
		assertTrue(shown(R.id.play));
	}

	@Test
	public void tappingARowPlaysItAndTheSeekBarMoves() {
		tappingTheSecondRowPlaysItWithTheSeekBarMoving("Tone 392 Hz");
		assertFalse(shown(R.id.play));
	}

	@Test
	public void pauseResumeNextPreviousAndStop() {
		tap(0);
		click(R.id.pause);
		assertTrue(service.isPaused());
		assertTrue(shown(R.id.play));
		// Right after the pause the current time label is hidden, and after 500 ms of looper time
		// it is shown again.
		assertFalse(shown(R.id.time_current));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(shown(R.id.time_current));

		click(R.id.play);
		assertTrue(service.isPlaying());
		assertTrue(shown(R.id.pause));
		// From row 0, next moves to 392 Hz; next and then prev return to it, and playback carries
		// on.
		click(R.id.next);
		assertEquals("Tone 392 Hz", text(R.id.track_title));
		click(R.id.next);
		click(R.id.prev);
		assertEquals("Tone 392 Hz", text(R.id.track_title));
		assertTrue(service.isPlaying());

		menu(R.id.stop);
		assertEquals(PlaybackState.Stopped, service.getState());
		assertTrue(shown(R.id.play));
		// Stop empties the title label and leaves the play button showing.
		assertEquals("", text(R.id.track_title));
	}

	@Test
	public void aDragOnTheSeekBarSeeks() {
		tap(0);
		SeekBar bar = (SeekBar) activity.findViewById(R.id.seekbar);
		// fromUser is true, as for a finger drag; after run() the service sits at 5000 ms and the
		// label reads "0:05", as TimeFormatter gives for 5000 ms.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 5000, true);
		run();
		assertEquals(5000, service.getPosition());
		assertEquals("0:05", text(R.id.time_current));
	}

	@Test
	public void theShuffleAndRepeatBoxesAndMenuItemsSwitchAndPersistTheMode() {
		click(R.id.indicator_shuffle_box);
		assertEquals(PlayOrder.SHUFFLE, service.getPlaylist().getPlayOrder());
		assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
		// The repeat box cycles: the first click turns on one-track repeat, the second moves to
		// repeating all songs.
		click(R.id.indicator_repeat_box);
		assertEquals(RepeatMode.ONE_TRACK, service.getRepeatMode());
		click(R.id.indicator_repeat_box);
		assertEquals("Repeating all songs", ShadowToast.getTextOfLatestToast());
		// The order is kept in the screen's shared preferences under PLAYLIST_MODE, as the enum
		// name.
		assertEquals("SHUFFLE", app.getSharedPreferences("com.velreNo.MaherZain2016.AudioActivity", Context.MODE_PRIVATE)
				.getString("PLAYLIST_MODE", null));

		menu(R.id.shuffle_mode_off);
		menu(R.id.repeat_mode_off);
		assertEquals(PlayOrder.SEQUENTIAL, service.getPlaylist().getPlayOrder());
		assertEquals(RepeatMode.OFF, service.getRepeatMode());
		// A freshly built screen reads its modes back, which shows that both were saved.
		Playlist reopened = Robolectric.buildActivity(Audio95560.class).setup().get().playlist;
		assertEquals(PlayOrder.SEQUENTIAL, reopened.getPlayOrder());
		assertEquals(RepeatMode.OFF, reopened.getRepeatMode());
	}

	@Test
	public void trackInfoShowsProgressThenTheBundledTracksTags() throws Exception {
		// Opens the info for row 0 through the harness and returns the resulting dialog.
		Dialog info = trackInfo(0);
		assertEquals("Tone 330 Hz", text(info, R.id.title_text));
		assertEquals("Test Artist", text(info, R.id.artist_text));
		// A bundled track has a description but no status page, so only the description view
		// shows.
		assertEquals(View.VISIBLE, info.findViewById(R.id.description_text).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
	}

	@Test
	public void trackInfoOfAStreamShowsItsStatusABadStreamIsNotFetchedTwiceAndCancelStopsTheFetch() throws Exception {
		// Bound and then closed, this port refuses connections: this is the bad stream.
		ServerSocket closed = new ServerSocket(0);
		String bad = "http://localhost:" + closed.getLocalPort() + "/stream";
		closed.close();
		// Left open but never accepting, this socket gives a lookup that does not finish by
		// itself, so there is one to cancel.
		ServerSocket silent = new ServerSocket(0);
		RadioHostStub host = new RadioHostStub(0);
		host.start();
		try {
			// Rows 0, 1 and 2 are the answering host, the refusing port and the silent socket.
			useStreams("http://localhost:" + host.getPort() + "/stream", bad, "http://localhost:" + silent.getLocalPort() + "/stream");
			Dialog info = trackInfo(0);
			assertTrue(text(info, R.id.title_text).endsWith("Test Radio - Test Tone"));
			assertEquals(View.VISIBLE, info.findViewById(R.id.shoutcast_text).getVisibility());
		} finally {
			host.stop();
		}
		trackInfo(1);
		// The failed status page URL is remembered in lastBad7Html.
		assertEquals(bad, activity.lastBad7Html);
		// The second request for that row falls back to the item's own title, "Radio 1", without
		// another fetch.
		trackInfo(1, false);
		assertEquals("Radio 1", activity.trackInfoTitle);

		// Entry 6 of a row's context menu is the one these tests use for track info.
		activity.onContextItemSelected(contextItem(2, 6));
		AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) activity.infoTask;
		Dialog progress = ShadowDialog.getLatestDialog();
		// Cancelling the progress dialog must cancel the task and clear infoTask; the looper is
		// idled so the cancel handling runs.
		progress.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(task.isCancelled());
		assertNull(activity.infoTask);
		assertFalse(progress.isShowing());
		// Closed only at the end, after the lookup on it was cancelled.
		silent.close();
	}

	@Test
	public void setAsRingtoneNotificationAndAlarm() {
		// The screen refuses a sound without mounted external storage, so storage is mounted here.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Entries 1, 2 and 3 for row 2 request ringtone, notification and alarm, matched by index
		// with the types.
		int[] groups = { 1, 2, 3 };
		int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
		for (int i = 0; i < types.length; i++) {
			choose(2, groups[i]);
			Intent request = shadowOf(app).getNextStartedService();
			assertEquals(types[i], request.getIntExtra(R_EXTRA + "RINGTONE_TYPE", 0));
			assertEquals("Audio95560", request.getStringExtra(R_EXTRA + "AUDIO_FOLDER"));
			// The started intent is handled by hand, after which the default sound of that type
			// must be set.
			Robolectric.buildIntentService(SetRingtoneService.class, request).create().handleIntent();
			assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, types[i]));
		}
	}

	@Test
	public void setAsSoundRefusesWithoutStorageForAStreamAndARingtoneWithoutAPhone() {
		refusesTheAlarmSoundWithoutExternalStorage();
		assertEquals("Cannot set the alarm sound: no external storage", ShadowToast.getTextOfLatestToast());

		refusesARingtoneWithoutAPhone();
		assertEquals("Ringtones cannot be set on a device without a phone", ShadowToast.getTextOfLatestToast());

		// Only this row's STREAM type is at stake in the refusal.
		useStreams("http://localhost:18765/stream");
		refusesALiveStreamAsTheNotificationSound(0);
		assertEquals("A live stream cannot be set as the notification sound", ShadowToast.getTextOfLatestToast());
		// None of the refusals started SetRingtoneService.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void shareFromTheContextMenuAndTheActionBar() {
		// Row 2 is shared from its context menu, then row 0 plays and is shared from the action
		// bar.
		sharesARowThenThePlayingTrack(2, "Tone 494 Hz", 0, "Tone 330 Hz");
	}

	@Test
	public void aboutShowsTheAboutDialog() {
		menu(R.id.about);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertNotNull(about.findViewById(R.id.app_version));
	}

	@Test
	public void goToCurrentTrackSelectsThePlayingRow() {
		// Row 1 is the one played and then selected.
		goToCurrentTrackSelectsThePlayingRow(1);
	}

	@Test
	public void reopenedItsIndicatorsShowTheRestoredModes() {
		reopenedItsIndicatorsShowTheRestoredModes(Audio95560.class);
	}

	@Test
	public void trackInfoOfTheFirstRowReopensWhileTheListLoads() {
		trackInfoOfTheFirstRowReopensWhileTheListLoads(Audio95560.class, "Audio95560");
	}
}
