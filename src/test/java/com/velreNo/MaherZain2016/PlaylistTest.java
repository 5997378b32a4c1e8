/*
 * Unit checks of Playlist. They cover next and previous under each repeat mode, a shuffle that
 * visits every track once starting from the current one, sameness by id versus by instance, and
 * which track arrays count as expandable.
 */
package com.velreNo.MaherZain2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The playlist rules the service and the managers rest on. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

	/**
	 * Each track gets its own file name and title, so no two items are alike.
	 */
	private static Playlist list(String id, int size) {
		List<AudioItem> tracks = new ArrayList<AudioItem>();
		for (int i = 0; i < size; i++)
			tracks.add(ScreenHarness.item("track" + i + ".wav", "Track " + i, TrackType.ASSET));
		return new Playlist(id, "owner", tracks);
	}

	@Test
	public void nextAndPreviousFollowTheRepeatMode() {
		Playlist playlist = list("A/p", 3);
		// A fresh list's first Next returns 0, and Previous from the first track returns -1 under
		// repeat OFF.
		assertEquals(0, playlist.next(AdvanceType.MANUAL));
		assertEquals(-1, playlist.previous());
		playlist.setCurrentIndex(2);
		// Under OFF an automatic advance past the last track returns -1 and leaves the index at 2.
		assertEquals(-1, playlist.next(AdvanceType.AUTOMATIC));
		assertEquals(2, playlist.getCurrentIndex());

		playlist.setRepeatMode(RepeatMode.ONE_TRACK);
		// ONE_TRACK repeats track 2 only on automatic advance; manual Next still moves on and
		// returns -1 past the end.
		assertEquals(2, playlist.next(AdvanceType.AUTOMATIC));
		assertEquals(1, playlist.previous());
		assertEquals(2, playlist.next(AdvanceType.MANUAL));
		assertEquals(-1, playlist.next(AdvanceType.MANUAL));

		playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
		// ALL_TRACKS wraps both ways: from 2 to 0, then back from 0 to 2.
		assertEquals(0, playlist.next(AdvanceType.AUTOMATIC));
		assertEquals(2, playlist.previous());
	}

	@Test
	public void shuffleVisitsEveryTrackOnceFromTheCurrentOne() {
		Playlist playlist = list("A/p", 6);
		playlist.setCurrentIndex(3);
		// No shuffle() call: the shuffled order is made when it is first needed.
		playlist.setPlayOrder(PlayOrder.SHUFFLE);
		Set<Integer> seen = new HashSet<Integer>();
		seen.add(3);
		// The loop runs until next returns -1; HashSet.add returns false on a repeat, which fails
		// the assertion.
		for (int index; (index = playlist.next(AdvanceType.AUTOMATIC)) != -1;)
			assertTrue("visited twice: " + index, seen.add(index));
		assertEquals(6, seen.size());
		playlist.shuffle();
		// Previous returns -1 straight after a reshuffle.
		assertEquals(-1, playlist.previous());
	}

	@Test
	public void sameListSameInstanceAndSameOrder() {
		Playlist playlist = list("Audio95561/playlist_493761_503402_95561", 2);
		Playlist reloaded = list("Audio95561/playlist_493761_503402_95561", 3);
		// The same id with different sizes still counts as the same playlist; a different id or
		// null does not.
		assertTrue(playlist.isSamePlaylist(reloaded));
		assertFalse(playlist.isSamePlaylist(list("Audio95560/playlist_493761_503402_95560", 2)));
		assertFalse(playlist.isSamePlaylist(null));
		assertFalse(playlist.isSameInstance(reloaded));
		// Two instances sharing an id are neither the same instance nor the holders of the same
		// play order.
		assertFalse(playlist.hasSamePlayOrder(reloaded));
		assertTrue(playlist.hasSamePlayOrder(playlist));
		// The folder is the part of the id before the slash.
		assertEquals("Audio95561", playlist.getFolder());
	}

	@Test
	public void onlyAListWithAFeedIsExpandable() {
		Context context = RuntimeEnvironment.getApplication();
		// Audio95561's arrays hold a feed entry (the one FeedExpansionTest expands); Audio95560's
		// do not.
		assertTrue(Playlist.isExpandable(context, R.array.Audio95561_track_types, R.array.Audio95561_track_files));
		assertFalse(Playlist.isExpandable(context, R.array.Audio95560_track_types, R.array.Audio95560_track_files));
	}
}
