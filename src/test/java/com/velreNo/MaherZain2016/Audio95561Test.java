package com.velreNo.MaherZain2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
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
import java.util.concurrent.TimeUnit;

import org.junit.After;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Audio95561 opened from the launcher with the real AudioService and AudioCacheService bound; its
 * mixed list (two bundled tracks, a remote file, a live stream and a feed) comes through its
 * playlist manager from the host stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio95561Test {
	private static final String REMOTE = "http://localhost:18765/Audio95561/remote.wav";
	private final Application app = RuntimeEnvironment.getApplication();
	private final RadioHostStub host = new RadioHostStub(18765);
	private AudioService service;
	private Audio95561_PlaylistManager manager;
	private Audio95561 activity;

	@Before
	public void openFromTheLauncher() throws Exception {
		host.start();
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("asset"), new ShadowMediaPlayer.MediaInfo(10000, 0));
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset"),
				MediaMetadataRetriever.METADATA_KEY_ARTIST, "Maher Zain");
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(REMOTE),
				MediaMetadataRetriever.METADATA_KEY_ALBUM, "Remote album");
		Audio95561_PlaylistManager.setCurrentPlaylist(null);
		manager = Robolectric.buildService(Audio95561_PlaylistManager.class).create().get();
		service = Robolectric.buildService(AudioService.class).create().get();
		AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				service.onBind(new Intent()));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
				new ComponentName(app, AudioCacheService.class), cache.onBind(new Intent()));
		MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		launcher.getListView().performItemClick(null, 1, 1);
		activity = Robolectric.buildActivity(Audio95561.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
		run();
	}

	@After
	public void stopTheHost() {
		host.stop();
	}

	/** Runs posted work and hands AudioService and the playlist manager their intents; a SetRingtoneService request is left queued. */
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
			} else if (target.equals(Audio95561_PlaylistManager.class.getName())) {
				manager.onHandleIntent(intent);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		run();
	}

	private MenuBuilder menu(int id) {
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
		run();
		return menu;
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

	/** Opens track info on a row; returns the info dialog once the fetch has finished. */
	private Dialog trackInfo(int row) throws Exception {
		// Robolectric's showDialog skips onPrepareDialog for a dialog it already holds.
		activity.removeDialog(2);
		activity.onContextItemSelected(contextItem(row, 6));
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		((AsyncTask<?, ?, ?>) activity.trackInfoTask).get(20, TimeUnit.SECONDS);
		run();
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info instanceof AlertDialog && info.isShowing());
		return info;
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void listsItsExpandedTracksAndRefreshesThem() {
		ListView list = activity.getListView();
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("Remote tone", ((AudioItem) list.getAdapter().getItem(2)).getTitle());
		assertEquals("Episode 2", ((AudioItem) list.getAdapter().getItem(5)).getTitle());
		assertTrue(activity.playlist.isSamePlaylist(service.getPlaylist()));
		assertNotNull(activity.audioCacheService);

		Playlist before = activity.playlist;
		MenuBuilder menu = menu(R.id.refresh);
		assertNotNull(menu.findItem(R.id.refresh));
		assertNotSame(before, activity.playlist);
		assertEquals(6, list.getAdapter().getCount());
		assertEquals(PlaylistStatus.SAVED, Audio95561_PlaylistManager.readStatus(activity));
	}

	@Test
	public void aTappedRowPlaysWithTheSeekBarMoving() {
		shadowOf(activity.getListView()).performItemClick(1);
		run();

		assertEquals(PlaybackState.Playing, service.getState());
		assertEquals("track2.wav", service.getCurrentItem().getUri());
		assertTrue(shown(R.id.pause));
		assertEquals("Tone 587 Hz", text(R.id.track_title));
		SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		assertEquals(10000, seekBar.getMax());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertTrue(seekBar.getProgress() >= 2000);
		assertEquals("0:02", text(R.id.time_current));
	}

	@Test
	public void pauseResumeNextPreviousStopAndADragSeeks() {
		service.setPlaylist(null);
		click(R.id.next);
		assertEquals(0, activity.playlist.getCurrentIndex());

		shadowOf(activity.getListView()).performItemClick(0);
		run();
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
		assertEquals("Tone 587 Hz", text(R.id.track_title));
		click(R.id.prev);
		assertEquals("Tone 523 Hz", text(R.id.track_title));
		assertEquals(PlaybackState.Playing, service.getState());

		menu(R.id.stop);
		assertEquals(PlaybackState.Stopped, service.getState());
		assertTrue(shown(R.id.play));
		assertEquals("", text(R.id.track_title));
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
	public void trackInfoOfABundledTrackARemoteFileAndTheLiveStream() throws Exception {
		Dialog info = trackInfo(0);
		assertEquals("Tone 523 Hz", text(info, R.id.title_text));
		assertEquals("Maher Zain", text(info, R.id.artist_text));
		assertEquals("A second and a half of a 523 Hz tone.", text(info, R.id.description_text));

		info = trackInfo(2);
		assertEquals("Remote album", text(info, R.id.album_text));

		shadowOf(activity.getListView()).performItemClick(0);
		run();
		info = trackInfo(3);
		assertTrue(text(info, R.id.title_text).endsWith("Maher Zain Radio - Test Tone"));
		assertTrue(info.findViewById(R.id.shoutcast_text).getVisibility() == View.VISIBLE);
		assertEquals("Tone 523 Hz", text(R.id.track_title));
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
		choose(4, 4);
		assertEquals(activity.getString(R.string.listening_to,
				"Episode 1 (Maher Zain, Maher Zain Podcast) http://localhost:18765/Audio95561/episode1.wav"),
				shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

		shadowOf(activity.getListView()).performItemClick(1);
		run();
		menu(R.id.share);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(activity.getString(R.string.listening_to, "Tone 587 Hz"), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aboutOpensTheAboutDialog() {
		menu(R.id.about);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
