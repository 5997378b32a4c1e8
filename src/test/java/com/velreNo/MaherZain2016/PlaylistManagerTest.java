/*
 * A parameterized test running the same cases against three playlist manager IntentServices. Each
 * manager is given by its screen name, its class, and a setter and getter for its static current
 * playlist; Audio95560's pair has different method names. Requests are intents named after the
 * screen and are passed to onHandleIntent by reflection, which skips the IntentService worker
 * thread, so each call has finished before the assertions run. Results are read from the STATUS
 * entry in the manager's SharedPreferences and from the last broadcast. FeedExpansionTest uses the
 * static helpers too.
 */
package com.velreNo.MaherZain2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Each of the three manager dialects through its intents, as a screen sends them. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaylistManagerTest {
	/**
	 * The extra keys are shared by all three managers; only the action names change with the
	 * screen.
	 */
	private static final String EXTRA = "com.velreNo.MaherZain2016.PlaylistManager.extra.";

	@Parameters(name = "{0}")
	public static Collection<Object[]> managers() {
		return Arrays.asList(new Object[][] {
				{ "Audio95562", Audio95562_PlaylistManager.class,
						(Consumer<Playlist>) Audio95562_PlaylistManager::setCurrentPlaylist,
						(Supplier<Playlist>) Audio95562_PlaylistManager::getCurrentPlaylist },
				{ "Audio95640", Audio95640_PlaylistManager.class,
						(Consumer<Playlist>) Audio95640_PlaylistManager::setCurrentPlaylist,
						(Supplier<Playlist>) Audio95640_PlaylistManager::getCurrentPlaylist },
				{ "Audio95560", Audio95560_PlaylistManager.class,
						(Consumer<Playlist>) Audio95560_PlaylistManager::setPlaylist,
						(Supplier<Playlist>) Audio95560_PlaylistManager::getPlaylist } });
	}

	private final String screen;
	private final IntentService service;
	private final Method onHandleIntent;
	private final Consumer<Playlist> setPlaylist;
	private final Supplier<Playlist> getPlaylist;
	private final Application app = RuntimeEnvironment.getApplication();

	public PlaylistManagerTest(String screen, Class<? extends IntentService> manager, Consumer<Playlist> setPlaylist,
			Supplier<Playlist> getPlaylist) throws Exception {
		this.screen = screen;
		this.setPlaylist = setPlaylist;
		this.getPlaylist = getPlaylist;
		service = Robolectric.buildService(manager).create().get();
		// onHandleIntent is protected, so setAccessible is needed to call it directly on the test
		// thread.
		onHandleIntent = manager.getDeclaredMethod("onHandleIntent", Intent.class);
		onHandleIntent.setAccessible(true);
	}

	static Intent action(String screen, String name) {
		// Each screen gets its own file name, so the managers never read one another's saved
		// lists.
		return new Intent("com.velreNo.MaherZain2016." + screen + ".PlaylistManager.action." + name)
				.putExtra(EXTRA + "FILENAME", screen + "_playlist.json");
	}

	static Intent expand(String screen) {
		android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// The array ids are looked up by name; getIdentifier returns 0 when a screen has no array
		// of that name.
		return action(screen, "EXPAND")
				.putExtra(EXTRA + "FILES_RES_ID", res.getIdentifier(screen + "_track_files", "array", pkg))
				.putExtra(EXTRA + "TITLES_RES_ID", res.getIdentifier(screen + "_track_titles", "array", pkg))
				.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", res.getIdentifier(screen + "_track_descriptions", "array", pkg))
				.putExtra(EXTRA + "TRACK_TYPES_RES_ID", res.getIdentifier(screen + "_track_types", "array", pkg));
	}

	/** The empty list a screen hands over before EXPAND. */
	static Playlist template(String screen) {
		// substring(5) cuts off the five letters of "Audio", so Audio95562 ends its id in 95562;
		// SHUFFLE and ALL_TRACKS are set so that the save and load test can see them survive the
		// round trip.
		return new PlaylistExpander(RuntimeEnvironment.getApplication())
				.setId(screen + "/playlist_493761_503402_" + screen.substring(5))
				.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(PlayOrder.SHUFFLE)
				.setRepeatMode(RepeatMode.ALL_TRACKS).setOwner(screen).build();
	}

	private void handle(Intent intent) throws Exception {
		onHandleIntent.invoke(service, intent);
	}

	private String status() {
		// Null when the manager has not yet written a status.
		return app.getSharedPreferences("com.velreNo.MaherZain2016." + screen + ".PlaylistManager", 0)
				.getString("STATUS", null);
	}

	private Intent lastBroadcast() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Throws if nothing has been broadcast yet.
		return sent.get(sent.size() - 1);
	}

	@Test
	public void expandSaveAndLoadGiveBackTheSameList() throws Exception {
		setPlaylist.accept(template(screen));
		handle(expand(screen));
		assertEquals("EXPANDED", status());
		Playlist expanded = getPlaylist.get();
		// The EXPAND result broadcast carries the id of the expanded list.
		assertEquals(expanded.getId(), lastBroadcast().getStringExtra(EXTRA + "PLAYLIST_ID"));
		assertTrue(expanded.size() >= 2);

		handle(action(screen, "SAVE"));
		assertEquals("SAVED", status());

		// Clearing the static list means that whatever LOAD produces must have come from the file.
		setPlaylist.accept(null);
		handle(action(screen, "LOAD"));
		assertEquals("FRESH", status());
		Playlist loaded = getPlaylist.get();
		// isSamePlaylist only compares ids, so the items are also compared one by one, by
		// identity, title and track type.
		assertTrue(loaded.isSamePlaylist(expanded));
		assertEquals(expanded.size(), loaded.size());
		for (int i = 0; i < loaded.size(); i++) {
			assertTrue(loaded.getItem(i).isSameItem(expanded.getItem(i)));
			assertEquals(expanded.getItem(i).getTitle(), loaded.getItem(i).getTitle());
			assertEquals(expanded.getItem(i).getTrackType(), loaded.getItem(i).getTrackType());
		}
		assertEquals(PlayOrder.SHUFFLE, loaded.getPlayOrder());
		assertEquals(RepeatMode.ALL_TRACKS, loaded.getRepeatMode());
		assertEquals(screen, loaded.getOwner());
	}

	@Test
	public void missingFileIsNotFoundAndAnOldOneIsStale() throws Exception {
		setPlaylist.accept(null);
		handle(action(screen, "LOAD"));
		assertEquals("NOT_FOUND", status());
		assertEquals("NOT_FOUND", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
		assertNull(getPlaylist.get());

		setPlaylist.accept(template(screen));
		handle(action(screen, "SAVE"));
		// The file is at least 20 ms old when LOAD allows only 10 ms, so it is reported STALE
		// rather than FRESH.
		Thread.sleep(20);
		handle(action(screen, "LOAD").putExtra(EXTRA + "MAX_AGE_MILLISECS", 10L));
		assertEquals("STALE", status());
	}

	@Test
	public void cancelEndsTheNextRequestsAsCancelled() throws Exception {
		Playlist template = template(screen);
		setPlaylist.accept(template);
		// CANCEL goes through onStartCommand, and after it both the next LOAD and the next EXPAND
		// end as cancelled.
		service.onStartCommand(action(screen, "CANCEL"), 0, 1);
		handle(action(screen, "LOAD"));
		assertEquals("CANCELLED_LOADING", status());
		assertEquals("CANCELLED_LOADING", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
		int sent = shadowOf(app).getBroadcastIntents().size();
		handle(expand(screen));
		// A cancelled EXPAND sends exactly one broadcast.
		assertEquals(sent + 1, shadowOf(app).getBroadcastIntents().size());
		assertEquals("CANCELLED_EXPANDING", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
		assertEquals("CANCELLED_EXPANDING", status());
		// An identity check: the cancelled expand left the template object in place.
		assertTrue(getPlaylist.get() == template);
	}
}
