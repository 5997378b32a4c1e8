/*
 * Robolectric tests of the Audio95561 screen, whose list Audio95561_PlaylistManager builds from a
 * RadioHostStub on port 18765, the port the remote and episode URLs name. setUp starts the host,
 * registers the remote file's album with Robolectric's metadata retriever, clears the manager's
 * static current playlist and hands the manager's started intents to its onHandleIntent before
 * opening the screen. The feed expands into two episodes, giving six rows. stopTheHost frees the
 * fixed port after each test, and the download test runs FileDownloader by hand and polls with
 * await.
 */
package com.velreNo.MaherZain2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.ListView;

import com.android.internal.view.menu.MenuBuilder;
import com.velreNo.MaherZain2016.stubs.RadioHostStub;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Audio95561 opened from the launcher with the real AudioService and AudioCacheService bound; its
 * mixed list (two bundled tracks, a remote file, a live stream and a feed) comes through its
 * playlist manager from the host stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio95561Test extends ScreenHarness<Audio95561> {
	/**
	 * Served by the host stub; it is row 2 of the list.
	 */
	private static final String REMOTE = "http://localhost:18765/Audio95561/remote.wav";
	private final RadioHostStub host = new RadioHostStub(18765);

	@Before
	public void openFromTheLauncher() throws Exception {
		host.start();
		// Robolectric's retriever returns only metadata registered for a source, so this album is
		// what the remote row's info shows.
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(REMOTE),
				MediaMetadataRetriever.METADATA_KEY_ALBUM, "Remote album");
		// The current playlist is static and outlives a test, so it is cleared first.
		Audio95561_PlaylistManager.setCurrentPlaylist(null);
		Audio95561_PlaylistManager manager = Robolectric.buildService(Audio95561_PlaylistManager.class).create().get();
		// Intents started for the manager are passed to its onHandleIntent by the harness.
		handStartedServices(Audio95561_PlaylistManager.class, manager::onHandleIntent);
		openFromTheLauncher(Audio95561.class, 1);
	}

	@After
	public void stopTheHost() {
		host.stop();
	}

	@Override
	protected Object infoTask() {
		// Audio95561 keeps its pending lookup in trackInfoTask.
		return activity.trackInfoTask;
	}

	@Test
	public void listsItsExpandedTracksAndRefreshesThem() {
		ListView list = activity.getListView();
		// Two bundled tones, the remote file, the live stream and two feed episodes make six rows.
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("Remote tone", ((AudioItem) list.getAdapter().getItem(2)).getTitle());
		assertEquals("Episode 2", ((AudioItem) list.getAdapter().getItem(5)).getTitle());
		assertTrue(activity.playlist.isSamePlaylist(service.getPlaylist()));
		assertNotNull(activity.audioCacheService);

		Playlist before = activity.playlist;
		MenuBuilder menu = menu(R.id.refresh);
		assertNotNull(menu.findItem(R.id.refresh));
		// Refresh builds a new Playlist object with the same six rows and leaves the manager's
		// status SAVED.
		assertNotSame(before, activity.playlist);
		assertEquals(6, list.getAdapter().getCount());
		assertEquals(PlaylistStatus.SAVED, Audio95561_PlaylistManager.readStatus(activity));
	}

	@Test
	public void aTappedRowPlaysWithTheSeekBarMoving() {
		tappingTheSecondRowPlaysItWithTheSeekBarMoving("Tone 587 Hz");
	}

	@Test
	public void pauseResumeNextPreviousStopAndADragSeeks() {
		// With no playlist on the service, next starts the screen's list at row 0.
		service.setPlaylist(null);
		click(R.id.next);
		assertEquals(0, activity.playlist.getCurrentIndex());

		pauseResumeSeekNextPreviousAndStop("Tone 523 Hz", "Tone 587 Hz");
	}

	@Test
	public void shuffleAndRepeatSwitchFromTheBoxesAndTheMenuAndPersist() {
		shuffleAndRepeatSwitchAndPersist(() -> activity.playlist);
	}

	@Test
	public void trackInfoOfABundledTrackARemoteFileAndTheLiveStream() throws Exception {
		Dialog info = trackInfo(0);
		assertEquals("Tone 523 Hz", text(info, R.id.title_text));
		assertEquals("Test Artist", text(info, R.id.artist_text));
		assertEquals("A second and a half of a 523 Hz tone.", text(info, R.id.description_text));

		info = trackInfo(2);
		// The album shown is the one registered in setUp.
		assertEquals("Remote album", text(info, R.id.album_text));

		// Row 0 plays first, so the stream's info must leave the now-playing title alone.
		tap(0);
		info = trackInfo(3);
		assertTrue(text(info, R.id.title_text).endsWith("Test Radio - Test Tone"));
		assertTrue(info.findViewById(R.id.shoutcast_text).getVisibility() == View.VISIBLE);
		assertEquals("Tone 523 Hz", text(R.id.track_title));
	}

	@Test
	public void setAsRingtoneNotificationAndAlarmWithTheRefusals() {
		setsTheFirstRowAsEachSound();
		refusesTheAlarmSoundWithoutExternalStorage();
		// Row 3 is the live stream.
		refusesALiveStreamAsTheNotificationSound(3);
		refusesARingtoneWithoutAPhone();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void sharesFromTheContextMenuAndTheActionBar() {
		sharesARowThenThePlayingTrack(4,
				"Episode 1 (Test Artist, Test Podcast) http://localhost:18765/Audio95561/episode1.wav", 1, "Tone 587 Hz");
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
	public void downloadAndPlayPlaysTheRemoteFileFromTheCacheAndDeleteRemovesIt() throws Exception {
		// Entry 11 is download-and-play, and row 3, the stream, does not offer it.
		assertNull(contextItem(3, 11));
		// Each intent started for the downloader is run through a Robolectric-built
		// FileDownloader.
		handStartedServices(FileDownloader.class,
				intent -> Robolectric.buildService(FileDownloader.class, intent).create().startCommand(0, 1));
		activity.onContextItemSelected(contextItem(2, 11));
		File cached = new File(activity.audioCacheService.getFilePath(REMOTE));
		// Registering the cached path gives Robolectric's player a 10000 ms track to play.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
		await(() -> service.getState() == PlaybackState.Playing);
		assertEquals(PlaybackState.Playing, service.getState());
		assertEquals(REMOTE, service.getCurrentItem().getUri());
		// Playback comes from the cached file, not from a stream, and the whole file was written.
		assertFalse(service.isStreaming());
		assertEquals(32044, cached.length());

		// Entry 19 on row 2 deletes the cached copy.
		choose(2, 19);
		await(() -> !cached.exists());
		assertFalse(cached.exists());
	}

	/** Runs the screen until done holds, for five seconds at the most: the download and the delete end on other threads. */
	private void await(BooleanSupplier done) throws InterruptedException {
		// 500 rounds of a 10 ms sleep give the five-second limit; the loop stops as soon as done
		// holds.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			run();
		}
	}

	@Test
	public void trackInfoOfTheFirstRowReopensWhileTheListLoads() {
		trackInfoOfTheFirstRowReopensWhileTheListLoads(Audio95561.class, "Audio95561");
	}
}
