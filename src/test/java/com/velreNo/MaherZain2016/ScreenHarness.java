/*
 * Sets up a ListActivity screen and drives it through a user's actions inside Robolectric.
 * openFromTheLauncher builds the real AudioCacheService and AudioService, registers their binders
 * with the test application, taps the screen's row in MainActivity and builds the screen from the
 * intent that tap starts. Every action (tap, click, menu, choose) ends in run(). run idles the
 * main looper and feeds queued service starts to AudioService or to a handler set through
 * handStartedServices, so each assertion sees the state after all posted work. The service and
 * activity fields are only set by openFromTheLauncher, so it must run before any other helper; the
 * reopen checks replace activity in place. The other methods are whole checks that a subclass
 * calls from its own tests, and infoTask gives them the screen's running track info task.
 */
package com.velreNo.MaherZain2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * What the screen tests share: a screen opened from the launcher with the real AudioService and
 * AudioCacheService bound, driven as a user drives it, and the checks of the jobs that the screens
 * do alike. Each screen's test extends it and keeps only what is its own.
 */
abstract class ScreenHarness<A extends ListActivity> {
	/**
	 * The Robolectric application of the current test; the services are registered on it and the
	 * preferences are read from it.
	 */
	protected final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Null until openFromTheLauncher builds it; run() calls onStartCommand on this instance
	 * directly, so the screen and the assertions share one service.
	 */
	protected AudioService service;
	/**
	 * The screen under test, replaced when a check rebuilds it; helpers always act on whatever
	 * instance is here now.
	 */
	protected A activity;
	/** What run() does with an intent started for a service other than AudioService, by class name. */
	private final Map<String, Consumer<Intent>> startedServiceHandlers = new HashMap<String, Consumer<Intent>>();

	/** Every bundled track opens as the data source "asset", which ShadowMediaPlayer plays for ten seconds. */
	static void everyBundledTrackPlaysForTenSeconds() {
		// Every file descriptor, whatever its offset, maps to the single data source "asset", so
		// one MediaInfo below covers all bundled tracks.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
		// MediaInfo(10000, 0) gives a duration of 10000 ms and no preparation delay, which is why
		// the seek bar's maximum is checked as 10000.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("asset"), new ShadowMediaPlayer.MediaInfo(10000, 0));
	}

	static AudioItem item(String uri, String title, TrackType type) {
		// The four middle fields are left empty; only uri, title and type carry values.
		return new AudioItem(uri, title, "", "", "", "", type);
	}

