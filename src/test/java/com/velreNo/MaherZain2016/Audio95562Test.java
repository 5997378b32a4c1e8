package com.velreNo.MaherZain2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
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
import java.util.Arrays;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Audio95562 opened from the launcher, with the real AudioService and AudioCacheService bound. */
@RunWith(RobolectricTestRunner.class)
public class Audio95562Test {
	private final Application app = RuntimeEnvironment.getApplication();
	private AudioService service;
	private Audio95562 activity;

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
		launcher.getListView().performItemClick(null, 2, 2);
		Intent open = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Audio95562.class.getName(), open.getComponent().getClassName());
		activity = Robolectric.buildActivity(Audio95562.class, open).setup().get();
		run();
	}

	/** Runs posted work and hands AudioService its commands; a SetRingtoneService request is left queued. */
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

	@Test
	public void listsItsTracksAndATappedRowPlaysWithTheSeekBarMoving() {
		assertTrue(activity.serviceBound && activity.ready);
		ListView list = activity.getListView();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Tone 698 Hz", ((AudioItem) list.getAdapter().getItem(1)).getTitle());

		shadowOf(list).performItemClick(1);
		run();

		assertEquals(PlaybackState.Playing, service.getState());
		assertEquals("track2.wav", service.getCurrentItem().getUri());
		assertTrue(shown(R.id.pause));
		assertEquals("Tone 698 Hz", text(R.id.track_title));
		SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		assertEquals(10000, seekBar.getMax());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertTrue(seekBar.getProgress() >= 2000);
		assertEquals("0:02", text(R.id.time_current));
	}

	@Test
	public void pauseResumeNextPreviousStopAndADragSeeks() {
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
		assertEquals("Tone 698 Hz", text(R.id.track_title));
		click(R.id.prev);
		assertEquals("Tone 659 Hz", text(R.id.track_title));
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
	public void trackInfoShowsTheProgressDialogThenTheInfo() throws Exception {
		activity.onContextItemSelected(contextItem(1, 6));
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		((AsyncTask<?, ?, ?>) activity.currentTask).get(20, TimeUnit.SECONDS);
		run();

		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info instanceof AlertDialog && info.isShowing());
		assertEquals("Tone 698 Hz", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
		assertEquals("Maher Zain", ((TextView) info.findViewById(R.id.artist_text)).getText().toString());
		assertEquals("A second and a half of a 698 Hz tone.",
				((TextView) info.findViewById(R.id.description_text)).getText().toString());
	}

	@Test
	public void aLiveStreamsInfoShowsItsStatusPageAndAFailedStreamIsNotFetchedAgain() throws Exception {
		RadioHostStub host = new RadioHostStub(0);
		host.start();
		try {
			activity.playlist = new Playlist("Audio95562/playlist_493761_503402_95562", "test", Arrays.asList(
					new AudioItem("http://localhost:" + host.getPort() + "/stream", "Live", "", "", "", "", TrackType.STREAM),
					new AudioItem("http://localhost:1/stream", "Gone", "", "", "", "", TrackType.STREAM)));
			activity.onContextItemSelected(contextItem(0, 6));
			((AsyncTask<?, ?, ?>) activity.currentTask).get(20, TimeUnit.SECONDS);
			run();
			Dialog info = ShadowDialog.getLatestDialog();
			assertEquals("Live\n\nMaher Zain Radio - Test Tone",
					((TextView) info.findViewById(R.id.title_text)).getText().toString());
			assertTrue(((TextView) info.findViewById(R.id.shoutcast_text)).getText().toString().endsWith("Bitrate: 32 kbps"));
		} finally {
			host.stop();
		}

		activity.onContextItemSelected(contextItem(1, 6));
		((AsyncTask<?, ?, ?>) activity.currentTask).get(20, TimeUnit.SECONDS);
		run();
		// Robolectric prepares a managed dialog only when it creates it.
		activity.removeDialog(2);
		activity.onContextItemSelected(contextItem(1, 6));
		assertNull(activity.currentTask);
		run();
		assertEquals("Gone", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text)).getText().toString());
	}

	@Test
	public void aScreenOpenedWhileItsListPlaysTakesTheServicesPlaylist() {
		shadowOf(activity.getListView()).performItemClick(1);
		run();
		Audio95562 second = Robolectric.buildActivity(Audio95562.class).setup().get();
		run();
		assertSame(service.getPlaylist(), second.playlist);
		assertEquals(PlaybackState.Playing, service.getState());
		assertTrue(second.findViewById(R.id.pause).getVisibility() == View.VISIBLE);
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
		MenuItem ringtone = contextItem(0, 1);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		assertNull(contextItem(0, 1));
		activity.onContextItemSelected(ringtone);
		assertEquals(activity.getString(R.string.unable_to_set_ringtone_on_wifi), ShadowToast.getTextOfLatestToast());

		activity.playlist = new Playlist("Audio95562/playlist_493761_503402_95562", "test", Arrays.asList(
				new AudioItem("http://localhost:18765/stream", "Live", "", "", "", "", TrackType.STREAM)));
		choose(0, 2);
		assertEquals(activity.getString(R.string.unable_to_set_live_stream, activity.getString(R.string.notification_sound)),
				ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void sharesFromTheContextMenuAndTheActionBar() {
		choose(1, 4);
		assertEquals(activity.getString(R.string.listening_to, "Tone 698 Hz"),
				shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

		shadowOf(activity.getListView()).performItemClick(0);
		run();
		menu(R.id.share);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(activity.getString(R.string.listening_to, "Tone 659 Hz"), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aboutOpensTheAboutDialog() {
		menu(R.id.about);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
