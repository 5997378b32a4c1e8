/*
 * Drives AudioService through its start intents and its binder, with ShadowMediaPlayer in place of
 * the player. Every bundled track reports ten seconds, and BAD_URL is made to throw when it is
 * loaded. A receiver logs each broadcast as its short action name plus one extra. On each Playing
 * state it also samples the service's getters, so the tests check both the broadcast order and
 * that the state was updated before Playing was sent. send idles the main looper after each
 * command so that prepare and completion callbacks run before the assertions.
 */
package com.velreNo.MaherZain2016;

import static com.velreNo.MaherZain2016.ScreenHarness.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** AudioService driven through its intents and binder, ShadowMediaPlayer standing in for the player. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	/**
	 * The receiver strips the B prefix so that the log holds short names such as "STATE_CHANGED
	 * Playing".
	 */
	private static final String B = "com.velreNo.MaherZain2016.broadcast.";
	private static final String X = "com.velreNo.MaherZain2016.extra.";
	/**
	 * setUp registers an IOException for this data source, which makes it the track that cannot be
	 * loaded.
	 */
	private static final String BAD_URL = "http://localhost:18765/missing.wav";
	private AudioService service;
	private Playlist playlist;
	/**
	 * Set by the create listener whenever the service makes a MediaPlayer, so it always refers to
	 * the newest player.
	 */
	private ShadowMediaPlayer player;
	/** Each broadcast as "ACTION extra", and what the getters answered while receiving Playing. */
	private final List<String> received = new ArrayList<String>();
	private final List<String> atPlaying = new ArrayList<String>();

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		// The ten seconds give the 10000 ms duration and explain the 10001 ms idles below.
		ScreenHarness.everyBundledTrackPlaysForTenSeconds();
		ShadowMediaPlayer.addException(DataSource.toDataSource(BAD_URL), new IOException("unreachable"));
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = shadow);
		AudioService created = Robolectric.buildService(AudioService.class).create().get();
		// The binder from onBind is a ServiceBinder, and getService returns the service that the
		// tests then call the way a client would.
		service = (AudioService) ((ServiceBinder) created.onBind(new Intent())).getService();
		playlist = new Playlist("Audio95560/playlist_493761_503402_95560", "test", Arrays.asList(
				item("track1.wav", "One", TrackType.ASSET), item("track2.wav", "Two", TrackType.ASSET),
				item("track3.wav", "Three", TrackType.ASSET), item(BAD_URL, "Gone", TrackType.REMOTE)));
		service.setPlaylist(playlist);
		service.reset();
		IntentFilter filter = new IntentFilter();
		for (String action : new String[] { "STATE_CHANGED", "NOW_PLAYING_TEXT_CHANGED", "POSITION_CHANGED", "TRACK_CHANGED", "ERROR" }) {
			filter.addAction(B + action);
		}
		// With CATEGORY_DEFAULT in the filter, broadcasts that carry that category still match; an
		// intent with a category the filter lacks would not.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String state = intent.getStringExtra(X + "STATE");
				String extra = "";
				// The keys are checked in order and later ones overwrite earlier ones;
				// TRACK_CHANGED carries none of them and is logged as "TRACK_CHANGED " with an
				// empty extra.
				for (String key : new String[] { "STATE", "NOW_PLAYING_TEXT", "SEEK_POSITION", "ERROR_MESSAGE" }) {
					if (intent.hasExtra(X + key)) {
						extra = String.valueOf(intent.getExtras().get(X + key));
					}
				}
				received.add(intent.getAction().substring(B.length()) + " " + extra);
				if ("Playing".equals(state)) {
					// Samples such as "true true 10000 Two Playing" show what the getters already
					// answer when Playing arrives.
					atPlaying.add(service.isPlaying() + " " + service.hasTrack() + " " + service.getDuration() + " "
							+ service.getNowPlayingText() + " " + playlist.getState());
				}
			}
		}, filter);
	}

	private void send(String action, int index) {
		Intent intent = new Intent(action);
		// A negative index sends no TRACK_INDEX extra at all.
		if (index >= 0) {
			intent.putExtra(X + "TRACK_INDEX", index);
		}
		service.onStartCommand(intent, 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void playingATrackBroadcastsPlayingWithTheGettersUpdated() {
		send(service.getPlayAction(), 1);
		assertEquals(Arrays.asList("STATE_CHANGED Preparing", "TRACK_CHANGED ", "NOW_PLAYING_TEXT_CHANGED Two",
				"STATE_CHANGED Playing"), received);
		// Exactly one Playing sample, with the 10000 ms duration from the ten-second media info.
		assertEquals(Arrays.asList("true true 10000 Two Playing"), atPlaying);
		assertEquals("track2.wav", service.getCurrentItem().getUri());
		assertEquals(1, playlist.getCurrentIndex());
		assertTrue(player.isReallyPlaying());
		assertFalse(service.isStreaming());
	}

	/** Plays the last of two tracks to its end under the given mode. */
	private void playLastToEnd(RepeatMode mode) {
		service.setRepeatMode(mode);
		send(service.getPlayAction(), 1);
		// 10001 ms runs one millisecond past the track's end, so its completion fires.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10001));
	}

	@Test
	public void theEndOfATrackMovesOnByTheRepeatMode() {
		// A two-track list, so the last track is index 1.
		playlist = new Playlist("Audio95560/p", "test", Arrays.asList(item("track1.wav", "One", TrackType.ASSET),
				item("track3.wav", "Three", TrackType.ASSET)));
		service.setPlaylist(playlist);
		playLastToEnd(RepeatMode.OFF);
		// With repeat OFF, the end of the last track stops playback and leaves the index at 1.
		assertEquals(PlaybackState.Stopped, service.getState());
		assertEquals(1, playlist.getCurrentIndex());

		playLastToEnd(RepeatMode.ONE_TRACK);
		assertEquals(PlaybackState.Playing, service.getState());
		assertEquals(1, playlist.getCurrentIndex());
		// Three samples: the play under OFF, the play under ONE_TRACK, and the replay of the same
		// track when it ended.
		assertEquals(3, atPlaying.size());

		// The mode changes while the replayed track runs; when it ends, ALL_TRACKS wraps to index
		// 0.
		service.setRepeatMode(RepeatMode.ALL_TRACKS);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10001));
		assertEquals(0, playlist.getCurrentIndex());
		assertEquals("One", service.getNowPlayingText());
		assertEquals(PlaybackState.Playing, service.getState());
	}

	@Test
	public void aCachedRemoteTrackPlaysFromItsFileInsteadOfTheUrl() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A three-byte file whose registered media info gives 5000 ms, so a 5000 ms duration
		// proves that the file was played and not the URL, which would throw.
		File file = new File(app.getCacheDir(), "gone.wav");
		Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
		AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
		cache.setFilePath(BAD_URL, file.getPath());
		cache.setCompleted(BAD_URL, true);
		// Binding to AudioCacheService now returns this cache instance, which already holds the
		// completed entry for BAD_URL.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioCacheService.class), new ServiceBinder(cache));
		// The new AudioService is built only after the bind is set up, so its binding finds the
		// prepared cache.
		service = Robolectric.buildService(AudioService.class).create().get();
		service.setPlaylist(playlist);
		send(service.getPlayAction(), 3);
		assertEquals(PlaybackState.Playing, service.getState());
		assertEquals(5000, service.getDuration());
		assertFalse(service.isStreaming());
	}

	@Test
	public void aTrackThatCannotBeLoadedStopsAndReportsAnError() {
		send(service.getPlayAction(), 3);
		assertEquals(PlaybackState.Stopped, service.getState());
		// The error comes last, after the Stopped state, and names the track by its title.
		assertEquals("ERROR Cannot play Gone", received.get(received.size() - 1));
		assertEquals("STATE_CHANGED Stopped", received.get(received.size() - 2));
	}

	@Test
	public void resetWithAReloadedListKeepsPlaying() {
		send(service.getPlayAction(), 0);
		AudioItem playing = service.getCurrentItem();
		// Same id and same tracks in a new Playlist instance.
		Playlist reloaded = new Playlist(playlist.getId(), "test", playlist.getTracks());
		service.setPlaylist(reloaded);
		service.reset();
		shadowOf(Looper.getMainLooper()).idle();
		// The current item is the very same object, and atPlaying stays at one sample, so the
		// reset did not restart playback.
		assertSame(playing, service.getCurrentItem());
		assertEquals(PlaybackState.Playing, reloaded.getState());
		assertTrue(player.isReallyPlaying());
		assertEquals(1, atPlaying.size());
	}
}