	/** Waits for a track info task to finish, then runs its result on the UI thread. */
	static void finish(Object task) throws Exception {
		((AsyncTask<?, ?, ?>) task).get(20, TimeUnit.SECONDS);
		// onPostExecute is posted to the main looper, so waiting on get() alone only covers the
		// background work; idling the looper delivers the result. get() throws a TimeoutException
		// after 20 seconds if the task is still running.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Dialog dialog, int id) {
		// Throws if the id is absent from the dialog or is not a TextView.
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** The screen's running track info task, under the name the screen gives it. */
	protected abstract Object infoTask();

	/** Has run() hand the intents started for this service to handler. */
	protected void handStartedServices(Class<?> type, Consumer<Intent> handler) {
		// Keyed by class name, so a second call for the same type replaces the first handler.
		startedServiceHandlers.put(type.getName(), handler);
	}

	/** Binds the real services, taps the screen's row in the launcher and opens the screen it starts. */
	protected void openFromTheLauncher(Class<A> screen, int launcherRow) {
		everyBundledTrackPlaysForTenSeconds();
		// The shared "asset" source reports "Test Artist" as its artist, so track info fetched for
		// any bundled track has one.
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset"),
				MediaMetadataRetriever.METADATA_KEY_ARTIST, "Test Artist");
		AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
		// Both binders are registered before any activity is built, so a bind made while the
		// launcher or the screen is set up gets these live instances. The cache service matches by
		// intent, and AudioService matches by component name.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
				new ComponentName(app, AudioCacheService.class), cache.onBind(new Intent()));
		service = Robolectric.buildService(AudioService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				service.onBind(new Intent()));
		MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Position and id are both launcherRow; the launcher is expected to start the screen in
		// response.
		launcher.getListView().performItemClick(null, launcherRow, launcherRow);
		Intent open = shadowOf(launcher).getNextStartedActivity();
		// Fails here when the row opened another screen; when the tap started nothing, open is
		// null and the line throws instead.
		assertEquals(screen.getName(), open.getComponent().getClassName());
		// The screen is built from the launcher's own intent, so any extras the launcher put on it
		// reach the screen.
		activity = Robolectric.buildActivity(screen, open).setup().get();
		// Drains the start-up work, including any service starts the screen issued while being set
		// up.
		run();
	}

	/** Runs posted work and hands AudioService (and the other handled services) their intents; a SetRingtoneService request is left queued. */
	protected void run() {
		// Work posted before this call runs first, so a service start it makes is already queued
		// when the loop looks.
		shadowOf(Looper.getMainLooper()).idle();
		// Peeks rather than pops, so that a SetRingtoneService request can be left in the queue
		// for a caller to take.
		for (Intent intent; (intent = shadowOf(app).peekNextStartedService()) != null;) {
			String target = intent.getComponent().getClassName();
			if (target.equals(SetRingtoneService.class.getName())) {
				// Stops draining altogether: the ringtone request and anything queued behind it
				// stay for the caller, which takes the request with getNextStartedService, as
				// setsTheFirstRowAsEachSound does.
				return;
			}
			shadowOf(app).getNextStartedService();
			if (target.equals(AudioService.class.getName())) {
				// Flags 0 and start id 1 on every call; the service sees each intent as a fresh
				// start.
				service.onStartCommand(intent, 0, 1);
			} else if (startedServiceHandlers.containsKey(target)) {
				// Intents for a service with no handler are popped and dropped.
				startedServiceHandlers.get(target).accept(intent);
			}
			// Idles after each intent, so work that the service posts runs before the next intent
			// is handed over.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	protected void tap(int row) {
		shadowOf(activity.getListView()).performItemClick(row);
		run();
	}

	protected void click(int id) {
		activity.findViewById(id).performClick();
		run();
	}

	/** Picks the item from the options menu as the screen builds and prepares it; returns that menu. */
	protected MenuBuilder menu(int id) {
		// Builds, prepares and selects in the same order as the framework's options panel, so
		// items that the screen shows or hides in its prepare step are already in that state when
		// one is picked.
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		// No view is passed for the panel; the screen's prepare step gets only the menu.
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
		run();
		// Returned so a test can inspect the items' state after the selection.
		return menu;
	}

	/** The row's first context menu entry that matches, as a long press builds the menu; null when absent. */
	protected MenuItem contextItem(int row, Predicate<MenuItem> matches) {
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		ListView list = activity.getListView();
		// The menu info names the list itself as the view, with row as both position and id, as a
		// long press on that row would.
		activity.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(list, row, row));
		for (int i = 0; i < menu.size(); i++) {
			// Items are tested in menu order, and the first match is returned even if a later item
			// also matches.
			if (matches.test(menu.getItem(i))) {
				return menu.getItem(i);
			}
		}
		return null;
	}

	/** The row's context menu entry of this group; null when absent. */
	protected MenuItem contextItem(int row, int group) {
		// Groups as the checks below use them: 1 ringtone, 2 notification sound, 3 alarm sound, 4
		// share, 6 track info.
		return contextItem(row, item -> item.getGroupId() == group);
	}

	protected void choose(int row, int group) {
		// If the row's menu lacks the group, contextItem gives null and that null is passed
		// straight to the screen.
		activity.onContextItemSelected(contextItem(row, group));
		run();
	}

	protected String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected boolean shown(int id) {
		// Only VISIBLE counts as shown; INVISIBLE and GONE both give false.
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Opens track info on a row; returns the info dialog once the fetch that the screen started has finished. */
	protected Dialog trackInfo(int row) throws Exception {
		return trackInfo(row, true);
	}

	/** Opens track info on a row; returns the info dialog once the fetch, if the screen is to start one, has finished. */
	protected Dialog trackInfo(int row, boolean fetches) throws Exception {
		// Robolectric's showDialog prepares a managed dialog only when it creates it.
		activity.removeDialog(2);
		// Group 6 is the track info entry; the screen shows a progress dialog first.
		activity.onContextItemSelected(contextItem(row, 6));
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// With fetches false, the screen must show the info without a background fetch, so its
		// info task has to still be null.
		if (fetches) {
			finish(infoTask());
		} else {
			assertNull(infoTask());
		}
		// Runs whatever the finished fetch posted, after which the info dialog must be the latest
		// one shown.
		run();
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info instanceof AlertDialog && info.isShowing());
		return info;
	}

	/** Taps the second row, the bundled track2.wav titled title: it plays and the seek bar follows it. */
	protected void tappingTheSecondRowPlaysItWithTheSeekBarMoving(String title) {
		tap(1);
		assertEquals(PlaybackState.Playing, service.getState());
		// The second row is the bundled track2.wav; every bundled track maps to the ten-second
		// "asset" source set up at start.
		assertEquals("track2.wav", service.getCurrentItem().getUri());
		assertTrue(shown(R.id.pause));
		assertEquals(title, text(R.id.track_title));
		SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		assertEquals(10000, seekBar.getMax());
		// After 2100 ms of looper time the periodic updates have moved the bar to at least 2000
		// ms. The clock shows 2100 ms in whole seconds, "0:02".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertTrue(seekBar.getProgress() >= 2000);
		assertEquals("0:02", text(R.id.time_current));
	}

	/** Plays the first row, titled first, the second being titled second, through the controls and the menu's Stop. */
	protected void pauseResumeSeekNextPreviousAndStop(String first, String second) {
		tap(0);
		click(R.id.pause);
		assertEquals(PlaybackState.Paused, service.getState());
		assertTrue(shown(R.id.play));
		// Right after the pause the current time is hidden, and half a second later it is shown
		// again, which shows the time blinks while paused.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.time_current).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(shown(R.id.time_current));

		click(R.id.play);
		assertEquals(PlaybackState.Playing, service.getState());
		assertTrue(shown(R.id.time_current));

		SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		// Calls the screen's listener directly with fromUser true, as a drag to 5000 ms would, and
		// expects the service at 5000 and the clock at "0:05".
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 5000, true);
		run();
		assertEquals(5000, service.getPosition());
		assertEquals("0:05", text(R.id.time_current));

		click(R.id.next);
		assertEquals(second, text(R.id.track_title));
		// Next and then Previous lead back to the first row's title, and playback stays on
		// throughout.
		click(R.id.prev);
		assertEquals(first, text(R.id.track_title));
		assertEquals(PlaybackState.Playing, service.getState());

		menu(R.id.stop);
		assertEquals(PlaybackState.Stopped, service.getState());
		assertTrue(shown(R.id.play));
		// Stop clears the title to an empty string and brings back the play button.
		assertEquals("", text(R.id.track_title));
	}

	/** Shuffle and repeat switched from the indicator boxes and the menu, each mode persisted; playlist reads the screen's list. */
	protected void shuffleAndRepeatSwitchAndPersist(Supplier<Playlist> playlist) {
		// The modes are kept in the preferences file named after AudioActivity's full class name,
		// in the keys PLAYLIST_MODE and REPEAT_MODE.
		SharedPreferences prefs = app.getSharedPreferences("com.velreNo.MaherZain2016.AudioActivity", Context.MODE_PRIVATE);
		// The shuffle box toggles between SHUFFLE and SEQUENTIAL, and each click is written to the
		// preferences at once.
		click(R.id.indicator_shuffle_box);
		assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
		// The supplier is read at each check, so the order is taken from the list the screen holds
		// now.
		assertEquals(PlayOrder.SHUFFLE, playlist.get().getPlayOrder());
		click(R.id.indicator_shuffle_box);
		assertEquals("SEQUENTIAL", prefs.getString("PLAYLIST_MODE", null));
		// From the fresh state, the repeat box steps to ONE_TRACK on the first click and to
		// ALL_TRACKS on the second; the second step is checked on the service, not in the
		// preferences.
		click(R.id.indicator_repeat_box);
		assertEquals("ONE_TRACK", prefs.getString("REPEAT_MODE", null));
		click(R.id.indicator_repeat_box);
		assertEquals(RepeatMode.ALL_TRACKS, service.getRepeatMode());

		menu(R.id.shuffle_mode_on);
		assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
		// The menu entries set a mode directly rather than stepping through the cycle, and repeat
		// off reaches the playlist as well as the preferences.
		menu(R.id.repeat_mode_off);
		assertEquals("OFF", prefs.getString("REPEAT_MODE", null));
		assertEquals(RepeatMode.OFF, playlist.get().getRepeatMode());
	}

	/** The first row set as the ringtone, the notification sound and the alarm sound, each through SetRingtoneService. */
	protected void setsTheFirstRowAsEachSound() {
		// Storage is mounted so the screen accepts all three sound types.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		int[] groups = { 1, 2, 3 };
		// Indexes match groups: group 1 sets the ringtone, 2 the notification sound, 3 the alarm
		// sound.
		int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
		for (int i = 0; i < groups.length; i++) {
			choose(0, groups[i]);
			// choose() ran run(), which left this request queued, so it is the next started
			// service.
			Intent request = shadowOf(app).getNextStartedService();
			assertEquals(SetRingtoneService.class.getName(), request.getComponent().getClassName());
			// The intent service handles the request synchronously here, so the default sound is
			// set by the next line.
			Robolectric.buildIntentService(SetRingtoneService.class, request).create().handleIntent();
			// Only checks that a default URI now exists for that type, not which file it names.
			assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, types[i]));
		}
	}

	protected void refusesTheAlarmSoundWithoutExternalStorage() {
		// With storage removed the alarm sound is refused with a toast that names the sound type.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		choose(0, 3);
		assertEquals(activity.getString(R.string.unable_to_set_no_external_storage, activity.getString(R.string.alarm_sound)),
				ShadowToast.getTextOfLatestToast());
		// Mounted again so that later steps in the same test do not inherit the removed state.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	protected void refusesALiveStreamAsTheNotificationSound(int row) {
		// The row must hold a live stream; group 2 is the notification sound.
		choose(row, 2);
		assertEquals(activity.getString(R.string.unable_to_set_live_stream, activity.getString(R.string.notification_sound)),
				ShadowToast.getTextOfLatestToast());
	}

	/** Without a phone the ringtone entry is left out, and an entry picked before is refused. */
	protected void refusesARingtoneWithoutAPhone() {
		// Taken while a phone is present, so the stale entry can still be selected after the phone
		// type changes.
		MenuItem ringtone = contextItem(0, 1);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		// A menu rebuilt without a phone has no group 1 entry.
		assertNull(contextItem(0, 1));
		// Selecting the entry taken earlier is still refused, with the toast asserted below.
		activity.onContextItemSelected(ringtone);
		assertEquals(activity.getString(R.string.unable_to_set_ringtone_on_wifi), ShadowToast.getTextOfLatestToast());
	}

	/** The text that the action bar's share provider hands on: ABS keeps its intent in the model of its history file. */
	static String sharedByTheActionBar() {
		try {
			// ActionBarSherlock's ActivityChooserModel.get is static, so it is invoked with no
			// receiver; it gives the model for the given history file name.
			Method get = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel").getMethod("get", Context.class, String.class);
			// Access is forced so the call works even where the class or method is not public.
			get.setAccessible(true);
			Object model = get.invoke(null, RuntimeEnvironment.getApplication(), "share_history.xml");
			Method intent = model.getClass().getMethod("getIntent");
			intent.setAccessible(true);
			// Throws a NullPointerException if the share provider has set no intent on the model
			// yet.
			return ((Intent) intent.invoke(model)).getStringExtra(Intent.EXTRA_TEXT);
		} catch (ReflectiveOperationException e) {
			// Reflection failures become an AssertionError, so the test fails without declaring
			// checked exceptions.
			throw new AssertionError(e);
		}
	}

	/** Go to current track toasts while nothing plays; once a tap starts the row, it selects that row. */
	protected void goToCurrentTrackSelectsThePlayingRow(int row) {
		menu(R.id.goto_current_track);
		// Nothing plays yet, so the entry only toasts.
		assertEquals(activity.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
		// Cleared so that the last line can show that the second pick toasted nothing.
		ShadowToast.reset();
		tap(row);
		menu(R.id.goto_current_track);
		// Once the row plays, the entry selects that row in the list.
		assertEquals(row, activity.getListView().getSelectedItemPosition());
		assertNull(ShadowToast.getLatestToast());
	}

	/** Reopened after shuffle and repeat one were switched on, the screen's indicators show those modes. */
	protected void reopenedItsIndicatorsShowTheRestoredModes(Class<A> screen) {
		click(R.id.indicator_shuffle_box);
		// One click each turns shuffle on and repeat to ONE_TRACK, the first step of the cycle
		// checked above.
		click(R.id.indicator_repeat_box);
		// Rebuilt from the same intent, so the new screen can only learn the modes from what was
		// saved.
		activity = Robolectric.buildActivity(screen, activity.getIntent()).setup().get();
		run();
		assertEquals(R.drawable.ic_indicator_shuffle_on,
				shadowOf(((ImageView) activity.findViewById(R.id.indicator_shuffle)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.ic_indicator_repeat_one,
				shadowOf(((ImageView) activity.findViewById(R.id.indicator_repeat)).getDrawable()).getCreatedFromResId());
	}

	/** Reopened while its track info on the first row, a bundled track, is being fetched and while its list is still loading, the screen shows that row's info. */
	protected void trackInfoOfTheFirstRowReopensWhileTheListLoads(Class<A> screen, String manager) {
		// Read before the screen is rebuilt, while the first row's item is still in the adapter.
		String title = ((AudioItem) activity.getListAdapter().getItem(0)).getTitle();
		// Starts the track info fetch on the first row, which is then caught mid-flight by the
		// save.
		activity.onContextItemSelected(contextItem(0, 6));
		Bundle state = new Bundle();
		new Instrumentation().callActivityOnSaveInstanceState(activity, state);
		// Marks the playlist of the named manager as still loading, so the rebuilt screen has no
		// list yet while it restores the dialog.
		app.getSharedPreferences("com.velreNo.MaherZain2016." + manager + ".PlaylistManager", Context.MODE_PRIVATE).edit()
				.putString("STATUS", "LOADING").commit();
		// setup(state) hands the saved bundle to the new screen's create and restore steps.
		activity = Robolectric.buildActivity(screen, activity.getIntent()).setup(state).get();
		// Robolectric restores no managed dialog: the progress dialog is shown again as Android's restore makes it.
		activity.showDialog(3);
		// Lets the restored fetch finish and post its result, so the info dialog replaces the
		// progress dialog.
		run();
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info instanceof AlertDialog && info.isShowing());
		// The dialog shows the title captured before the rebuild, so the info belongs to the first
		// row even though the list was not loaded.
		assertEquals(title, text(info, R.id.title_text));
	}

	/** Shares a row from its context menu, then the track playing from the action bar. */
	protected void sharesARowThenThePlayingTrack(int sharedRow, String sharedText, int playedRow, String playedTitle) {
		// Group 4 is the share entry; it starts an ACTION_SEND chooser at once.
		choose(sharedRow, 4);
		Intent row = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, row.getAction());
		assertEquals(activity.getString(R.string.listening_to, sharedText), row.getStringExtra(Intent.EXTRA_TEXT));

		tap(playedRow);
		// Playing the row updates the action bar's share intent before the menu is used.
		assertTrue(sharedByTheActionBar().contains(playedTitle));
		// The menu's share entry starts an ACTION_SEND whose text names the track playing, not the
		// row shared before.
		menu(R.id.share);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(activity.getString(R.string.listening_to, playedTitle), share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
