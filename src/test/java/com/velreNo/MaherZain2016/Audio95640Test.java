/*
 * Robolectric tests of the Audio95640 list screen, opened from the launcher before each test by
 * ScreenHarness, which also supplies the shared scenarios such as playing, seeking, shuffle and
 * repeat, sharing and setting sounds. The screen's own cases add a live stream row by rebuilding
 * the playlist and handing it to the list adapter. They then drive the track info dialog for a
 * bundled track, a reachable stream, an unreachable stream, a fetch cancelled from its progress
 * dialog and an asset that is not bundled. A stream's info fetch reads a status page from a
 * RadioHostStub, so the stub is started before the dialog opens and stopped in a finally block.
 */
package com.velreNo.MaherZain2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import com.velreNo.MaherZain2016.stubs.RadioHostStub;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Audio95640 opened from the launcher with the real AudioService and AudioCacheService bound; its
 * three bundled tracks are built straight from its arrays.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio95640Test extends ScreenHarness<Audio95640> {
	/**
	 * The port here must match the port the RadioHostStub is started on in the track info test.
	 */
	private static final String STREAM = "http://localhost:18640/stream";
	/** Nothing listens on the discard port, so its status page cannot be fetched. */
	private static final String BAD_STREAM = "http://localhost:9/stream";

	@Before
	public void openFromTheLauncher() {
		// The 4 matches this screen's row in MainActivity's list, where title_audio95640 is the
		// fifth title.
		openFromTheLauncher(Audio95640.class, 4);
	}

	@Override
	protected Object infoTask() {
		// Hands the harness this screen's pending info fetch, the same field the cancel test below
		// reads and expects to be null once a fetch ends.
		return activity.infoTask;
	}

	/** Adds a live stream row (row 3) to the screen's list. */
	private void addStream(String uri) {
		// The tracks are copied into a new list, and the new Playlist keeps the old id and owner,
		// so isSamePlaylist, which compares ids, still matches the service's list.
		List<AudioItem> items = new ArrayList<AudioItem>(activity.playlist.getTracks());
		items.add(item(uri, "Radio", TrackType.STREAM));
		activity.playlist = new Playlist(activity.playlist.getId(), activity.playlist.getOwner(), items);
		((PlaylistAdapter) activity.getListAdapter()).setPlaylist(activity.playlist);
	}

	@Test
	public void listsItsTracksWithBothServicesBound() {
		ListView list = activity.getListView();
		// Three bundled tracks, so row 1 is the second one.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Tone 1047 Hz", ((AudioItem) list.getAdapter().getItem(1)).getTitle());
		assertTrue(activity.bound);
		assertTrue(activity.cacheBound);
		// isSamePlaylist compares ids, so this shows that binding handed the service this screen's
		// list.
		assertTrue(activity.playlist.isSamePlaylist(service.getPlaylist()));
	}

	@Test
	public void aTappedRowPlaysWithTheSeekBarMoving() {
		tappingTheSecondRowPlaysItWithTheSeekBarMoving("Tone 1047 Hz");
	}

	@Test
	public void pauseResumeNextPreviousStopAndADragSeeks() {
		pauseResumeSeekNextPreviousAndStop("Tone 988 Hz", "Tone 1047 Hz");

		// Not playing this list: Next only moves the selection.
		service.setPlaylist(null);
		click(R.id.next);
		assertEquals(1, activity.playlist.getCurrentIndex());
	}

	@Test
	public void shuffleAndRepeatSwitchFromTheBoxesAndTheMenuAndPersist() {
		// A supplier rather than a value, so the harness reads the field at check time after
		// anything has replaced activity.playlist.
		shuffleAndRepeatSwitchAndPersist(() -> activity.playlist);
	}

	@Test
	public void trackInfoOfABundledTrackAndTheLiveStream() throws Exception {
		Dialog info = trackInfo(0);
		assertEquals("Tone 988 Hz", text(info, R.id.title_text));
		assertEquals("Test Artist", text(info, R.id.artist_text));
		assertEquals("A second and a half of a 988 Hz tone.", text(info, R.id.description_text));
		((AlertDialog) info).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run();
		assertFalse(activity.showingTrackInfo);

		// A failed assertion still reaches the finally block, so the port is always released for
		// later tests.
		RadioHostStub host = new RadioHostStub(18640);
		host.start();
		try {
			addStream(STREAM);
			info = trackInfo(3);
			// For a stream whose status page was read, the title ends with the page's now-playing
			// text, and the shoutcast line is made visible.
			assertTrue(text(info, R.id.title_text).endsWith("Test Radio - Test Tone"));
			assertEquals(View.VISIBLE, info.findViewById(R.id.shoutcast_text).getVisibility());
			// Cancelling, rather than pressing the button, must clear showingTrackInfo too.
			info.cancel();
			run();
			assertFalse(activity.showingTrackInfo);
		} finally {
			host.stop();
		}
	}

	@Test
	public void aBadStreamIsNotFetchedTwiceACancelStopsTheFetchAndAMissingAssetStillShowsItsInfo() throws Exception {
		addStream(BAD_STREAM);
		assertEquals("Radio", text(trackInfo(3), R.id.title_text));
		// The failed fetch records its URL in lastBad7Html, so asking again for the same row
		// starts no task (infoTask stays null) and the dialog still shows.
		assertEquals(BAD_STREAM, activity.lastBad7Html);
		activity.onContextItemSelected(contextItem(3, 6));
		assertNull(activity.infoTask);
		run();
		assertTrue(activity.showingTrackInfo);

		// An executor that drops every command, so the fetch task never runs and stays pending
		// until it is cancelled.
		ShadowPausedAsyncTask.overrideExecutor(command -> { }); // the fetch hangs until cancelled
		activity.onContextItemSelected(contextItem(0, 6));
		AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) activity.infoTask;
		Dialog progress = ShadowDialog.getLatestDialog();
		// Cancelling the progress dialog cancels the task and clears both infoTask and
		// gettingTrackInfo; trackTitle still holds "Radio" from the row 3 fetch, so the cancelled
		// fetch of row 0 wrote nothing.
		progress.cancel();
		run();
		assertTrue(task.isCancelled());
		assertNull(activity.infoTask);
		assertNull(activity.gettingTrackInfo);
		assertFalse(progress.isShowing());
		assertEquals("Radio", activity.trackTitle);
		// Puts the normal executor back so that later tests run their tasks.
		ShadowPausedAsyncTask.reset();

		List<AudioItem> items = new ArrayList<AudioItem>();
		// An ASSET item whose file is not bundled; its dialog must still show the item's own title
		// and description.
		items.add(new AudioItem("missing.wav", "Missing", "Not bundled.", "", "", "", TrackType.ASSET));
		activity.playlist = new Playlist(activity.playlist.getId(), activity.playlist.getOwner(), items);
		Dialog info = trackInfo(0, false);
		assertEquals("Missing", text(info, R.id.title_text));
		assertEquals("Not bundled.", text(info, R.id.description_text));
	}

	@Test
	public void setAsRingtoneNotificationAndAlarmWithTheRefusals() {
		// Row 3 is used by the stream refusal, so the stream row is added just before that call.
		setsTheFirstRowAsEachSound();
		refusesTheAlarmSoundWithoutExternalStorage();
		addStream(STREAM);
		refusesALiveStreamAsTheNotificationSound(3);
		refusesARingtoneWithoutAPhone();
		// None of the set or refused sounds started a service.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void sharesFromTheContextMenuAndTheActionBar() {
		sharesARowThenThePlayingTrack(2, "Tone 1175 Hz", 1, "Tone 1047 Hz");
	}

	@Test
	public void aboutOpensTheAboutDialog() {
		menu(R.id.about);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void goToCurrentTrackSelectsThePlayingRow() {
		goToCurrentTrackSelectsThePlayingRow(1);
	}

	@Test
	public void reopenedItsIndicatorsShowTheRestoredModes() {
		reopenedItsIndicatorsShowTheRestoredModes(Audio95640.class);
	}

	@Test
	public void trackInfoOfTheFirstRowReopensWhileTheListLoads() {
		trackInfoOfTheFirstRowReopensWhileTheListLoads(Audio95640.class, "Audio95640");
	}
}
