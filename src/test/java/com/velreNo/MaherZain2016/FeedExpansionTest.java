/*
 * Checks that Audio95561's playlist manager replaces the feed entry of its list with the episodes
 * read from a RadioHostStub on its default port, and that building a list whose feed cannot be
 * found gives null. Both fetches run while the stub is up, and the stub is stopped in a finally
 * block before any assertion.
 */
package com.velreNo.MaherZain2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velreNo.MaherZain2016.stubs.RadioHostStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Audio95561's list, whose feed entry the manager expands from the host stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedExpansionTest {

	/**
	 * A one-track expander whose only entry has the track type "feed", so build has to fetch that
	 * feed.
	 */
	private static PlaylistExpander feed(String url) {
		return new PlaylistExpander("Audio95561/p", "owner")
				.addTracks(new String[] { url }, new String[] { "Feed" }, new String[] { "" }, new String[] { "feed" });
	}

	@Test
	public void feedEntryBecomesItsEpisodesAndAMissingFeedFails() throws Exception {
		Audio95561_PlaylistManager manager = Robolectric.buildService(Audio95561_PlaylistManager.class).create().get();
		// The manager expands its current playlist, so the empty template must be in place before
		// onHandleIntent is called.
		Audio95561_PlaylistManager.setCurrentPlaylist(PlaylistManagerTest.template("Audio95561"));
		RadioHostStub host = new RadioHostStub(RadioHostStub.DEFAULT_PORT);
		Playlist missing;
		host.start();
		try {
			manager.onHandleIntent(PlaylistManagerTest.expand("Audio95561"));
			missing = feed("http://localhost:18765/missing.xml").build();
		} finally {
			host.stop();
		}
		assertEquals(PlaylistStatus.EXPANDED, Audio95561_PlaylistManager.readStatus(RuntimeEnvironment.getApplication()));
		Playlist playlist = Audio95561_PlaylistManager.getCurrentPlaylist();
		// Two assets, the remote file and the stream, then the feed's two episodes in its place.
		assertEquals(6, playlist.size());
		assertTrue(playlist.getItem(3).getTrackType().isLiveStream());
		// Index 5 is the feed's second episode; it takes its artist and album from the feed and is
		// marked downloadable.
		AudioItem episode = playlist.getItem(5);
		assertEquals("http://localhost:18765/Audio95561/episode2.wav", episode.getUri());
		assertEquals("Episode 2", episode.getTitle());
		assertEquals("Test Artist", episode.getArtist());
		assertEquals("Test Podcast", episode.getAlbum());
		assertTrue(episode.isDownloadable());
		assertNull(missing);
	}
}
