package com.velreNo.MaherZain2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;
import com.velreNo.MaherZain2016.stubs.RadioHostStub;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Audio95640 opened from the launcher with the real AudioService and AudioCacheService bound; its
 * three bundled tracks are built straight from its arrays.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio95640Test {
	private static final String STREAM = "http://localhost:18640/stream";
	/** Nothing listens on the discard port, so its status page cannot be fetched. */
	private static final String BAD_STREAM = "http://localhost:9/stream";
	private final Application app = RuntimeEnvironment.getApplication();
	private AudioService service;
	private Audio95640 activity;

	@Before
	public void openFromTheLauncher() {
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("asset"), new ShadowMediaPlayer.MediaInfo(10000, 0));
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset"),
				MediaMetadataRetriever.METADATA_KEY_ARTIST, "Maher Zain");
		service = Robolectric.buildService(AudioService.class).create().get();
		AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				service.onBind(new Intent()));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
				new ComponentName(app, AudioCacheService.class), cache.onBind(new Intent()));
		MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		launcher.getListView().performItemClick(null, 4, 4);
		activity = Robolectric.buildActivity(Audio95640.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
		run();
	}

	/** Runs posted work and hands AudioService its intents; a SetRingtoneService request is left queued. */
	private void run() {
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent intent; (intent = shadowOf(app).peekNextStartedService()) != null;) {
			String target = intent.getComponent().getClassName();
			if (target.equals(SetRingtoneService.class.getName())) {
				return;
			}
			shadowOf(app).getNextStartedService();
			if (target.equals(AudioService.class.getName())) {
				service.onStartCommand(intent, 0, 1);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		run();
	}

	private void tap(int row) {
		shadowOf(activity.getListView()).performItemClick(row);
		run();
	}

	private void menu(int id) {
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
		run();
	}

	/** The row's context menu entry of this group, as a long press builds it; null when absent. */
	private MenuItem contextItem(int row, int group) {
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		ListView list = activity.getListView();
		activity.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(list, row, row));
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getGroupId() == group) {
				return menu.getItem(i);
			}
		}
		return null;
	}

	private void choose(int row, int group) {
		activity.onContextItemSelected(contextItem(row, group));
		run();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private boolean shown(int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Adds a live stream row (row 3) to the screen's list. */
	private void addStream(String uri) {
		List<AudioItem> items = new ArrayList<AudioItem>(activity.playlist.getTracks());
		items.add(new AudioItem(uri, "Radio", "", "", "", "", TrackType.STREAM));
		activity.playlist = new Playlist(activity.playlist.getId(), activity.playlist.getOwner(), items);
		((PlaylistAdapter) activity.getListAdapter()).setPlaylist(activity.playlist);
	}

	/** Opens track info on a row; returns the info dialog once the fetch has finished. */
	private Dialog trackInfo(int row) throws Exception {
		// Robolectric prepares a dialog only when it creates it.
		activity.removeDialog(2);
		activity.onContextItemSelected(contextItem(row, 6));
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		if (activity.infoTask != null) {
			((AsyncTask<?, ?, ?>) activity.infoTask).get(20, TimeUnit.SECONDS);
		}
		run();
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info instanceof AlertDialog && info.isShowing());
		return info;
	}

	@Test
	public void listsItsTracksWithBothServicesBound() {
		ListView list = activity.getListView();
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Tone 1047 Hz", ((AudioItem) list.getAdapter().getItem(1)).getTitle());
		assertTrue(activity.bound);
		assertTrue(activity.loading);
		assertTrue(activity.playlist.isSamePlaylist(service.getPlaylist()));
	}

	@Test
	public void aTappedRowPlaysWithTheSeekBarMoving() {
		tap(1);

		assertEquals(PlaybackState.Playing, service.getState());
		assertEquals("track2.wav", service.getCurrentItem().getUri());
		assertTrue(shown(R.id.pause));
		assertEquals("Tone 1047 Hz", text(R.id.track_title));
		SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		assertEquals(10000, seekBar.getMax());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertTrue(seekBar.getProgress() >= 2000);
		assertEquals("0:02", text(R.id.time_current));
	}

	@Test
	public void pauseResumeNextPreviousStopAndADragSeeks() {
		tap(0);
		click(R.id.pause);
		assertEquals(PlaybackState.Paused, service.getState());
		assertTrue(shown(R.id.play));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.time_current).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(shown(R.id.time_current));

		click(R.id.play);
		assertEquals(PlaybackState.Playing, service.getState());
		assertTrue(shown(R.id.time_current));

		SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 5000, true);
		run();
		assertEquals(5000, service.getPosition());
		assertEquals("0:05", text(R.id.time_current));

		click(R.id.next);
		assertEquals("Tone 1047 Hz", text(R.id.track_title));
		click(R.id.prev);
		assertEquals("Tone 988 Hz", text(R.id.track_title));

		menu(R.id.stop);
		assertEquals(PlaybackState.Stopped, service.getState());
		assertTrue(shown(R.id.play));
		assertEquals("", text(R.id.track_title));

		// Not playing this list: Next only moves the selection.
		service.setPlaylist(null);
		click(R.id.next);
		assertEquals(1, activity.playlist.getCurrentIndex());
	}

	@Test
	public void shuffleAndRepeatSwitchFromTheBoxesAndTheMenuAndPersist() {
		SharedPreferences prefs = app.getSharedPreferences("com.velreNo.MaherZain2016.AudioActivity", Context.MODE_PRIVATE);
		click(R.id.indicator_shuffle_box);
		assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
		assertEquals(PlayOrder.SHUFFLE, activity.playlist.getPlayOrder());
		click(R.id.indicator_shuffle_box);
		assertEquals("SEQUENTIAL", prefs.getString("PLAYLIST_MODE", null));
		click(R.id.indicator_repeat_box);
		assertEquals("ONE_TRACK", prefs.getString("REPEAT_MODE", null));
		click(R.id.indicator_repeat_box);
		assertEquals(RepeatMode.ALL_TRACKS, service.getRepeatMode());

		menu(R.id.shuffle_mode_on);
		assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
		menu(R.id.repeat_mode_off);
		assertEquals("OFF", prefs.getString("REPEAT_MODE", null));
		assertEquals(RepeatMode.OFF, activity.playlist.getRepeatMode());
	}

	@Test
	public void trackInfoOfABundledTrackAndTheLiveStream() throws Exception {
		Dialog info = trackInfo(0);
		assertEquals("Tone 988 Hz", text(info, R.id.title_text));
		assertEquals("Maher Zain", text(info, R.id.artist_text));
		assertEquals("A second and a half of a 988 Hz tone.", text(info, R.id.description_text));
		((AlertDialog) info).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run();
		assertFalse(activity.showingTrackInfo);

		RadioHostStub host = new RadioHostStub(18640);
		host.start();
		try {
			addStream(STREAM);
			info = trackInfo(3);
			assertTrue(text(info, R.id.title_text).endsWith("Maher Zain Radio - Test Tone"));
			assertEquals(View.VISIBLE, info.findViewById(R.id.shoutcast_text).getVisibility());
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
		assertEquals(BAD_STREAM, activity.lastBad7Html);
		activity.onContextItemSelected(contextItem(3, 6));
		assertNull(activity.infoTask);
		run();
		assertTrue(activity.showingTrackInfo);

		ShadowPausedAsyncTask.overrideExecutor(command -> { }); // the fetch hangs until cancelled
		activity.onContextItemSelected(contextItem(0, 6));
		AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) activity.infoTask;
		Dialog progress = ShadowDialog.getLatestDialog();
		progress.cancel();
		run();
		assertTrue(task.isCancelled());
		assertNull(activity.infoTask);
		assertNull(activity.gettingTrackInfo);
		assertFalse(progress.isShowing());
		assertEquals("Radio", activity.trackTitle);
		ShadowPausedAsyncTask.reset();

		List<AudioItem> items = new ArrayList<AudioItem>();
		items.add(new AudioItem("missing.wav", "Missing", "Not bundled.", "", "", "", TrackType.ASSET));
		activity.playlist = new Playlist(activity.playlist.getId(), activity.playlist.getOwner(), items);
		Dialog info = trackInfo(0);
		assertEquals("Missing", text(info, R.id.title_text));
		assertEquals("Not bundled.", text(info, R.id.description_text));
	}

	@Test
	public void setAsRingtoneNotificationAndAlarmWithTheRefusals() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		int[] groups = { 1, 2, 3 };
		int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
		for (int i = 0; i < groups.length; i++) {
			choose(0, groups[i]);
			Intent request = shadowOf(app).getNextStartedService();
			assertEquals(SetRingtoneService.class.getName(), request.getComponent().getClassName());
			Robolectric.buildIntentService(SetRingtoneService.class, request).create().handleIntent();
			assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, types[i]));
		}

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		choose(0, 3);
		assertEquals(activity.getString(R.string.unable_to_set_no_external_storage, activity.getString(R.string.alarm_sound)),
				ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		addStream(STREAM);
		choose(3, 2);
		assertEquals(activity.getString(R.string.unable_to_set_live_stream, activity.getString(R.string.notification_sound)),
				ShadowToast.getTextOfLatestToast());

		MenuItem ringtone = contextItem(0, 1);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		assertNull(contextItem(0, 1));
		activity.onContextItemSelected(ringtone);
		assertEquals(activity.getString(R.string.unable_to_set_ringtone_on_wifi), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void sharesFromTheContextMenuAndTheActionBar() {
		choose(2, 4);
		assertEquals(activity.getString(R.string.listening_to, "Tone 1175 Hz"),
				shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

		tap(1);
		menu(R.id.share);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(activity.getString(R.string.listening_to, "Tone 1047 Hz"), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aboutOpensTheAboutDialog() {
		menu(R.id.about);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
