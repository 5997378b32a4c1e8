/*
 * Robolectric tests of the Audio95563 screen and its two bundled tones, mostly through
 * ScreenHarness steps. The track info test first shows a bundled track's tags, then sets
 * lastBad7Html by hand so a live stream counts as already failed, and checks that its info opens
 * at once with only the item's title.
 */
package com.velreNo.MaherZain2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Audio95563 opened from the launcher, with the real AudioService and AudioCacheService bound. */
@RunWith(RobolectricTestRunner.class)
public class Audio95563Test extends ScreenHarness<Audio95563> {

	@Before
	public void openFromTheLauncher() {
		openFromTheLauncher(Audio95563.class, 3);
	}

	@Override
	protected Object infoTask() {
		// Audio95563 keeps its pending lookup in currentTask.
		return activity.currentTask;
	}

	@Test
	public void listsItsTracksAndATappedRowPlaysWithTheSeekBarMoving() {
		ListView list = activity.getListView();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Tone 880 Hz", ((AudioItem) list.getAdapter().getItem(1)).getTitle());

		tappingTheSecondRowPlaysItWithTheSeekBarMoving("Tone 880 Hz");
	}

	@Test
	public void pauseResumeNextPreviousStopAndADragSeeks() {
		pauseResumeSeekNextPreviousAndStop("Tone 784 Hz", "Tone 880 Hz");
	}

	@Test
	public void shuffleAndRepeatSwitchFromTheBoxesAndTheMenuAndPersist() {
		shuffleAndRepeatSwitchAndPersist(() -> activity.playlist);
	}

	@Test
	public void trackInfoShowsTheProgressDialogThenTheInfo() throws Exception {
		Dialog info = trackInfo(1);
		assertEquals("Tone 880 Hz", text(info, R.id.title_text));
		assertEquals("Test Artist", text(info, R.id.artist_text));
		assertEquals("A second and a half of a 880 Hz tone.", text(info, R.id.description_text));
		// Robolectric's showDialog prepares a managed dialog only when it creates it.
		activity.removeDialog(2);

		// A live stream whose status page failed before is not fetched again: its title shows.
		activity.playlist = new Playlist("Audio95563/playlist_493761_503402_95563", "test", Arrays.asList(
				item("http://localhost:18765/stream", "Live", TrackType.STREAM)));
		// Marks the stream's URL as failed before any fetch of it.
		activity.lastBad7Html = "http://localhost:18765/stream";
		activity.onContextItemSelected(contextItem(0, 6));
		// No task is finished here: the dialog comes straight from the stored failure.
		run();
		info = ShadowDialog.getLatestDialog();
		assertTrue(info instanceof AlertDialog && info.isShowing());
		assertEquals("Live", text(info, R.id.title_text));
		// With no tags, the artist view is hidden.
		assertEquals(View.GONE, info.findViewById(R.id.artist_text).getVisibility());
	}

	@Test
	public void setAsRingtoneNotificationAndAlarmWithTheRefusals() {
		setsTheFirstRowAsEachSound();
		refusesTheAlarmSoundWithoutExternalStorage();
		refusesARingtoneWithoutAPhone();

		// A one-row live stream list for the notification refusal.
		activity.playlist = new Playlist("Audio95563/playlist_493761_503402_95563", "test", Arrays.asList(
				item("http://localhost:18765/stream", "Live", TrackType.STREAM)));
		refusesALiveStreamAsTheNotificationSound(0);
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void sharesFromTheContextMenuAndTheActionBar() {
		// Row 1 is shared from its context menu, row 0 from the action bar.
		sharesARowThenThePlayingTrack(1, "Tone 880 Hz", 0, "Tone 784 Hz");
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
}
