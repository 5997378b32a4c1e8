/*
 * Drives one playlist screen: onCreate builds the views and gets a playlist directly from resource
 * arrays or through the manager, onStart binds AudioService and AudioCacheService and registers
 * both receivers, and onStop saves an expandable list, unbinds and unregisters. Buttons, menu
 * items and list clicks become start-service intents whose actions the bound service supplies;
 * results return through the receivers, which call the package-visible helpers here. Shuffle and
 * repeat are read from preferences on every use, so indicators, menus and playlists follow the
 * last stored choice. Track details are fetched by background tasks behind a progress dialog and
 * shown in a second dialog.
 */
package com.velreNo.MaherZain2016;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.IOException;

/**
 * List screen for one fixed playlist, the Audio95562 kind: it drives the bound AudioService
 * through start-service intents and follows its broadcasts, and loads, expands and saves an
 * expandable list through Audio95563_PlaylistManager. Shuffle and repeat modes persist in the
 * PREFS_NAME file.
 */
public class Audio95563 extends SherlockListActivity
		implements
			View.OnClickListener
{
	/**
	 * Ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_GETTING_TRACK_INFO = 3;
	
	/** Group ids of the context-menu entries. */
	private static final int CONTEXT_MENU_SET_AS_RINGTONE = 1;
	private static final int CONTEXT_MENU_SET_AS_NOTIFICATION = 2;
	private static final int CONTEXT_MENU_SET_AS_ALARM = 3;
	private static final int CONTEXT_MENU_SHARE = 4;
	private static final int CONTEXT_MENU_TRACK_INFO = 6;
	
	/**
	 * Given both to the list built from resources and to the expansion template, so either way the
	 * screen's playlist carries this id.
	 */
	private static final String PLAYLIST_ID = "Audio95563/playlist_493761_503402_95563";
	/**
	 * The manager loads from and saves to this file name for every LOAD, EXPAND and SAVE sent
	 * here.
	 */
	private static final String PLAYLIST_FILENAME = "Audio95563_playlist.json";
	/**
	 * One day: 24 × 60 × 60 × 1000 = 86400000 ms, sent as the largest age a saved playlist may
	 * have when loaded.
	 */
	private static final int PLAYLIST_INFO_EXPIRATION_MILLISECS = 86400000;
	/**
	 * The two mode preferences hold PlayOrder and RepeatMode constant names, read back with
	 * valueOf.
	 */
	private static final String PREFS_NAME = "com.velreNo.MaherZain2016.AudioActivity";
	private static final String REPEAT_MODE_PREF = "REPEAT_MODE";
	private static final String PLAYLIST_MODE_PREF = "PLAYLIST_MODE";
	
	/** Handed to the service with this screen's playlist. */
	static boolean playlistPlayOnLoad = true;
	
	/**
	 * Null until onCreate builds it or a manager broadcast delivers it.
	 */
	Playlist playlist;
	/**
	 * Autoplay flag: when true, AltAudioServiceConnection starts track 0 once bound and clears it.
	 */
	boolean autoPlayPending;
	/** Blink phase of the time label while paused: true makes the next blink show it. */
	boolean blinkVisible = false;
	
	AudioService audioService;
	AudioCacheService cacheService;
	boolean serviceBound = false;
	/** Covers the gap between bindService and the connection callback. */
	private boolean binding = false;
	/** Set by AltCacheServiceConnection while AudioCacheService is bound. */
	boolean cacheBound;
	/**
	 * True puts the screen on the manager's load, expand and save cycle and turns on the save in
	 * onStop and the status check in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * Whether onCreateOptionsMenu keeps the refresh item; set only for an expandable list.
	 */
	private boolean needRefreshAction;
	private boolean progressPending;
	/**
	 * Null when the menu is not built yet or the refresh item was removed.
	 */
	private MenuItem refreshItem;
	
	/**
	 * Created during construction on the main thread, so runnables posted to it run there.
	 */
	private final Handler handler = new Handler();
	private final ServiceConnection serviceConnection = new AltAudioServiceConnection(this);
	private final ServiceConnection cacheConnection = new AltCacheServiceConnection(this);
	/* Blinks the current time while playback is paused. */
	private final LoadingController loadingController = new LoadingController(new AltBlinkRunnable(this));
	/** Posted on the seek bar every second while the service plays. */
	Runnable progressUpdater = new AltProgressUpdateRunnable(this);
	
	/**
	 * Null while unregistered; onStart registers only when null, so a receiver is never registered
	 * twice.
	 */
	private Audio95563$AudioServiceReceiver audioServiceReceiver;
	private Audio95563$PlaylistManagerReceiver playlistReceiver;
	/** The action bar's share provider, handed a new intent when the track changes. */
	ShareActionProvider shareProvider;
	
	/*
	 * Track info state
	 */
	AudioItem pendingItem;
	/**
	 * The running track-info lookup, recorded so onDestroy can cancel it.
	 */
	InfoTask currentTask;
	/** Last live-stream URI whose status page failed (codes -1/-3); it is not fetched again. */
	volatile String lastBad7Html;
	/**
	 * onPrepareDialog fills the track-info dialog only while this is true.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/** Scroll offset of the description in the track-info dialog. */
	int scrollY;
	private View trackInfoView;
	
	/**
	 * Looked up again in every updateSeekBar and cleared in onStop.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView titleView;
	private TextView totalTimeView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageView backgroundImage;
	/**
	 * One Toast is reused, so quick mode changes replace its text instead of queuing more toasts.
	 */
	private Toast toast;
	/** Last text put in the title view; a stop clears it unless it is the no_track text. */
	String statusText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		
		// The player controls live in the stub, so it is inflated before the buttons are looked up.
		final ViewStub playerInclude = (ViewStub)findViewById(R.id.music_controls);
		if (playerInclude != null) {
			playerInclude.setLayoutResource(R.layout.music_controls);
			// NO_ID leaves the inflated layout's root with its own id.
			playerInclude.setInflatedId(View.NO_ID);
			playerInclude.inflate();
		}
		
		playButton = (ImageButton)findViewById(R.id.play);
		pauseButton = (ImageButton)findViewById(R.id.pause);
		// This activity is the one listener for all six controls; onClick tells them apart by view
		// id, and a missing view is skipped.
		for (final int viewId : new int[] {R.id.play, R.id.pause, R.id.prev, R.id.next,
				R.id.indicator_shuffle_box, R.id.indicator_repeat_box}) {
			final View button = findViewById(viewId);
			if (button != null) {
				button.setOnClickListener(this);
			}
		}
		
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeUtils.applyActionBar(actionBar, false, new ActivityThemer().getSettings(this, "classic"));
			ThemeUtils.applyTheme(this, actionBar, ThemeUtils.getThemeId(this));
		}
		
		// Context menus come only from the list, so menuInfo is an AdapterContextMenuInfo.
		registerForContextMenu(getListView());
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			// The background is loaded through ImageLoader and its drawable is released again in
			// onDestroy.
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio95563_background_image);
		}
		final View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}
		
		// With no manager job running, an expandable playlist is loaded from the saved file;
		// otherwise the playlist is built from the resource arrays and shown at once.
		if (!Audio95563_PlaylistManager.isLoadingOrExpanding(this)) {
			// Expandability is decided from the track type and file arrays and picks between the
			// manager path and a direct build.
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio95563_track_types, R.array.Audio95563_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// The receiver answers PLAYLIST_NOT_LOADED, sent for a missing or too old saved
				// copy, by expanding from the arrays.
				loadPlaylist(PLAYLIST_INFO_EXPIRATION_MILLISECS);
			} else {
				// Built at once with the stored modes and this class name as owner, so no manager
				// job is needed.
				playlist = new PlaylistExpander(this)
					.setId(PLAYLIST_ID)
					.fromResources(this,
							R.array.Audio95563_track_files,
							R.array.Audio95563_track_titles,
							R.array.Audio95563_track_descriptions,
							R.array.Audio95563_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlayOrder(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setOwner(getClass().getName())
					.build();
				updateList(getListView());
			}
		} else {
			// The manager's broadcast will deliver the playlist.
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio95563_track_types, R.array.Audio95563_track_files);
			// needRefreshAction follows expandability even while a job runs, so the refresh item
			// is kept.
			needRefreshAction = playlistExpandable;
			if (Audio95563_PlaylistManager.isExpanding(this)) {
				// Only an expansion shows the spinner; a running load shows nothing until its
				// broadcast arrives.
				showRefreshProgress();
			}
		}
		// The indicators show the stored modes whichever path supplied the playlist.
		updateModeIndicators();
		
		// Hardware volume keys then change music volume on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AnalyticsTracker.attach(this, (LinearLayout)findViewById(R.id.contentLayout));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsTracker.onStart(this);
		
		// Both flags must be false, so a start while a bind is still pending does not bind a
		// second time.
		if (!serviceBound && !binding) {
			binding = true;
			final Intent startIntent = new Intent("com.velreNo.MaherZain2016.audio.action.START",
					null, this, AudioService.class);
			// Player type 0 also goes with the play button's intent.
			startIntent.putExtra("com.velreNo.MaherZain2016.extra.PLAYER_TYPE", 0);
			// BIND_AUTO_CREATE creates the service if needed; the START action and player type
			// ride on the bind intent.
			bindService(startIntent, serviceConnection, BIND_AUTO_CREATE);
		}
		
		// AltCacheServiceConnection sets cacheBound.
		if (!cacheBound) {
			// onStop clears cacheBound after unbinding, so each start binds again.
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}
		
		if (audioServiceReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.velreNo.MaherZain2016.broadcast.STATE_CHANGED");
			filter.addAction("com.velreNo.MaherZain2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.velreNo.MaherZain2016.broadcast.POSITION_CHANGED");
			filter.addAction("com.velreNo.MaherZain2016.broadcast.TRACK_CHANGED");
			filter.addAction("com.velreNo.MaherZain2016.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio95563$AudioServiceReceiver(this);
			// Registered on every start because onStop unregisters it.
			registerReceiver(audioServiceReceiver, filter);
		}
		
		if (playlistReceiver == null) {
			final IntentFilter filter = new IntentFilter();
			for (final String broadcast : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED",
					"PLAYLIST_SAVED", "PLAYLIST_EXPANDED", "ERROR"}) {
				// Each name is appended to the manager's prefix, so PLAYLIST_LOADED becomes
				// com.velreNo.MaherZain2016.Audio95563.PlaylistManager.broadcast.PLAYLIST_LOADED.
				filter.addAction("com.velreNo.MaherZain2016.Audio95563.PlaylistManager.broadcast." + broadcast);
			}
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio95563$PlaylistManagerReceiver(this);
			registerReceiver(playlistReceiver, filter);
		}
		
		// Until the service connects, audioService is null on a first start and this only disables
		// the bar.
		updateSeekBar();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		if (playlistExpandable) {
			// The receivers were unregistered while stopped, so a job that finished meanwhile went
			// unheard; its stored status decides whether to expand again or reload the saved file.
			final PlaylistStatus status = Audio95563_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(PLAYLIST_INFO_EXPIRATION_MILLISECS);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsTracker.onResume(this);
	}
	
	@Override
	protected void onPause() {
		// The tracker is told before the superclass pause, the reverse of onResume's order.
		AnalyticsTracker.onPause(this);
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Skipped while the manager saves or expands, since an expansion sent here saves on its
		// own through SAVE_AFTER_EXPANDING.
		if (playlistExpandable && !Audio95563_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		// onServiceDisconnected is not called on unbind, so the flags are cleared here. A bind
		// that is still pending is undone too.
		if (serviceBound || binding) {
			unbindService(serviceConnection);
			serviceBound = false;
			binding = false;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
		}
		
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		
		// A null titleView makes the next updateSeekBar refill the title from the service.
		titleView = null;
		seekBar = null;
		// The spinner is hidden because the receiver that would have cleared it is gone; onRestart
		// decides whether to start a job again.
		hideRefreshProgress();
		
		AnalyticsTracker.onStop(this);
	}
	
	@Override
	protected void onDestroy() {
		AnalyticsTracker.onDestroy(this);
		super.onDestroy();
		
		if (currentTask != null) {
			// Cancelled after super.onDestroy, so a lookup still running stops along with the
			// screen.
			currentTask.cancel(true);
			currentTask = null;
		}
		pendingItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	public void onBackPressed() {
		AnalyticsTracker.onBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * The transport buttons and the shuffle and repeat indicators.
	 */
	@Override
	public void onClick(View v) {
		final int viewId = v.getId();
		
		if (viewId == R.id.play) {
			// The service gets this playlist and plays it from its current index.
			if (audioService != null) {
				// The service gets this screen's list and a reset before every play, so play
				// always switches it to this playlist.
				audioService.setPlaylist(playlist);
				audioService.reset();
				final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				// A null playlist starts track 0.
				intent.putExtra("com.velreNo.MaherZain2016.extra.TRACK_INDEX",
						playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.velreNo.MaherZain2016.extra.PLAYER_TYPE", 0);
				startService(intent);
			}
		} else if (viewId == R.id.pause) {
			if (audioService != null) {
				// Pause is sent to the service whichever playlist it plays.
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
		} else if (viewId == R.id.prev || viewId == R.id.next) {
			// The service moves when it plays this playlist; otherwise only the selection moves.
			if (isPlayingThisPlaylist()) {
				startService(new Intent(viewId == R.id.prev ? audioService.getPreviousAction()
						: audioService.getNextAction(), null, this, audioService.getClass()));
			} else if (playlist != null) {
				// Without the service on this list, only the local index moves, and the list is
				// redrawn so its row markers follow.
				if (viewId == R.id.prev) {
					playlist.previous();
				} else {
					playlist.next(AdvanceType.MANUAL);
				}
				((BaseAdapter)getListAdapter()).notifyDataSetChanged();
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (viewId == R.id.indicator_shuffle_box) {
			// Toggles on the stored mode, which setShuffleMode writes back, so repeated presses
			// alternate.
			if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
				setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if (viewId == R.id.indicator_repeat_box) {
			// Cycles OFF → ONE_TRACK → ALL_TRACKS → OFF.
			switch (getRepeatMode()) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				default:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
			}
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// A tap plays the row through playItem before the superclass handles the click.
		playItem(position);
		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * Entries use the row position as item id and a CONTEXT_MENU_* constant as group id.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		final int position = ((AdapterView.AdapterContextMenuInfo)menuInfo).position;
		
		// A position outside the playlist leaves the menu empty.
		if (playlist != null && playlist.isValidIndex(position)) {
			menu.setHeaderTitle(playlist.getItem(position).getTitle());
			// Track info is always offered; the ringtone entry depends on telephony below.
			menu.add(CONTEXT_MENU_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
			// The ringtone entry appears only with telephony, as setItemAsSound requires.
			if (hasTelephony()) {
				menu.add(CONTEXT_MENU_SET_AS_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
			}
			menu.add(CONTEXT_MENU_SET_AS_NOTIFICATION, position, 0, R.string.audio_context_menu_notification_sound);
			menu.add(CONTEXT_MENU_SET_AS_ALARM, position, 0, R.string.audio_context_menu_alarm_sound);
			menu.add(CONTEXT_MENU_SHARE, position, 0, R.string.audio_context_menu_share);
		}
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		final int position = item.getItemId();
		
		switch (item.getGroupId()) {
			case CONTEXT_MENU_SET_AS_RINGTONE:
				setItemAsSound(position, RingtoneManager.TYPE_RINGTONE);
				return true;
			case CONTEXT_MENU_SET_AS_NOTIFICATION:
				setItemAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				return true;
			case CONTEXT_MENU_SET_AS_ALARM:
				setItemAsSound(position, RingtoneManager.TYPE_ALARM);
				return true;
			case CONTEXT_MENU_SHARE:
				// The share text is built with buildNowPlayingText and sent as a plain ACTION_SEND
				// intent.
				final AudioItem shareItem = playlist != null ? playlist.getItem(position) : null;
				if (shareItem != null) {
					final Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_TEXT, buildNowPlayingText(shareItem));
					startActivity(shareIntent);
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
				return true;
			case CONTEXT_MENU_TRACK_INFO:
				// pendingItem is what onPrepareDialog looks up once the progress dialog opens.
				pendingItem = playlist != null ? playlist.getItem(position) : null;
				if (pendingItem != null) {
					showDialog(DIALOG_GETTING_TRACK_INFO);
				}
				return true;
			default:
				return super.onContextItemSelected(item);
		}
	}
	
	/**
	 * Asks SetRingtoneService to install an item as ringtone, notification or alarm sound, after
	 * the refusals: no external storage, a live stream, a ringtone without telephony.
	 */
	private void setItemAsSound(int position, int flags) {
		// Every refusal shows a toast and returns before anything is sent to SetRingtoneService.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					getSoundTypeName(flags)), Toast.LENGTH_LONG).show();
			return;
		}
		
		final AudioItem selectedItem = playlist != null ? playlist.getItem(position) : null;
		
		if (selectedItem == null) {
			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		} else if (selectedItem.getTrackType().isLiveStream()) {
			Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(flags)),
					Toast.LENGTH_LONG).show();
		} else if (!hasTelephony() && flags == RingtoneManager.TYPE_RINGTONE) {
			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
		} else {
			final Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
			setRingtoneIntent.putExtra("com.velreNo.MaherZain2016.SetRingtoneService.AUDIO_ITEM", selectedItem);
			// The item, its playlist folder and the RingtoneManager type travel as extras;
			// playlist is non-null here since the item came from it.
			setRingtoneIntent.putExtra("com.velreNo.MaherZain2016.SetRingtoneService.AUDIO_FOLDER",
					playlist.getFolder());
			setRingtoneIntent.putExtra("com.velreNo.MaherZain2016.SetRingtoneService.RINGTONE_TYPE", flags);
			startService(setRingtoneIntent);
		}
	}
	
	private String getSoundTypeName(int type) {
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			// Any other type, TYPE_ALARM included, reads as alarm sound.
			default:
				return getString(R.string.alarm_sound);
		}
	}
	
	/**
	 * A missing TelephonyManager counts as telephony. Only PHONE_TYPE_NONE counts as none.
	 */
	private boolean hasTelephony() {
		final TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * "Listening to" the title, with any non-empty artist, album and year in parentheses, and the
	 * URI for network items. Without a title, the URI.
	 */
	private String buildNowPlayingText(AudioItem item) {
		final String title = item.getTitle();
		if (title == null || title.length() == 0) {
			return getString(R.string.listening_to, item.getUri());
		}
		final StringBuilder details = new StringBuilder();
		// Null and empty details are skipped: title "T", artist "A", no album and year "1999" give
		// "T (A, 1999)" inside listening_to.
		for (final String detail : new String[] {item.getArtist(), item.getAlbum(), item.getYear()}) {
			if (detail != null && detail.length() > 0) {
				details.append(details.length() > 0 ? ", " : "").append(detail);
			}
		}
		String nowPlaying = details.length() > 0 ? title + " (" + details + ")" : title;
		// Only items flagged shareWithUri get their URI appended, after a space.
		if (item.shareWithUri()) {
			nowPlaying += " " + item.getUri();
		}
		return getString(R.string.listening_to, nowPlaying);
	}
	
	/**
	 * The action bar's share text: the service's now-playing text (plus the URI of a network item)
	 * unless it is the no_track placeholder; else the current item; else the app name.
	 */
	Intent createShareIntent() {
		String title = "";
		
		// A service with a track is the only source here: if its text is the no_track placeholder,
		// the playlist is skipped and the app name is used.
		if (audioService != null && audioService.hasTrack()) {
			final String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
				title = getString(R.string.listening_to, nowPlaying);
				final AudioItem item = audioService.getCurrentItem();
				if (item != null && item.shareWithUri()) {
					title += " " + item.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentItem() != null) {
			// A service without a track, or none bound, falls back to the playlist's current item.
			title = buildNowPlayingText(playlist.getCurrentItem());
		}
		if (title.length() == 0) {
			// The last resort is the app name inside the same listening_to text.
			title = getString(R.string.listening_to, ThemeUtils.getAppName(this, 0));
		}
		
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, title);
		return shareIntent;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.audio_list_options_menu, menu);
		
		final MenuItem shareItem = menu.findItem(R.id.share);
		if (shareItem != null && shareItem.getActionProvider() != null) {
			shareProvider = (ShareActionProvider)shareItem.getActionProvider();
			shareProvider.setShareHistoryFileName("share_history.xml");
			// Seeded now; the audio receiver sets a new intent whenever the now-playing text
			// changes.
			shareProvider.setShareIntent(createShareIntent());
		}
		
		getSupportMenuInflater().inflate(R.menu.default_options_menu, menu);
		
		// The refresh item stays only for an expandable playlist; a spinner asked for before the
		// menu existed is shown now.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			// With the item removed, refreshItem stays null, so showRefreshProgress only records
			// progressPending.
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Checks the submenu entries of the stored shuffle and repeat modes.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs before each showing, so the checks follow changes made with the indicator buttons
		// too.
		final MenuItem playOrder = menu.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL
				? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
		if (playOrder != null) {
			playOrder.setChecked(true);
		}
		
		final int repeatId;
		switch (getRepeatMode()) {
			case ONE_TRACK:
				repeatId = R.id.repeat_mode_single;
				break;
			case ALL_TRACKS:
				repeatId = R.id.repeat_mode_all;
				break;
			default:
				repeatId = R.id.repeat_mode_off;
				break;
		}
		final MenuItem repeatMode = menu.findItem(repeatId);
		if (repeatMode != null) {
			repeatMode.setChecked(true);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Items left unhandled (About among them) go to ThemeUtils and then to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		
		if (itemId == R.id.stop) {
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
		} else if (itemId == R.id.refresh) {
			// Refresh always starts a new expansion, even when one is already running.
			expandPlaylist();
		} else if (itemId == R.id.share) {
			startActivity(createShareIntent());
		} else if (itemId == R.id.goto_current_track) {
			// Selects the row of the track that the service plays from this list.
			if (isPlayingThisPlaylist() && audioService.getState() != PlaybackState.Stopped) {
				getListView().setSelection(playlist.getCurrentIndex());
			} else {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
		} else if (itemId == R.id.shuffle_mode_on || itemId == R.id.shuffle_mode_off) {
			// Menu choices pass no message, so no toast is shown.
			setShuffleMode(itemId == R.id.shuffle_mode_on ? PlayOrder.SHUFFLE : PlayOrder.SEQUENTIAL, null);
		} else if (itemId == R.id.repeat_mode_off) {
			setRepeatMode(RepeatMode.OFF, null);
		} else if (itemId == R.id.repeat_mode_single) {
			setRepeatMode(RepeatMode.ONE_TRACK, null);
		} else if (itemId == R.id.repeat_mode_all) {
			setRepeatMode(RepeatMode.ALL_TRACKS, null);
		} else {
			// The helper's answer wins; the superclass is asked only when it declines.
			return ThemeUtils.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Called once per id; later showings reuse the dialog and only pass through
		// onPrepareDialog.
		switch (id) {
			case DIALOG_ABOUT:
				return AboutDialogs.createAboutDialog(this);
			case DIALOG_GETTING_TRACK_INFO:
				final ProgressDialog gettingInfoDialog = new ProgressDialog(this);
				gettingInfoDialog.setMessage(getString(R.string.getting_track_info));
				gettingInfoDialog.setIndeterminate(true);
				gettingInfoDialog.setOnCancelListener(new Audio95563CancelTaskListener(this));
				return gettingInfoDialog;
			case DIALOG_TRACK_INFO:
				// The view is kept so onPrepareDialog can refill it on each showing.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				return new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new Audio95563ClickListener(this))
						.setOnCancelListener(new Audio95563CancelListener(this))
						.create();
			default:
				return super.onCreateDialog(id);
		}
	}
	
	/**
	 * Fills the track-info dialog from the trackInfo fields, or starts the lookup for pendingItem
	 * behind the progress dialog: a live stream's status page (unless it failed last time), a
	 * bundled asset's tags, or a remote file's tags.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == DIALOG_TRACK_INFO && showingTrackInfo && trackInfoView != null) {
			((TextView)trackInfoView.findViewById(R.id.title_text)).setText(
					trackInfoTitle != null && trackInfoTitle.length() > 0
					? trackInfoTitle : getString(R.string.track_has_no_title));
			showTrackInfoField(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackInfoArtist);
			showTrackInfoField(R.id.album_heading, R.id.album_line, R.id.album_text, trackInfoAlbum);
			showTrackInfoField(R.id.year_heading, R.id.year_line, R.id.year_text, trackInfoYear);
			showTrackInfoField(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, trackInfoShoutcast);
			showTrackInfoField(R.id.description_heading, R.id.description_line, R.id.description_text,
					trackInfoDescription);
			((ScrollView)trackInfoView.findViewById(R.id.scrollview)).scrollTo(0, scrollY);
		} else if (id == DIALOG_GETTING_TRACK_INFO && pendingItem != null) {
			final AudioItem item = pendingItem;
			
			if (item.getTrackType().isLiveStream()) {
				// A URI whose status page failed last time skips the network and goes straight to
				// an empty StreamSource.
				if (item.getUri() != null && !item.getUri().equals(lastBad7Html)) {
					final MetadataFetchTask task = new MetadataFetchTask(new Audio95563TrackCallback(this, item));
					// currentTask is set before execute, so onDestroy can cancel the lookup.
					currentTask = task;
					task.execute(item.getUri());
				} else {
					postTrackInfo(item, StreamSource.none());
				}
			} else {
				final Audio95563TrackInfoCallback metadataListener = new Audio95563TrackInfoCallback(this, item);
				
				if (item.isAsset()) {
					// Bundled assets live in the playlist's folder. A missing or compressed asset
					// shows the dialog without tags.
					final MetadataLoader task = new MetadataLoader(metadataListener);
					currentTask = task;
					try {
						task.execute(getAssets().openFd(playlist.getFolder() + "/" + item.getUri()));
					} catch (final IOException e) {
						// The failure callback is posted, so it runs on the main thread after
						// onPrepareDialog has returned.
						handler.post(new Runnable() {
							public void run() {
								metadataListener.onInfoLoaded(null);
							}
						});
					}
				} else {
					// Any other item is looked up by URI in a background task.
					final UrlMetadataTask task = new UrlMetadataTask(metadataListener);
					currentTask = task;
					task.execute(item.getUri());
				}
			}
		}
	}
	
	/** Heading, divider and text of one dialog field show together when the value is non-empty. */
	private void showTrackInfoField(int headingId, int lineId, int textId, String value) {
		final boolean hasValue = value != null && value.length() > 0;
		for (final int viewId : new int[] {headingId, lineId, textId}) {
			trackInfoView.findViewById(viewId).setVisibility(hasValue ? View.VISIBLE : View.GONE);
		}
		((TextView)trackInfoView.findViewById(textId)).setText(hasValue ? value : "");
	}
	
	/**
	 * Clears the running task and pending item, then shows the dialog for a live stream.
	 */
	void postTrackInfo(AudioItem item, StreamSource streamData) {
		currentTask = null;
		pendingItem = null;
		// Posting runs the runnable on the main thread after the current message, whichever thread
		// calls this.
		handler.post(new AltPlayTrackRunnable(this, item, streamData));
	}
	
	/**
	 * With stream status, the song title follows the item title after a blank line, and the
	 * status lines fill the SHOUTcast field. Artist, album and year are cleared.
	 */
	void fillTrackInfo(AudioItem item, StreamSource streamData) {
		// none() is compared with !=, by identity, so only the object it returns counts as no
		// data.
		if (streamData != null && streamData != StreamSource.none()) {
			final String newLine = System.getProperty("line.separator");
			
			// Item "Radio" with song "X" gives "Radio", two line breaks, "X"; an empty song title
			// gives just "Radio".
			trackInfoTitle = streamData.getSongTitle().length() > 0
					? item.getTitle() + newLine + newLine + streamData.getSongTitle() : item.getTitle();
			// Any non-zero status reads as online; zero reads as offline.
			trackInfoShoutcast = getString(streamData.getStatus() != 0
					? R.string.metadata_status_online : R.string.metadata_status_offline)
				+ newLine + getString(R.string.metadata_current_listeners,
						streamData.getCurrentListeners(), streamData.getUniqueListeners())
				+ newLine + getString(R.string.metadata_peak_listeners, streamData.getPeakListeners())
				+ newLine + getString(R.string.metadata_max_listeners, streamData.getMaxListeners())
				+ newLine + getString(R.string.metadata_bitrate, streamData.getBitrate());
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		// The description comes from the item in both cases.
		trackInfoDescription = item.getDescription();
	}
	
	/*
	 * Playback
	 */
	void playItem(final int position) {
		// The position becomes current even if playback cannot start.
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		
		// The item is taken from the adapter, while the index went to the playlist above.
		final AudioItem item = (AudioItem)getListAdapter().getItem(position);
		
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.reset();
			audioService.setAutoPlay(false);
			
			final Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playIntent.putExtra("com.velreNo.MaherZain2016.extra.TRACK_INDEX", position);
			startService(playIntent);
			
			// Clearing titleView makes updateSeekBar refill the title for the new track.
			titleView = null;
			
			// When not yet bound, the play intent doubles as the bind intent; otherwise the bar
			// refreshes at once.
			if (!serviceBound) {
				binding = true;
				bindService(playIntent, serviceConnection, BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}
	
	final boolean isPlayingThisPlaylist() {
		// False while the service is unbound or no list is loaded; isSamePlaylist decides the
		// rest.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * The seek bar is enabled only while the service plays this playlist. While playing,
	 * progressUpdater is posted after one second.
	 */
	final void updateSeekBar() {
		// Looked up on every call because onStop clears the field.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		
		if (seekBar == null) {
			return;
		}
		if (audioService != null && isPlayingThisPlaylist()) {
			seekBar.setEnabled(true);
			
			if (audioService.hasTrack()) {
				seekBar.setMax(audioService.getDuration());
				if (titleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				
				final int currentTime = audioService.getPosition();
				// A position of -1 counts as unknown and shows 0 and "0:00"; the duration gets the
				// same treatment below.
				seekBar.setProgress(currentTime != -1 ? currentTime : 0);
				setCurrentTime(currentTime != -1 ? TimeFormatter.format(currentTime) : "0:00");
				final int totalTime = audioService.getDuration();
				setTotalTime(totalTime != -1 ? TimeFormatter.format(totalTime) : "0:00");
				
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000);
				}
			} else {
				seekBar.setProgress(0);
			}
			
			// A new seek listener holding this activity is attached on each call.
			seekBar.setOnSeekBarChangeListener(new AltProgressSeekListener(this));
			updatePlayPauseButtons(audioService.isPlaying());
		} else {
			seekBar.setEnabled(false);
		}
	}
	
	/**
	 * Exactly one of play and pause is visible. Pause shows only when this playlist is playing.
	 */
	void updatePlayPauseButtons(final boolean isPlaying) {
		final boolean mightBePlaying = isPlaying && isPlayingThisPlaylist();
		
		if (playButton != null) {
			playButton.setVisibility(mightBePlaying ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(mightBePlaying ? View.VISIBLE : View.GONE);
		}
	}
	
	void startTimeBlink() {
		loadingController.startBlinking();
	}
	
	/**
	 * Also makes the time visible, since the blink may have left it hidden.
	 */
	void stopTimeBlink() {
		loadingController.stopBlinking();
		if (currentTimeView != null) {
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	void resetProgress() {
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		// The time label resets even when the bar is gone.
		setCurrentTime("0:00");
	}
	
	/**
	 * Records the text in statusText even when no title view is found.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (titleView == null) {
			// The view is looked up lazily, so clearing the field in onStop or playItem forces a
			// fresh lookup.
			titleView = (TextView)findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(title);
		}
	}
	
	final void setCurrentTime(String timeString) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeString);
		}
	}
	
	private void setTotalTime(String timeString) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(timeString);
		}
	}
	
	private void showToast(String message) {
		// Null or empty messages, as the menu passes, show nothing.
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			toast.setText(message);
			toast.show();
		}
	}
	
	/*
	 * Shuffle and repeat
	 */
	
	/**
	 * Applies the order to this playlist and the service's, persists it and toasts a non-empty
	 * message. The service copy is reshuffled only when it is not this very playlist.
	 */
	private void setShuffleMode(PlayOrder newMode, String message) {
		if (playlist != null) {
			playlist.setPlayOrder(newMode);
			if (newMode == PlayOrder.SHUFFLE) {
				// Every switch to SHUFFLE shuffles again, giving a fresh order each time.
				playlist.shuffle();
			}
		}
		
		final Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(newMode);
			// hasSamePlayOrder compares the service list with the freshly shuffled local one; a
			// match skips a second shuffle.
			if (newMode == PlayOrder.SHUFFLE && (playlist == null || !servicePlaylist.hasSamePlayOrder(playlist))) {
				servicePlaylist.shuffle();
			}
		}
		
		updateModeIndicators(newMode, getRepeatMode());
		// commit writes synchronously, so the next getPlaylistMode call already reads the new
		// value.
		getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putString(PLAYLIST_MODE_PREF, newMode.name()).commit();
		showToast(message);
	}
	
	private void setRepeatMode(RepeatMode newMode, String message) {
		if (audioService != null) {
			// Unlike the shuffle order, the repeat mode is also given to the service itself.
			audioService.setRepeatMode(newMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(newMode);
		}
		
		updateModeIndicators(getPlaylistMode(), newMode);
		getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putString(REPEAT_MODE_PREF, newMode.name()).commit();
		showToast(message);
	}
	
	final PlayOrder getPlaylistMode() {
		// Absent, the mode is SEQUENTIAL; a stored name with no matching constant makes valueOf
		// throw IllegalArgumentException.
		return PlayOrder.valueOf(getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
				.getString(PLAYLIST_MODE_PREF, PlayOrder.SEQUENTIAL.name()));
	}
	
	final RepeatMode getRepeatMode() {
		return RepeatMode.valueOf(getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
				.getString(REPEAT_MODE_PREF, RepeatMode.OFF.name()));
	}
	
	void updateModeIndicators() {
		updateModeIndicators(getPlaylistMode(), getRepeatMode());
	}
	
	private void updateModeIndicators(PlayOrder playOrder, RepeatMode repeatMode) {
		final ImageView shuffleView = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleView != null) {
			shuffleView.setImageResource(playOrder == PlayOrder.SHUFFLE
					? R.drawable.ic_indicator_shuffle_on : R.drawable.ic_indicator_shuffle_off);
		}
		final ImageView repeatView = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatView != null) {
			// OFF, and any other value, shows the repeat-off icon.
			repeatView.setImageResource(repeatMode == RepeatMode.ONE_TRACK ? R.drawable.ic_indicator_repeat_one
					: repeatMode == RepeatMode.ALL_TRACKS ? R.drawable.ic_indicator_repeat_all
					: R.drawable.ic_indicator_repeat_off);
		}
	}
	
	/*
	 * The playlist and its manager
	 */
	
	/**
	 * The adapter is created the first time; after that only its playlist is swapped.
	 */
	void updateList(ListView list) {
		if (getListAdapter() == null) {
			// The list argument is not read; the activity's own adapter is created or updated.
			setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio95563));
		} else {
			((PlaylistAdapter)getListAdapter()).setPlaylist(playlist);
		}
	}
	
	/**
	 * Hands a loaded playlist to the service when the service holds the same list, carrying over
	 * its current track and playback state.
	 */
	void syncServicePlaylist(Playlist newList) {
		if (audioService == null || newList == null) {
			return;
		}
		final Playlist previousList = audioService.getPlaylist();
		if (previousList != null) {
			if (!previousList.isSamePlaylist(newList)) {
				return;
			}
			final AudioItem serviceItem = audioService.getCurrentItem();
			// The service's current URI is found in the new list: if it moved from index 2 to 5,
			// the new list's index becomes 5; if it is gone, -1 leaves the index as it was.
			final int currentIndex = serviceItem != null ? newList.indexOfUri(serviceItem.getUri()) : -1;
			if (newList.isValidIndex(currentIndex)) {
				newList.setCurrentIndex(currentIndex);
			}
			newList.setPlaybackState(audioService.getState());
		}
		// A service holding no list at all also receives the new one.
		audioService.setPlaylist(newList);
		audioService.reset();
	}
	
	/**
	 * The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		final Intent playlistIntent = new Intent("com.velreNo.MaherZain2016.Audio95563.PlaylistManager.action.LOAD",
				null, this, Audio95563_PlaylistManager.class);
		playlistIntent.putExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		// Sent as a long extra, compared with the saved file's age.
		playlistIntent.putExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(playlistIntent);
	}
	
	/**
	 * Hands the manager a named playlist without tracks and the track arrays; it expands, saves
	 * and answers with PLAYLIST_EXPANDED.
	 */
	final void expandPlaylist() {
		final Playlist template = new PlaylistExpander(this)
			.setId(PLAYLIST_ID)
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlayOrder(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();
		
		if (template != null) {
			// The template is stored in the manager's static slot before the intent, because the
			// job reads it only when it runs.
			Audio95563_PlaylistManager.setCurrentPlaylist(template);
			final Intent expandIntent = new Intent("com.velreNo.MaherZain2016.Audio95563.PlaylistManager.action.EXPAND",
					null, this, Audio95563_PlaylistManager.class);
			expandIntent.putExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio95563_track_files);
			expandIntent.putExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio95563_track_titles);
			expandIntent.putExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio95563_track_descriptions);
			expandIntent.putExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio95563_track_types);
			expandIntent.putExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			// With this flag and a non-empty file name the job saves right after expanding, which
			// is why onStop skips its own save meanwhile.
			expandIntent.putExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			// The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast hides it.
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
		}
	}
	
	final void savePlaylist() {
		// The slot is overwritten with this screen's list, even a null one, before SAVE is sent.
		Audio95563_PlaylistManager.setCurrentPlaylist(playlist);
		final Intent saveIntent = new Intent("com.velreNo.MaherZain2016.Audio95563.PlaylistManager.action.SAVE",
				null, this, Audio95563_PlaylistManager.class);
		saveIntent.putExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		startService(saveIntent);
	}
	
	/**
	 * If the menu is not built yet, progressPending defers the spinner until onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			// The spinner layout replaces the item's icon until hideRefreshProgress clears the
			// action view.
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}
	
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		// progressPending is cleared too, so a menu built later does not show a stale spinner.
		progressPending = false;
	}
}
