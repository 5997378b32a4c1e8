package com.velreNo.MaherZain2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.velreNo.MaherZain2016.stubs.RadioHostStub;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Audio95560 opened from the launcher, with the real AudioService and AudioCacheService bound. */
@RunWith(RobolectricTestRunner.class)
public class Audio95560Test {
	private static final String R_EXTRA = "com.velreNo.MaherZain2016.SetRingtoneService.";
	private final Application app = RuntimeEnvironment.getApplication();
	private AudioService service;
	private Audio95560 screen;

	@Before
	public void setUp() {
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("asset"), new ShadowMediaPlayer.MediaInfo(10000, 0));
		ShadowApplication shadowApp = shadowOf(app);
		AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
		shadowApp.setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
				new ComponentName(app, AudioCacheService.class), cache.onBind(null));
		service = Robolectric.buildService(AudioService.class).create().get();
		shadowApp.setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(null));
		MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		launcher.getListView().performItemClick(null, 0, 0);
		screen = Robolectric.buildActivity(Audio95560.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
		run();
	}

	/** Hands the screen's started AudioService commands to the service, then runs the posted work. */
	private void run() {
		for (Intent intent; (intent = shadowOf(app).peekNextStartedService()) != null
				&& !SetRingtoneService.class.getName().equals(intent.getComponent().getClassName());) {
			shadowOf(app).getNextStartedService();
			if (AudioService.class.getName().equals(intent.getComponent().getClassName())) {
				service.onStartCommand(intent, 0, 1);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tap(int row) {
		screen.getListView().performItemClick(null, row, row);
		run();
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private boolean shows(int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private void click(int id) {
		screen.findViewById(id).performClick();
		run();
	}

	private void menu(int id) {
		shadowOf(screen).clickMenuItem(id);
		run();
	}

	/** The row's context menu as the screen builds it: the entry titled title, or null. */
	private MenuItem contextEntry(int position, int title) {
		ContextMenuBuilder menu = new ContextMenuBuilder(screen);
		screen.onCreateContextMenu(menu, screen.getListView(), new AdapterView.AdapterContextMenuInfo(null, position, position));
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().equals(screen.getString(title))) {
				return menu.getItem(i);
			}
		}
		return null;
	}

	private void choose(int position, int title) {
		screen.onContextItemSelected(contextEntry(position, title));
	}

	/** Waits for the info task the screen started, if any, then runs its result on the UI thread. */
	private Dialog finishInfoTask() throws Exception {
		if (screen.infoTask != null) {
			((AsyncTask<?, ?, ?>) screen.infoTask).get(20, TimeUnit.SECONDS);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	/** Audio95560's own tracks are all bundled, so the stream jobs run on a list of live streams. */
	private void useStreams(String... uris) {
		AudioItem[] items = new AudioItem[uris.length];
		for (int i = 0; i < uris.length; i++) {
			items[i] = new AudioItem(uris[i], "Radio " + i, "Live", "", "", "", TrackType.STREAM);
		}
		screen.playlist = new Playlist("Audio95560/playlist_493761_503402_95560", "test", Arrays.asList(items));
	}

	@Test
	public void opensFromTheLauncherAndListsItsTracks() {
		assertEquals(3, screen.getListAdapter().getCount());
		String[] titles = { "Tone 330 Hz", "Tone 392 Hz", "Tone 494 Hz" };
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((AudioItem) screen.getListAdapter().getItem(i)).getTitle());
		}
		assertTrue(shows(R.id.play));
	}

	@Test
	public void tappingARowPlaysItAndTheSeekBarMoves() {
		tap(1);
		assertTrue(service.isPlaying());
		assertEquals("Tone 392 Hz", text(R.id.track_title));
		assertTrue(shows(R.id.pause));
		assertFalse(shows(R.id.play));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertTrue(((SeekBar) screen.findViewById(R.id.seekbar)).getProgress() >= 2000);
		assertEquals("0:02", text(R.id.time_current));
	}

	@Test
	public void pauseResumeNextPreviousAndStop() {
		tap(0);
		click(R.id.pause);
		assertTrue(service.isPaused());
		assertTrue(shows(R.id.play));
		assertFalse(shows(R.id.time_current));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(shows(R.id.time_current));

		click(R.id.play);
		assertTrue(service.isPlaying());
		assertTrue(shows(R.id.pause));
		click(R.id.next);
		assertEquals("Tone 392 Hz", text(R.id.track_title));
		click(R.id.next);
		click(R.id.prev);
		assertEquals("Tone 392 Hz", text(R.id.track_title));
		assertTrue(service.isPlaying());

		menu(R.id.stop);
		assertEquals(PlaybackState.Stopped, service.getState());
		assertTrue(shows(R.id.play));
		assertEquals("", text(R.id.track_title));
	}

	@Test
	public void aDragOnTheSeekBarSeeks() {
		tap(0);
		SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 5000, true);
		run();
		assertEquals(5000, service.getPosition());
		assertEquals("0:05", text(R.id.time_current));
	}

	@Test
	public void theShuffleAndRepeatBoxesAndMenuItemsSwitchAndPersistTheMode() {
		click(R.id.indicator_shuffle_box);
		assertEquals(PlayOrder.SHUFFLE, service.getPlaylist().getPlayOrder());
		assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
		click(R.id.indicator_repeat_box);
		assertEquals(RepeatMode.ONE_TRACK, service.getRepeatMode());
		click(R.id.indicator_repeat_box);
		assertEquals("Repeating all songs", ShadowToast.getTextOfLatestToast());
		assertEquals("SHUFFLE", app.getSharedPreferences("com.velreNo.MaherZain2016.AudioActivity", Context.MODE_PRIVATE)
				.getString("PLAYLIST_MODE", null));

		menu(R.id.shuffle_mode_off);
		menu(R.id.repeat_mode_off);
		assertEquals(PlayOrder.SEQUENTIAL, service.getPlaylist().getPlayOrder());
		assertEquals(RepeatMode.OFF, service.getRepeatMode());
		Playlist reopened = Robolectric.buildActivity(Audio95560.class).setup().get().playlist;
		assertEquals(PlayOrder.SEQUENTIAL, reopened.getPlayOrder());
		assertEquals(RepeatMode.OFF, reopened.getRepeatMode());
	}

	@Test
	public void trackInfoShowsProgressThenTheBundledTracksTags() throws Exception {
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset"), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Maher Zain");
		choose(0, R.string.audio_context_menu_track_info);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		Dialog info = finishInfoTask();
		assertTrue(info.isShowing());
		assertEquals("Tone 330 Hz", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
		assertEquals("Maher Zain", ((TextView) info.findViewById(R.id.artist_text)).getText().toString());
		assertEquals(View.VISIBLE, info.findViewById(R.id.description_text).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
	}

	@Test
	public void trackInfoOfAStreamShowsItsStatusABadStreamIsNotFetchedTwiceAndCancelStopsTheFetch() throws Exception {
		ServerSocket closed = new ServerSocket(0);
		String bad = "http://localhost:" + closed.getLocalPort() + "/stream";
		closed.close();
		ServerSocket silent = new ServerSocket(0);
		RadioHostStub host = new RadioHostStub(0);
		host.start();
		try {
			useStreams("http://localhost:" + host.getPort() + "/stream", bad, "http://localhost:" + silent.getLocalPort() + "/stream");
			choose(0, R.string.audio_context_menu_track_info);
			Dialog info = finishInfoTask();
			assertTrue(((TextView) info.findViewById(R.id.title_text)).getText().toString().endsWith("Maher Zain Radio - Test Tone"));
			assertEquals(View.VISIBLE, info.findViewById(R.id.shoutcast_text).getVisibility());
		} finally {
			host.stop();
		}
		choose(1, R.string.audio_context_menu_track_info);
		finishInfoTask();
		assertEquals(bad, screen.lastBad7Html);
		choose(1, R.string.audio_context_menu_track_info);
		assertNull(screen.infoTask);
		assertTrue(finishInfoTask().isShowing());
		// Robolectric prepares a managed dialog only when it creates it, so the refill is read here.
		assertEquals("Radio 1", screen.trackInfoTitle);

		choose(2, R.string.audio_context_menu_track_info);
		AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) screen.infoTask;
		Dialog progress = ShadowDialog.getLatestDialog();
		progress.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(task.isCancelled());
		assertNull(screen.infoTask);
		assertFalse(progress.isShowing());
		silent.close();
	}

	@Test
	public void setAsRingtoneNotificationAndAlarm() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		int[] titles = { R.string.audio_context_menu_ringtone, R.string.audio_context_menu_notification_sound,
				R.string.audio_context_menu_alarm_sound };
		int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
		for (int i = 0; i < types.length; i++) {
			choose(2, titles[i]);
			Intent request = shadowOf(app).getNextStartedService();
			assertEquals(types[i], request.getIntExtra(R_EXTRA + "RINGTONE_TYPE", 0));
			assertEquals("Audio95560", request.getStringExtra(R_EXTRA + "AUDIO_FOLDER"));
			Robolectric.buildIntentService(SetRingtoneService.class, request).create().handleIntent();
			assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, types[i]));
		}
	}

	@Test
	public void setAsSoundRefusesWithoutStorageForAStreamAndARingtoneWithoutAPhone() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		choose(0, R.string.audio_context_menu_alarm_sound);
		assertEquals("Cannot set the alarm sound: no external storage", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		MenuItem ringtone = contextEntry(0, R.string.audio_context_menu_ringtone);
		shadowOf(app.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		assertNull(contextEntry(0, R.string.audio_context_menu_ringtone));
		screen.onContextItemSelected(ringtone);
		assertEquals("Ringtones cannot be set on a device without a phone", ShadowToast.getTextOfLatestToast());

		useStreams("http://localhost:18765/stream");
		choose(0, R.string.audio_context_menu_notification_sound);
		assertEquals("A live stream cannot be set as the notification sound", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void shareFromTheContextMenuAndTheActionBar() {
		choose(2, R.string.audio_context_menu_share);
		Intent shared = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, shared.getAction());
		assertEquals("Listening to Tone 494 Hz", shared.getStringExtra(Intent.EXTRA_TEXT));
		tap(0);
		menu(R.id.share);
		assertEquals("Listening to Tone 330 Hz", shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aboutShowsTheAboutDialog() {
		menu(R.id.about);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertNotNull(about.findViewById(R.id.app_version));
	}
}
