/*
 * Robolectric tests of the Audio95562 screen, whose bundled list holds two tones; most checks
 * reuse ScreenHarness steps, and infoTask points the harness at currentTask. The live stream test
 * builds its own two-row list, a RadioHostStub on a free port and a URL on port 1, and completes
 * each lookup by hand with finish and run. Another test builds a second instance while the first
 * plays, to check that it adopts the service's playlist.
 */
package com.velreNo.MaherZain2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.velreNo.MaherZain2016.stubs.RadioHostStub;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Audio95562 opened from the launcher, with the real AudioService and AudioCacheService bound. */
@RunWith(RobolectricTestRunner.class)
public class Audio95562Test extends ScreenHarness<Audio95562> {

	@Before
	public void openFromTheLauncher() {
		openFromTheLauncher(Audio95562.class, 2);
	}

	@Override
	protected Object infoTask() {
		return activity.currentTask;
	}

	@Test
	public void listsItsTracksAndATappedRowPlaysWithTheSeekBarMoving() {
		// Both the playback service and the cache service must be bound after launch.
		assertTrue(activity.serviceBound && activity.cacheBound);
		ListView list = activity.getListView();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Tone 698 Hz", ((AudioItem) list.getAdapter().getItem(1)).getTitle());

		tappingTheSecondRowPlaysItWithTheSeekBarMoving("Tone 698 Hz");
	}

	@Test
	public void pauseResumeNextPreviousStopAndADragSeeks() {
		pauseResumeSeekNextPreviousAndStop("Tone 659 Hz", "Tone 698 Hz");
	}

	@Test
	public void shuffleAndRepeatSwitchFromTheBoxesAndTheMenuAndPersist() {
		shuffleAndRepeatSwitchAndPersist(() -> activity.playlist);
	}

	@Test
	public void trackInfoShowsTheProgressDialogThenTheInfo() throws Exception {
		Dialog info = trackInfo(1);
		assertEquals("Tone 698 Hz", text(info, R.id.title_text));
		assertEquals("Test Artist", text(info, R.id.artist_text));
		assertEquals("A second and a half of a 698 Hz tone.", text(info, R.id.description_text));
	}

	@Test
	public void aLiveStreamsInfoShowsItsStatusPageAndAFailedStreamIsNotFetchedAgain() throws Exception {
		RadioHostStub host = new RadioHostStub(0);
		host.start();
		try {
			activity.playlist = new Playlist("Audio95562/playlist_493761_503402_95562", "test", Arrays.asList(
					item("http://localhost:" + host.getPort() + "/stream", "Live", TrackType.STREAM),
					item("http://localhost:1/stream", "Gone", TrackType.STREAM)));
			activity.onContextItemSelected(contextItem(0, 6));
			// finish completes the pending lookup, and run delivers its result to the screen.
			finish(activity.currentTask);
			run();
			Dialog info = ShadowDialog.getLatestDialog();
			// The title is the item's title, a blank line, then the text from the status page.
			assertEquals("Live\n\nTest Radio - Test Tone", text(info, R.id.title_text));
			assertTrue(text(info, R.id.shoutcast_text).endsWith("Bitrate: 32 kbps"));
		} finally {
			host.stop();
		}

		// The first request for "Gone" fails and marks that URL as bad.
		activity.onContextItemSelected(contextItem(1, 6));
		finish(activity.currentTask);
		run();
		// Robolectric prepares a managed dialog only when it creates it.
		activity.removeDialog(2);
		// A repeat request starts no task at all: currentTask is still null right after it.
		activity.onContextItemSelected(contextItem(1, 6));
		assertNull(activity.currentTask);
		run();
		// Only the item's title shows.
		assertEquals("Gone", text(ShadowDialog.getLatestDialog(), R.id.title_text));
	}

	@Test
	public void aScreenOpenedWhileItsListPlaysTakesTheServicesPlaylist() {
		tap(1);
		// A second screen built while row 1 plays.
		Audio95562 second = Robolectric.buildActivity(Audio95562.class).setup().get();
		run();
		// It takes the very same Playlist object as the service, not a copy.
		assertSame(service.getPlaylist(), second.playlist);
		assertEquals(PlaybackState.Playing, service.getState());
		assertTrue(second.findViewById(R.id.pause).getVisibility() == View.VISIBLE);
	}

	@Test
	public void setAsRingtoneNotificationAndAlarmWithTheRefusals() {
		setsTheFirstRowAsEachSound();
		refusesTheAlarmSoundWithoutExternalStorage();
		refusesARingtoneWithoutAPhone();

		// A one-row list holding a live stream, to be refused as the notification sound.
		activity.playlist = new Playlist("Audio95562/playlist_493761_503402_95562", "test", Arrays.asList(
				item("http://localhost:18765/stream", "Live", TrackType.STREAM)));
		refusesALiveStreamAsTheNotificationSound(0);
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void sharesFromTheContextMenuAndTheActionBar() {
		// Row 1 is shared from its context menu, row 0 from the action bar.
		sharesARowThenThePlayingTrack(1, "Tone 698 Hz", 0, "Tone 659 Hz");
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
		reopenedItsIndicatorsShowTheRestoredModes(Audio95562.class);
	}

	@Test
	public void trackInfoOfTheFirstRowReopensWhileTheListLoads() {
		trackInfoOfTheFirstRowReopensWhileTheListLoads(Audio95562.class, "Audio95562");
	}
}
