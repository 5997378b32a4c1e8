/*
 * Shows a playlist built from the Audio95562 resource arrays and plays its items through a bound
 * AudioService, with per-item actions for ringtones, sharing, track info and the download cache.
 * When the arrays are expandable, onCreate asks Audio95562_PlaylistManager to load a saved copy,
 * and the manager's broadcasts install the result into playlist and sync it into the service.
 * Otherwise the list is built in place. onStart binds the audio and cache services and registers
 * four receivers, and onStop saves, unbinds and unregisters in turn. Playback commands are
 * start-service intents built from the service's action strings, and shuffle and repeat modes are
 * stored in shared preferences and read back on each use.
 */
package com.velreNo.MaherZain2016;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio95562 extends SherlockListActivity
		implements
			View.OnClickListener
{
	/**
	 * These are dialog ids for showDialog, onCreateDialog and onPrepareDialog. Preparing
	 * DIALOG_GETTING_TRACK_INFO starts a metadata fetch, and DIALOG_TRACK_INFO is filled from the
	 * trackInfo fields.
	 */
	private static final int DIALOG_ABOUT = 0;
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_GETTING_TRACK_INFO = 3;
	
	/**
	 * The same file name goes into the manager's LOAD, EXPAND and SAVE intents, so all three work
	 * on one saved playlist.
	 */
	private static final String PLAYLIST_FILENAME = "Audio95562_playlist.json";
	
	/**
	 * This is the maximum age handed to LOAD in onCreate and onRestart. onCreate passes 0 instead
	 * while track info is showing or being fetched.
	 */
	private static final int PLAYLIST_INFO_EXPIRATION_MILLISECS = 86400000;
	
	/**
	 * This shared-preferences file holds the shuffle and repeat modes. The list scroll position
	 * and track state go to getPreferences instead.
	 */
	private static final String PREFS_NAME =
		"com.velreNo.MaherZain2016.AudioActivity";
	
	/**
	 * Added to a list row position to get the playlist index, and subtracted in goto_current_track
	 * to turn an index back into a row.
	 */
	private int indexOffset;
	/**
	 * Read from PodcastPreferences in each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/** Handed to the audio service's setPlayOnLoad when the connection installs or adopts the playlist. */
	static boolean playlistPlayOnLoad = true;
	/**
	 * Static, so it is shared by every instance; it supplies the "classic" action-bar settings
	 * used in onCreate.
	 */
	private static ActivityThemer themer = new ActivityThemer();
	
	/**
	 * Last live-stream URI whose metadata fetch failed (codes -1/-3). A new fetch runs only for a
	 * different URI.
	 * It is kept across recreation under the key LastBad7Html.
	 */
	volatile String lastBad7Html;
	
	boolean blinkVisible = false;
	
	/**
	 * The list on screen. It is replaced by the playlist receiver on LOADED or EXPANDED and can be
	 * null while an expandable list is still loading, so most users check it first.
	 */
	Playlist playlist;
	PlaylistLoadTask pendingLoad;
	/**
	 * Cleared in each onCreate. While set, the next updateList with both a playlist and a service
	 * may start item 0, and that call clears it either way.
	 */
	boolean autoPlayPending;
	
	/**
	 * -1 means not yet resolved; onCreate then reads it from ThemeUtils once.
	 */
	int themeId = -1;
	private View trackInfoView;
	/**
	 * Saved across recreation. It makes onPrepareDialog fill the info dialog, and makes onCreate
	 * request a fresh playlist.
	 */
	boolean showingTrackInfo;
	
	/*
	 * Audio Service
	 */
	AudioService audioService;
	AudioCacheService cacheService;
	/**
	 * serviceBound and binding together keep onStart and playItem from issuing a second
	 * bindService while one is bound or still connecting.
	 */
	boolean serviceBound = false;
	private boolean binding = false;
	/**
	 * True when the resource arrays must be expanded by the manager. It chooses LOAD over a direct
	 * build in onCreate, and gates the reload in onRestart and the save in onStop. It is kept
	 * across recreation.
	 */
	private boolean playlistExpandable;
	boolean cacheBound;
	
	/**
	 * Created with the activity, so posted track-info runnables run on the thread that built the
	 * activity.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Set from the saved state and applied once in onResume, then cleared so a later resume does
	 * not jump back.
	 */
	private Parcelable listState;
	
	private ServiceConnection serviceConnection = new AudioServiceConnection(this);
	private ServiceConnection cacheConnection = new Audio95562CacheConnection(this);
	
	/* Blinks the current time while playback is paused. */
	LoadingController loadingController = new LoadingController(new BlinkRunnable(this));
	
	/**
	 * Posted on the seek bar one second ahead by updateSeekBar while the service is playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable(this);
	
	private Audio95562$AudioServiceReceiver audioServiceReceiver;
	private Audio95562$SetRingtoneReceiver ringtoneReceiver;
	private Audio95562$PlaylistManagerReceiver playlistReceiver;
	private Audio95562$AudioCacheServiceReceiver cacheReceiver;
	/** The action bar's share provider, handed a new intent when the track changes. */
	ShareActionProvider shareProvider;
	
	/**
	 * These flags gate both the context-menu entries and their handlers. shareMenuEnabled decides
	 * whether the action-bar share item stays in the menu.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	
	/*
	 * Track info state
	 */
	AudioItem pendingItem;
	/**
	 * Filled by fillTrackInfo, saved and restored with the instance state, and drawn by
	 * onPrepareDialog. An empty or null field hides its row in the dialog.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The description's scroll offset in the info dialog. It is saved on recreation, applied once
	 * after layout, then reset to 0.
	 */
	int scrollY;
	
	private CacheRefreshTask cacheRefreshTask;
	
	/**
	 * The running metadata task. onDestroy cancels it and postTrackInfo clears it.
	 */
	InfoTask currentTask;
	
	SeekBar seekBar;
	private ImageView backgroundImage;
	private TextView titleView;
	TextView currentTimeView;
	private TextView totalTimeView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Set when showRefreshProgress ran before the refresh menu item existed; onCreateOptionsMenu
	 * then shows the spinner.
	 */
	private boolean progressPending;
	/**
	 * Decides whether the refresh item stays in the options menu.
	 */
	private boolean needRefreshAction;
	
	private MenuItem refreshItem;
	
	/**
	 * A single Toast is reused so quick mode changes replace its text instead of queuing several.
	 */
	private Toast toast = null;
	
	/**
	 * The last text passed to setTrackTitle, kept even when the view is missing. It is saved
	 * across recreation and compared with the no-track string by the receivers.
	 */
	String statusText;
	/**
	 * The display rotation captured at the end of onCreate.
	 */
	private int rotation = -1;
	
	/**
	 * Checks the request in order: external storage mounted, a playlist present, the position
	 * valid, the item not a live stream, and telephony present for a ringtone. Only then does it
	 * start SetRingtoneService with the item, the playlist folder and the RingtoneManager type.
	 * flags must be one of the three types getSoundTypeName accepts.
	 */
	private void setItemAsSound(int position, int flags)
	{
		final String sdcardStatus = Environment.getExternalStorageState();
		
		// Storage is checked first, and its message names the sound type, e.g. ringtone for
		// TYPE_RINGTONE.
		if (!(Environment.MEDIA_MOUNTED).equals(sdcardStatus))
		{
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage,
							getSoundTypeName(flags)),
					Toast.LENGTH_LONG).show();
			return;
		}
		
		if (playlist != null)
		{
			AudioItem selectedItem = null;
			// The index is validated before getItem, so an out-of-range position ends in the
			// could-not-get-item toast.
			if (playlist.isValidIndex(position))
			{
				selectedItem = playlist.getItem(position);
			}
			
			if (selectedItem == null)
			{
				Toast.makeText(this,
						R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
			} else if (selectedItem.getTrackType().isLiveStream())
			{
				Toast.makeText(this,
						getString(R.string.unable_to_set_live_stream, getSoundTypeName(flags)),
						Toast.LENGTH_LONG).show();
			} else if (!hasTelephony() &&
					flags == RingtoneManager.TYPE_RINGTONE)
			{
				Toast.makeText(this,
						R.string.unable_to_set_ringtone_on_wifi,
						Toast.LENGTH_LONG).show();
			} else
			{
				// The intent names the service class, and the service's outcome comes back as
				// RINGTONE_SET or ERROR to the ringtone receiver.
				Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
				setRingtoneIntent.putExtra(
						"com.velreNo.MaherZain2016.SetRingtoneService.AUDIO_ITEM",
						selectedItem);
				setRingtoneIntent.putExtra(
						"com.velreNo.MaherZain2016.SetRingtoneService.AUDIO_FOLDER",
						playlist.getFolder());
				setRingtoneIntent.putExtra(
						"com.velreNo.MaherZain2016.SetRingtoneService.RINGTONE_TYPE",
						flags);
				startService(setRingtoneIntent);
			}
		} else
		{
			Toast.makeText(this,
					R.string.error_no_playlist,
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Maps a RingtoneManager type to its label string; any other value throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int type) {
		final String message;
		switch (type)
		{
			case RingtoneManager.TYPE_RINGTONE:
				message = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				message = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				message = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return message;
	}
	
	/**
	 * Asks the manager service to load the saved JSON playlist no older than maxAgeMillis. The
	 * outcome arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which the playlist receiver
	 * turns into an expansion.
	 */
	private void loadPlaylist(long maxAgeMillis)
	{
		Intent playlistIntent = new Intent(
				"com.velreNo.MaherZain2016.Audio95562.PlaylistManager.action.LOAD",
				null, this, Audio95562_PlaylistManager.class);
		playlistIntent.putExtra(
				"com.velreNo.MaherZain2016.PlaylistManager.extra.FILENAME",
				PLAYLIST_FILENAME);
		playlistIntent.putExtra(
				"com.velreNo.MaherZain2016.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		startService(playlistIntent);
	}
	
	/**
	 * Creates the adapter on the first call and rebinds it to the current playlist afterwards. It
	 * then restores the scroll written by savePosition and handles a pending auto-play. A null
	 * list skips all of this, including clearing autoPlayPending.
	 */
	void updateList(ListView list)
	{
		if (list != null)
		{
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio95562));
			} else
			{
				final PlaylistAdapter adapter =
					(PlaylistAdapter)getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}
			
			final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			
			if (prefs != null)
			{
				final int scrollPosition, scrollTop;
				
				// Without saved values the list starts at row 0 with no offset.
				scrollPosition = prefs.getInt("listIndex", 0);
				scrollTop = prefs.getInt("listTop", 0);
				
				getListView().setSelectionFromTop(scrollPosition, scrollTop);
			}
			
			// Auto-play starts item 0 when the service asks for it, or when a new playlist is
			// pending on the service that is not this one. For example, if the service holds
			// another list with a new list pending, playItem(0) runs.
			if (autoPlayPending && playlist != null && audioService != null)
			{
				final boolean playingThis =
					playlist.isSamePlaylist(audioService.getPlaylist());

				if (audioService.shouldAutoPlay() ||
						(audioService.isNewPlaylistPending() && !playingThis))
				{
					playItem(0);
				}

				// The flag is cleared whether or not playback started, so it fires at most once.
				autoPlayPending = false;
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode,
			Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		AnalyticsTracker.onBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Routes clicks by view id. Play, pause and stop become service intents. Prev and next go to
	 * the service when it plays this list, and otherwise only move the local cursor. The shuffle
	 * and repeat indicators cycle their modes with a toast.
	 */
	@Override
	public void onClick(View v) {
		if (v == null)
		{
			return;
		}
		
		final int viewId = v.getId();
		
		if (viewId == R.id.play)
		{
			if (audioService != null)
			{
				// The playlist is installed and the service reset before the play intent, so the
				// service plays this list at trackIndex. Without a playlist it is asked for index
				// 0.
				audioService.setPlaylist(playlist);
				audioService.reset();
				final Intent intent = new Intent(audioService.getPlayAction(),
						null, this, audioService.getClass());

				final int trackIndex;
				if (playlist != null) {
					trackIndex = playlist.getCurrentIndex();
				} else {
					trackIndex = 0;
				}
				intent.putExtra("com.velreNo.MaherZain2016.extra.TRACK_INDEX", trackIndex);
				intent.putExtra("com.velreNo.MaherZain2016.extra.PLAYER_TYPE", 0);
				startService(intent);
			}
		} else if (viewId == R.id.pause)
		{
			if (audioService != null)
			{
				final Intent intent = new Intent(audioService.getPauseAction(), null,
						this, audioService.getClass());
				startService(intent);
			}
		} else if (viewId == R.id.stop)
		{
			if (audioService != null)
			{
				final Intent intent = new Intent(audioService.getStopAction(),
						null, this, audioService.getClass());
				startService(intent);
			}
		} else if (viewId == R.id.prev)
		{
			if (isPlayingThisPlaylist())
			{
				final Intent intent = new Intent(audioService.getPreviousAction(),
						null, this, audioService.getClass());
				startService(intent);
			} else
			{
				// The service is on another list, so only this list's cursor moves and the rows
				// are redrawn to show it.
				if (playlist != null)
				{
					playlist.previous();
					ListAdapter listAdapter = getListAdapter();
					if (listAdapter != null)
					{
						((BaseAdapter)listAdapter).notifyDataSetChanged();
					}
				} else
				{
					Toast.makeText(this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			}
		} else if (viewId == R.id.next)
		{
			if (isPlayingThisPlaylist())
			{
				final Intent intent = new Intent(audioService.getNextAction(),
						null, this, audioService.getClass());
				startService(intent);
			} else
			{
				if (playlist != null)
				{
					playlist.next(AdvanceType.MANUAL);
					ListAdapter listAdapter = getListAdapter();
					if (listAdapter != null)
					{
						((BaseAdapter)listAdapter).notifyDataSetChanged();
					}
				} else
				{
					Toast.makeText(this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			}
		} else if (viewId == R.id.indicator_shuffle_box)
		{
			final PlayOrder mode = getPlaylistMode();
			
			// Shuffle toggles between SEQUENTIAL and SHUFFLE only.
			if (mode == PlayOrder.SEQUENTIAL)
			{
				setShuffleMode(PlayOrder.SHUFFLE,
						getString(R.string.audio_shuffle_is_on));
			} else
			{
				setShuffleMode(PlayOrder.SEQUENTIAL,
						getString(R.string.audio_shuffle_is_off));
			}
		} else if (viewId == R.id.indicator_repeat_box)
		{
			final RepeatMode mode = getRepeatMode();
			
			// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
			switch (mode)
			{
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
			}
		}
	}

	/**
	 * The item id holds the list row from onCreateContextMenu and the group id holds the action.
	 * The playlist index is indexOffset plus the row, e.g. row 3 with offset 0 is index 3. An id
	 * of -1 or an unknown group goes to the superclass, and each handled group returns true.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		final int itemId = item.getItemId();
		boolean result = false;
		
		if (itemId != -1)
		{
			final int position = indexOffset + itemId;
			
			switch (item.getGroupId())
			{
				case CONTEXT_MENU_SET_AS_RINGTONE:
					if (ringtoneEnabled)
					{
						setItemAsSound(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case CONTEXT_MENU_SET_AS_NOTIFICATION:
					if (notificationEnabled)
					{
						setItemAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case CONTEXT_MENU_SET_AS_ALARM:
					if (alarmEnabled)
					{
						setItemAsSound(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				// The share text comes from buildNowPlayingText and is sent through the system
				// chooser as plain text.
				case CONTEXT_MENU_SHARE:
					if (shareEnabled)
					{
						Intent shareIntent = null;
						if (playlist != null)
						{
							AudioItem selectedItem = playlist.getItem(position);
							if (selectedItem != null)
							{
								String nowPlaying = buildNowPlayingText(selectedItem);
								
								if (nowPlaying.length() == 0)
								{
									nowPlaying = getString(R.string
											.listening_to,
											ThemeUtils.getAppName(this, themeId));
								}

								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT,
										nowPlaying);
							} else
							{
								Toast.makeText(this,
										R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						} else
						{
							Toast.makeText(this,
									R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
						}

						if (shareIntent != null)
						{
							startActivity(shareIntent);
						}
					}
					break;
				// Only the item is recorded and the progress dialog shown; onPrepareDialog starts
				// the actual fetch for pendingItem.
				case CONTEXT_MENU_TRACK_INFO:
					if (playlist != null)
					{
						final AudioItem selectedItem = playlist.getItem(position);
						
						if (selectedItem != null)
						{
							selectedItem.getTrackType().isLiveStream();
							pendingItem = selectedItem;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					break;
				// With a bound cache, startDownload is called directly. Otherwise
				// AudioCacheService is started with DOWNLOAD and AUTOPLAY true, and the cache
				// receiver plays the item when its broadcast carries AUTOPLAY. This case differs
				// from DOWNLOAD_ITEM only in true where that one passes false.
				case CONTEXT_MENU_DOWNLOAD_AND_PLAY_ITEM:
					if (playlist != null)
					{
						final AudioItem selectedItem = playlist.getItem(position);

						if (selectedItem != null)
						{
							if (selectedItem.isDownloadable() && !selectedItem.getTrackType().isLiveStream())
							{
								if (cacheService != null)
								{
									cacheService.startDownload(selectedItem.getUri(), false,
											true);
								} else
								{
									final Intent intent = new Intent(
											"com.velreNo.MaherZain2016.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(),
											AudioCacheService.class);
									intent.putExtra("com.velreNo.MaherZain2016.extra.FROM_URI",
											selectedItem.getUri());
									intent.putExtra("com.velreNo.MaherZain2016.extra.AUTOPLAY",
											true);
									startService(intent);
								}
							}
						}
					}
					break;
				case CONTEXT_MENU_DOWNLOAD_ITEM:
					if (playlist != null)
					{
						final AudioItem selectedItem = playlist.getItem(position);

						if (selectedItem != null)
						{
							if (selectedItem.isDownloadable() && !selectedItem.getTrackType().isLiveStream())
							{
								if (cacheService != null)
								{
									cacheService.startDownload(selectedItem.getUri(), false,
											false);
								} else
								{
									final Intent intent = new Intent(
											"com.velreNo.MaherZain2016.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(),
											AudioCacheService.class);
									intent.putExtra("com.velreNo.MaherZain2016.extra.FROM_URI",
											selectedItem.getUri());
									intent.putExtra("com.velreNo.MaherZain2016.extra.AUTOPLAY",
											false);
									startService(intent);
								}
							}
						}
					}
					break;
				// Cancelling needs the bound cache service, because there is no intent fallback
				// here.
				case CONTEXT_MENU_CANCEL_DOWNLOAD:
					if (playlist != null && cacheService != null)
					{
						final AudioItem selectedItem = playlist.getItem(position);
						
						if (selectedItem != null)
						{
							cacheService.cancelDownload(selectedItem.getUri());
						}
					}
					break;
				// Play and resume both go through playItem, which restarts the service at that
				// index.
				case CONTEXT_MENU_PLAY_SELECTED:
					playItem(position);
					break;
				case CONTEXT_MENU_RESUME_SELECTED:
					playItem(position);
					break;
				// Pause acts only when the row is the current track of the playlist the service
				// holds. The service is reset and its auto-play turned off before the pause
				// intent, and any other row does nothing.
				case CONTEXT_MENU_PAUSE_SELECTED:
					if (audioService != null && playlist != null) {
						boolean sameItem = playlist.isSamePlaylist(audioService.getPlaylist())
								&& playlist.isCurrentIndex(position);
						if (sameItem)
						{
							audioService.reset();
							audioService.setAutoPlay(false);
							
							final Intent intent = new Intent(audioService.getPauseAction(), null,
									this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				case CONTEXT_MENU_STOP_SELECTED:
					if (audioService != null && playlist != null) {
						boolean sameItem = playlist.isSamePlaylist(audioService.getPlaylist())
								&& playlist.isCurrentIndex(position);
						if (sameItem)
						{
							audioService.reset();
							audioService.setAutoPlay(false);
							
							final Intent intent = new Intent(audioService.getStopAction(), null,
									this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				// For the playing row, the service is reset and seeked to 0. Either way a bound
				// cache gets priority 0 for the item's URI. The rows are redrawn only when
				// something changed.
				case CONTEXT_MENU_REWIND_SELECTED:
					if (audioService != null && playlist != null) {
						final boolean refreshList;
						boolean sameItem = playlist.isSamePlaylist(audioService.getPlaylist())
								&& playlist.isCurrentIndex(position);
						if (sameItem)
						{
							audioService.reset();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							
							if (cacheService != null)
							{
								cacheService.setPriority(
										playlist.getItemUri(position), 0);
							}
							
							refreshList = true;
						} else if (cacheService != null)
						{
							cacheService.setPriority(
									playlist.getItemUri(position), 0);
							refreshList = true;
						} else
						{
							refreshList = false;
						}
						
						if (refreshList)
						{
							final ListAdapter listAdapter = getListAdapter();
							if (listAdapter != null)
							{
								((BaseAdapter)listAdapter).notifyDataSetChanged();
							}
						}
					}
					break;
				// Deletion uses the bound cache when present; otherwise a DELETE intent carries
				// the URI to the cache service.
				case CONTEXT_MENU_DELETE_ITEM_CACHE:
					if (playlist != null)
					{
						final AudioItem selectedItem = playlist.getItem(position);
						
						if (selectedItem != null)
						{	
							if (cacheService != null)
							{
								cacheService.deleteCached(selectedItem.getUri());
							} else
							{
								final Intent intent = new Intent(
										"com.velreNo.MaherZain2016.AudioCache.action.DELETE",
										null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.velreNo.MaherZain2016.extra.FROM_URI",
										selectedItem.getUri());
								startService(intent);
							}							
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}
		
		return result;
	}

	/**
	 * Builds the screen, then settles the playlist. The controls are inflated from a stub and the
	 * buttons wired to onClick, and the theme is applied. Saved state is restored, then either a
	 * LOAD is requested, the list is built in place, or the result of a manager job already
	 * running is awaited.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		
		final ViewStub playerInclude = (ViewStub)findViewById(
				R.id.music_controls);
		
		if (playerInclude != null)
		{
			playerInclude.setLayoutResource(R.layout.music_controls);
			// With NO_ID the inflated controls keep the ids from their own layout, so
			// findViewById(R.id.play) and the rest still find them.
			playerInclude.setInflatedId(View.NO_ID);
			
			final View inflatedView = playerInclude.inflate();
			
			if (inflatedView == null) {
				playerInclude.setVisibility(View.GONE);
			} else {
				final TextView trackTitleView =
					(TextView)inflatedView.findViewById(R.id.track_title);

				if (trackTitleView != null) {
					// parseColor throws IllegalArgumentException for a string it cannot parse; the
					// title then keeps its default color.
					try {
						trackTitleView.setTextColor(Color.parseColor("#bebebe"));
					} catch (final IllegalArgumentException e) {
					}
				}
			}
		}
		
		// The buttons are cached in fields, which updatePlayPauseButtons reuses.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		
		final ImageButton prevButton =
			(ImageButton)findViewById(R.id.prev);
		
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		
		final ImageButton nextButton =
			(ImageButton)findViewById(R.id.next);
		
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		
		final View shuffleIndicator =
			findViewById(R.id.indicator_shuffle_box);
		
		if (shuffleIndicator != null) {
			shuffleIndicator.setOnClickListener(this);
		}
		
		final View repeatIndicator =
			findViewById(R.id.indicator_repeat_box);
		
		if (repeatIndicator != null) {
			repeatIndicator.setOnClickListener(this);
		}
		
		if (themeId == -1) {
			themeId = ThemeUtils.getThemeId(this);
		}
		
		final ActionBar actionBar = getSupportActionBar();
		
		if (actionBar != null) {
			ThemeUtils.applyActionBar(actionBar,
					false,
					themer.getSettings(this, "classic"));
				
			ThemeUtils.applyTheme(this, actionBar, themeId);
		}

		final ListView list = getListView();
		// A long press on a row opens the menu built by onCreateContextMenu.
		registerForContextMenu(list);
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);

		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(),
					R.drawable.audio95562_background_image);
		}

		final View backgroundFrosting =
			findViewById(R.id.background_frosting);

		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}
		
		if (savedInstanceState != null) {		
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			
			lastBad7Html = savedInstanceState.getString("LastBad7Html");
			
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast =
				savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription =
				savedInstanceState.getString("TrackInfoDescription");
			scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			
			// The restored title is shown at once rather than waiting for the next broadcast.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			
			progressPending =
				savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction =
				savedInstanceState.getBoolean("NeedRefreshAction");
			
			playlistExpandable =
				savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		autoPlayPending = false;
		
		// A manager already loading or expanding will broadcast its result, so no second request
		// is made then.
		if (!Audio95562_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio95562_track_types,
					R.array.Audio95562_track_files);
			
			if (playlistExpandable) {
				needRefreshAction = true;
				
				long maxAgeMillis = PLAYLIST_INFO_EXPIRATION_MILLISECS;
					
				// While track info is showing or being fetched, max age 0 asks for a fresh load.
				if (showingTrackInfo || pendingItem != null) {
					maxAgeMillis = 0;
				}

				loadPlaylist(maxAgeMillis);
			} else {
				// The list is built synchronously from the arrays, with the same id string
				// expandPlaylist uses and the stored play order and repeat mode.
				playlist = new PlaylistExpander(this)
					.setId("Audio95562/playlist_493761_503402_95562")
					.fromResources(this,
							R.array.Audio95562_track_files,
							R.array.Audio95562_track_titles,
							R.array.Audio95562_track_descriptions,
							R.array.Audio95562_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlayOrder(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setOwner(getClass().getName())
					.build();
				updateList(list);
				updateModeIndicators();
			}
		} else {
			// On first creation the flags are recomputed. After recreation they come from the
			// saved state.
			if (savedInstanceState == null) {
				playlistExpandable =
					Playlist.isExpandable(this,
							R.array.Audio95562_track_types,
							R.array.Audio95562_track_files);
				needRefreshAction = playlistExpandable;
			}
			
			// The spinner waits in progressPending if the menu is not built yet.
			if (Audio95562_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		// The volume keys adjust the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		AnalyticsTracker.attach(this,
				(LinearLayout)findViewById(R.id.contentLayout));
		AppTracker.init(this);
		
		final Display display =
			((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu,
			View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Items are added only for a valid index. Each uses its action as group id and the row,
		// not the playlist index, as item id, so onContextItemSelected adds indexOffset again.
		super.onCreateContextMenu(menu, v, menuInfo);
		
		final AdapterView.AdapterContextMenuInfo info =
			(AdapterView.AdapterContextMenuInfo)menuInfo;
		
		final int position = info.position + indexOffset;
		
		if (playlist != null && playlist.isValidIndex(position)) {
			final AudioItem selectedItem = playlist.getItem(position);
			
			if (selectedItem != null) {
				menu.setHeaderTitle(selectedItem.getTitle());
				
				menu.add(CONTEXT_MENU_TRACK_INFO, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			// The ringtone entry also needs telephony, as setItemAsSound refuses ringtones without
			// it.
			if (ringtoneEnabled && hasTelephony())
			{
				menu.add(CONTEXT_MENU_SET_AS_RINGTONE, info.position, 0,
					R.string.audio_context_menu_ringtone);
			}
			
			if (notificationEnabled)
			{
				menu.add(CONTEXT_MENU_SET_AS_NOTIFICATION, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			
			if (alarmEnabled)
			{
				menu.add(CONTEXT_MENU_SET_AS_ALARM, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			
			if (shareEnabled)
			{
				menu.add(CONTEXT_MENU_SHARE, info.position, 0,
						R.string.audio_context_menu_share);
			}
			
			menu.add(CONTEXT_MENU_PLAY_SELECTED, info.position, 0,
					R.string.audio_context_menu_play);
			menu.add(CONTEXT_MENU_RESUME_SELECTED, info.position, 0,
					R.string.audio_context_menu_resume);
			menu.add(CONTEXT_MENU_PAUSE_SELECTED, info.position, 0,
					R.string.audio_context_menu_pause);
			menu.add(CONTEXT_MENU_STOP_SELECTED, info.position, 0,
					R.string.audio_context_menu_stop);
			menu.add(CONTEXT_MENU_REWIND_SELECTED, info.position, 0,
					R.string.audio_context_menu_rewind);
			
			// The cache entries only for what their handlers download: no live stream.
			if (selectedItem != null && selectedItem.isDownloadable()
					&& !selectedItem.getTrackType().isLiveStream())
			{
				menu.add(CONTEXT_MENU_DOWNLOAD_AND_PLAY_ITEM, info.position, 0,
						R.string.audio_context_menu_download_and_play);
				menu.add(CONTEXT_MENU_DOWNLOAD_ITEM, info.position, 0,
						R.string.audio_context_menu_download);
				menu.add(CONTEXT_MENU_CANCEL_DOWNLOAD, info.position, 0,
						R.string.audio_context_menu_cancel_download);
				menu.add(CONTEXT_MENU_DELETE_ITEM_CACHE, info.position, 0,
						R.string.audio_context_menu_delete_from_cache);
			}
		}
	}
		
	/**
	 * Builds "title (artist, album, year)" from the non-empty parts, appends a space and the URI
	 * when the item shares its URI, and falls back to the URI alone when there is no title. For
	 * example, title Song, artist A, album B gives "Song (A, B)". The result always goes through
	 * the listening_to format, so a null item yields the format with an empty argument.
	 */
	private String buildNowPlayingText(AudioItem item)
	{
		String nowPlaying = "";
		
		if (item != null)
		{
			String title = item.getTitle();
			if (title != null && title.length() > 0)
			{
				String trackArtist = item.getArtist();
				boolean hasArtist = (trackArtist != null &&
						trackArtist.length() > 0);
				String trackAlbum = item.getAlbum();
				boolean hasAlbum = (trackAlbum != null &&
						trackAlbum.length() > 0);
				String trackYear = item.getYear();
				boolean hasYear = (trackYear != null &&
						trackYear.length() > 0);

				if (hasArtist || hasAlbum || hasYear)
				{
					title += " (";
					if (hasArtist)
					{
						title += trackArtist;
						if (hasAlbum)
						{
							title += ", " + trackAlbum;
						}
						if (hasYear)
						{
							title += ", " + trackYear;
						}
					} else if (hasAlbum)
					{
						title += trackAlbum;
						if (hasYear)
						{
							title += ", " + trackYear;
						}
					} else if (hasYear)
					{
						title += trackYear;
					}
					title += ")";
				}

				nowPlaying = title;
				if (item.shareWithUri())
				{
					if (nowPlaying.length() > 0)
					{
						nowPlaying += " ";
					}
					nowPlaying += item.getUri();
				}
			} else
			{
				title = item.getUri();
				if (title != null && title.length() > 0)
				{
					nowPlaying = item.getUri();
				}
			}
		}
		
		return getString(R.string.listening_to, nowPlaying);
	}

	/**
	 * DIALOG_TRACK_INFO keeps its inflated view in trackInfoView, which onPrepareDialog fills and
	 * onSaveInstanceState reads for the scroll. Cancelling the progress dialog goes to
	 * CancelLoadListener.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch (id) {		
			case DIALOG_ABOUT:
				dialog = AboutDialogs.createAboutDialog(this);
				break;
			case DIALOG_GETTING_TRACK_INFO:
				final ProgressDialog gettingInfoDialog =
					new ProgressDialog(this);
				dialog = gettingInfoDialog;
				gettingInfoDialog.setMessage(
						getString(R.string.getting_track_info));
				gettingInfoDialog.setIndeterminate(true);
				gettingInfoDialog.setOnCancelListener(
						new CancelLoadListener(this));
				break;
			case DIALOG_TRACK_INFO:
				final LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info,
						null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok,
								new DismissClickListener(this))
						.setOnCancelListener(
								new DismissCancelListener(this))
						.create();
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		
		return dialog;
	}
	
	/**
	 * The share item is wired to the current share intent and a history file, or removed. The
	 * refresh item is kept only when needRefreshAction is set, and a spinner requested before the
	 * menu existed is shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		if (shareMenuEnabled)
		{
			final com.actionbarsherlock.view.MenuItem shareItem =
				menu.findItem(R.id.share);

			if (shareItem != null) {
				shareProvider =
					(ShareActionProvider)shareItem.getActionProvider();

				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels the metadata task with interruption and drops the service reference. Both drawables
	 * of the background image are cleared so the view no longer holds the loaded image.
	 */
	@Override
	protected void onDestroy() {
		AnalyticsTracker.onDestroy(this);
		super.onDestroy();
		
		if (currentTask != null) {
			currentTask.cancel(true);
			currentTask = null;
		}
		
		pendingItem = null;
		audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	/**
	 * A tap plays the row's playlist index. Negative indices, possible only with a negative
	 * offset, are skipped.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		final int windowPosition = indexOffset + position;
		
		if (windowPosition >= 0) {	
			playItem(windowPosition);
		}
		
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = false;
		
		final int itemId = item.getItemId();
		
		switch (itemId) {
			case R.id.stop:
				if (audioService != null) {
					final Intent intent = new Intent(
							audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
				retval = true;
				break;
			case R.id.refresh:
				// The scroll is saved before expanding, so updateList restores it once EXPANDED
				// arrives.
				savePosition();
				expandPlaylist();
				retval = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				retval = true;
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(PlayOrder.SHUFFLE, null);
				// Returning false lets these items also reach ThemeUtils.handleMenuItem and the
				// superclass.
				retval = false;
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(PlayOrder.SEQUENTIAL, null);
				retval = false;
				break;
			case R.id.repeat_mode_off:
				// Repeat items act only with a playlist; without one they fall through to the
				// theme and superclass handlers.
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.OFF, null);
					retval = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					retval = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					retval = true;
				}
				break;
			case R.id.goto_current_track:
				// Selects the row of the track that the service plays from this list.
				if (isPlayingThisPlaylist()
						&& audioService.getState() != PlaybackState.Stopped)
				{
					// The current index minus indexOffset is the row to select.
					getListView().setSelection(playlist.getCurrentIndex() - indexOffset);
				} else
				{
					Toast.makeText(this,
							R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				retval = true;
				break;
			default:
				break;
		}
		
		// Items not handled above are offered to ThemeUtils first, then to the superclass.
		if (!retval) {
			if (ThemeUtils.handleMenuItem(this, item)) {
				retval = true;
			} else {
				retval = super.onOptionsItemSelected(item);
			}
		}
		
		return retval;
	}
	
	@Override
	protected void onPause() {
		AnalyticsTracker.onPause(this);
		super.onPause();
		
		// Scroll and track state are written on each pause so updateList can restore them.
		savePosition();
		
		configChanging = false;
	}
	
	/**
	 * For DIALOG_TRACK_INFO, shows the title, or a no-title text, plus artist, album, year,
	 * shoutcast and description rows. Each row's heading, line and text appear only when its field
	 * is non-empty, else all three are GONE. For DIALOG_GETTING_TRACK_INFO, starts the fetch that
	 * suits pendingItem, or posts a load error when there is none.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					final TextView titleView =
						(TextView)trackInfoView.findViewById(R.id.title_text);

					if (titleView != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleView.setText(trackInfoTitle);
						} else {
							titleView.setText(
									getString(R.string.track_has_no_title));
						}
					}

					final View artistHeadingView =
						trackInfoView.findViewById(R.id.artist_heading);

					final View artistLineView =
						trackInfoView.findViewById(R.id.artist_line);

					final TextView artistTextView =
						(TextView)trackInfoView.findViewById(R.id.artist_text);

					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeadingView != null) {
							artistHeadingView.setVisibility(View.VISIBLE);
						}

						if (artistLineView != null) {
							artistLineView.setVisibility(View.VISIBLE);
						}

						if (artistTextView != null) {
							artistTextView.setText(trackInfoArtist);
							artistTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeadingView != null) {
							artistHeadingView.setVisibility(View.GONE);
						}

						if (artistLineView != null) {
							artistLineView.setVisibility(View.GONE);
						}

						if (artistTextView != null) {
							artistTextView.setVisibility(View.GONE);
						}
					}

					final View albumHeadingView =
						trackInfoView.findViewById(R.id.album_heading);

					final View albumLineView =
						trackInfoView.findViewById(R.id.album_line);

					final TextView albumTextView =
						(TextView)trackInfoView.findViewById(R.id.album_text);

					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeadingView != null) {
							albumHeadingView.setVisibility(View.VISIBLE);
						}

						if (albumLineView != null) {
							albumLineView.setVisibility(View.VISIBLE);
						}

						if (albumTextView != null) {
							albumTextView.setText(trackInfoAlbum);
							albumTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeadingView != null) {
							albumHeadingView.setVisibility(View.GONE);
						}

						if (albumLineView != null) {
							albumLineView.setVisibility(View.GONE);
						}

						if (albumTextView != null) {
							albumTextView.setVisibility(View.GONE);
						}
					}

					final View yearHeadingView =
						trackInfoView.findViewById(R.id.year_heading);

					final View yearLineView =
						trackInfoView.findViewById(R.id.year_line);

					final TextView yearTextView =
						(TextView)trackInfoView.findViewById(R.id.year_text);

					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeadingView != null) {
							yearHeadingView.setVisibility(View.VISIBLE);
						}

						if (yearLineView != null) {
							yearLineView.setVisibility(View.VISIBLE);
						}

						if (yearTextView != null) {
							yearTextView.setText(trackInfoYear);
							yearTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeadingView != null) {
							yearHeadingView.setVisibility(View.GONE);
						}

						if (yearLineView != null) {
							yearLineView.setVisibility(View.GONE);
						}

						if (yearTextView != null) {
							yearTextView.setVisibility(View.GONE);
						}
					}

					final View shoutcastHeadingView =
						trackInfoView.findViewById(R.id.shoutcast_heading);

					final View shoutcastLineView =
						trackInfoView.findViewById(R.id.shoutcast_line);

					final TextView shoutcastTextView =
						(TextView)trackInfoView.findViewById(R.id.shoutcast_text);

					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (shoutcastHeadingView != null) {
							shoutcastHeadingView.setVisibility(View.VISIBLE);
						}

						if (shoutcastLineView != null) {
							shoutcastLineView.setVisibility(View.VISIBLE);
						}

						if (shoutcastTextView != null) {
							shoutcastTextView.setText(trackInfoShoutcast);
							shoutcastTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeadingView != null) {
							shoutcastHeadingView.setVisibility(View.GONE);
						}

						if (shoutcastLineView != null) {
							shoutcastLineView.setVisibility(View.GONE);
						}

						if (shoutcastTextView != null) {
							shoutcastTextView.setVisibility(View.GONE);
						}
					}

					final View descriptionHeadingView =
						trackInfoView.findViewById(R.id.description_heading);

					final View descriptionLineView =
						trackInfoView.findViewById(R.id.description_line);

					final TextView descriptionTextView =
						(TextView)trackInfoView.findViewById(R.id.description_text);

					if (trackInfoDescription != null &&
							trackInfoDescription.length() > 0) {

						if (descriptionHeadingView != null) {
							descriptionHeadingView.setVisibility(View.VISIBLE);
						}

						if (descriptionLineView != null) {
							descriptionLineView.setVisibility(View.VISIBLE);
						}

						if (descriptionTextView != null) {
							descriptionTextView.setText(trackInfoDescription);
							descriptionTextView.setVisibility(View.VISIBLE);

							final ScrollView scrollView =
								(ScrollView)trackInfoView.findViewById(R.id.scrollview);

							if (scrollView != null) {
								// The offset is copied before posting because scrollY is reset
								// inside. Posting lets the scroll run after the new text is laid
								// out.
								final int initialScrollY = scrollY;

								scrollView.post(new Runnable() {
									public void run() {
										scrollView.scrollTo(
												0, initialScrollY);
										scrollY = 0;
									}
								});
							}
						}
					} else {
						if (descriptionHeadingView != null) {
							descriptionHeadingView.setVisibility(View.GONE);
						}

						if (descriptionLineView != null) {
							descriptionLineView.setVisibility(View.GONE);
						}

						if (descriptionTextView != null) {
							descriptionTextView.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			final AudioItem item = pendingItem;			
			
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					// A live stream whose URI last failed skips the network fetch and posts info
					// at once with StreamSource.none().
					if (isNewHtml(item.getUri())) {
						pendingItem = item;
						
						final TrackLoadCallback metadataListener =
							new TrackLoadCallback(this, item);
						
						final MetadataFetchTask task =
							new MetadataFetchTask(metadataListener);
						// The task is kept so onDestroy can cancel it.
						currentTask = task;
						task.execute(item.getUri());
					} else {
						postTrackInfo(item, 
								StreamSource.none());
					}
				} else {
					pendingItem = item;
						
					final TrackInfoCallback metadataListener =
						new TrackInfoCallback(this, item);
					
					// Bundled assets are opened through a file descriptor, with the playlist
					// folder prefixed when one is set; with no playlist yet (still loading) there is
					// none. openFd throws IOException for a missing or compressed asset. The fetch
					// state is then cleared and ShowTrackInfoRunnable is posted with the item.
					if (item.isAsset()) {
						final MetadataLoader task =
							new MetadataLoader(metadataListener);
						currentTask = task;
						
						try {
							String assetFile = item.getUri();
							String assetFolder = playlist != null ? playlist.getFolder() : null;
							
							if (assetFolder != null && !"".equals(assetFolder)) {
								assetFile = assetFolder + "/" + assetFile;
							}

							task.execute(getAssets().openFd(assetFile));
						} catch (final IOException e) {
							e.printStackTrace();
							currentTask = null;
							pendingItem = null;

							if (handler != null)
							{
								handler.post(new ShowTrackInfoRunnable(
											this, item));
							}
						}
					} else {
						// Items that are neither live streams nor assets are read from their URI.
						final UrlMetadataTask task =
							new UrlMetadataTask(metadataListener);
						currentTask = task;
						
						task.execute(item.getUri());
					}
				}
			} else {
				// With no pending item, e.g. after a restore without one, a load error is posted
				// instead.
				if (handler != null)
				{
					handler.post(new ShowLoadErrorRunnable(this));
				}
			}
		}
	}
	
	/**
	 * True for a non-null URI that differs from the last failed one. If lastBad7Html is the URI,
	 * it is false; a null URI is also false.
	 */
	boolean isNewHtml(String html) {
		return (html != null && !html.equals(lastBad7Html));
	}
	
	/**
	 * True only with a bound cache service, a non-empty URI and an existing file at the cache
	 * path.
	 */
	boolean isCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}
	
	/**
	 * Checks the shuffle and repeat items that match the stored modes each time the menu is
	 * prepared, so the checks follow changes made from the indicators.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem mode = menu.findItem(R.id.shuffle_mode);
		
		if (mode != null) {
			SubMenu submenu = mode.getSubMenu();
			
			if (submenu != null) {
				final PlayOrder playlistMode = getPlaylistMode();
				
				MenuItem shuffleItem = submenu.findItem(
						playlistMode == PlayOrder.SEQUENTIAL ?
								R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				
				if (shuffleItem != null) {
					shuffleItem.setChecked(true);
				}
			}
		}
		
		mode = menu.findItem(R.id.repeat_mode);
		
		if (mode != null) {
			SubMenu submenu = mode.getSubMenu();
			
			if (submenu != null)
			{
				MenuItem repeatItem;
				
				final RepeatMode repMode = getRepeatMode();
				final int id;
				
				// Any repeat mode outside the three maps to the off item.
				switch (repMode)
				{
					case OFF:
						id = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						id = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						id = R.id.repeat_mode_all;
						break;
					default:
						id = R.id.repeat_mode_off;
						break;
				}
				
				repeatItem = submenu.findItem(id);
				
				if (repeatItem != null) {
					repeatItem.setChecked(true);
				}	
			}	
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * When expandable, re-reads the manager's status after returning: EXPANDED expands again,
	 * SAVED reloads with the normal age, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		
		if (playlistExpandable) { 
			AnalyticsTracker.onRestart();
			
			final PlaylistStatus status = Audio95562_PlaylistManager.readStatus(this);
			
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(PLAYLIST_INFO_EXPIRATION_MILLISECS);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		AnalyticsTracker.onResume(this);

	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change, and onPause clears the flag.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}
		
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The list state is also kept in the field so a resume without recreation can reapply it.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		
		outState.putString("LastBad7Html", lastBad7Html);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		// The scroll is read live from the open dialog, and the keys match those onCreate reads.
		if (showingTrackInfo && trackInfoView != null) {
			final View scrollView = trackInfoView.findViewById(R.id.scrollview);
			
			if (scrollView != null) {
				scrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", scrollY);
			}
		}
			
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		
		outState.putBoolean("StartProgressWhenActionReady",
				progressPending);
		outState.putBoolean("NeedRefreshAction",
				needRefreshAction);
		
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		AnalyticsTracker.onStart(this);
		
		ThemeUtils.applyActionBarTheme(getSupportActionBar(), themeId);
		
		playerType = PodcastPreferences.getPlayerType(this);
		
		// Only one bind is started while serviceBound or binding is set.
		if (!serviceBound && !binding) {
			binding = true;
			final Intent startIntent = new Intent(
					"com.velreNo.MaherZain2016.audio.action.START",
					null, this, AudioService.class);
			startIntent.putExtra("com.velreNo.MaherZain2016.extra.PLAYER_TYPE",
					0);
			bindService(startIntent, serviceConnection, BIND_AUTO_CREATE);
		}
		
		// Binds the cache service; Audio95562CacheConnection sets cacheBound.
		if (!cacheBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}
		
		// Receivers are registered only when their field is null, and onStop nulls each one, so
		// every start registers each receiver once.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.velreNo.MaherZain2016.broadcast.STATE_CHANGED");
			filter.addAction("com.velreNo.MaherZain2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.velreNo.MaherZain2016.broadcast.POSITION_CHANGED");
			filter.addAction("com.velreNo.MaherZain2016.broadcast.TRACK_CHANGED");
			filter.addAction("com.velreNo.MaherZain2016.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Audio95562$AudioServiceReceiver(this);

			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (ringtoneReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.velreNo.MaherZain2016.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.velreNo.MaherZain2016.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver =
				new Audio95562$SetRingtoneReceiver(this);

			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		
		if (playlistReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.velreNo.MaherZain2016.Audio95562.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction(
					"com.velreNo.MaherZain2016.Audio95562.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction(
					"com.velreNo.MaherZain2016.Audio95562.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction(
					"com.velreNo.MaherZain2016.Audio95562.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction(
					"com.velreNo.MaherZain2016.Audio95562.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver =
				new Audio95562$PlaylistManagerReceiver(this);

			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		
		if (cacheReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.velreNo.MaherZain2016.AudioCache.broadcast.DOWNLOADED");
			filter.addAction(
					"com.velreNo.MaherZain2016.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			cacheReceiver = new Audio95562$AudioCacheServiceReceiver(this);
			registerReceiver(cacheReceiver, filter);
		}
		
		// Without a bound service playing this list, this only disables the seek bar.
		updateSeekBar();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Saving is skipped while the manager is already saving or expanding, since that job
		// writes the file itself.
		if (playlistExpandable &&
				!Audio95562_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}
		
		// Also unbinds a bind that is still pending.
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
		
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		// Cached views are dropped so setTrackTitle and updateSeekBar look them up again.
		titleView = null;
		seekBar = null;
		
		hideRefreshProgress();
		
		AnalyticsTracker.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
	}
	private boolean configChanging;

	/**
	 * True when there is no TelephonyManager or the phone type is not NONE, so a missing manager
	 * counts as a phone.
	 */
	private boolean hasTelephony() {
		final TelephonyManager telephonyManager =
			(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		
		return (telephonyManager == null ||
				telephonyManager.getPhoneType() !=
					TelephonyManager.PHONE_TYPE_NONE);
	}
	
	private static final String SHARE_INTENT_TYPE = "text/plain";
	
	/**
	 * Prefers the service's now-playing text, unless it is empty or the no-track string, plus the
	 * URI when the item shares it. Otherwise it uses the local current item, then the app name.
	 * For example, a service text X and item URI U give "listening_to(X) U".
	 */
	Intent createShareIntent() {
		String title = "";
		final AudioService localService = audioService;
		
		if (localService != null && localService.hasTrack()) {
			final String nowPlaying = localService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 &&
					!nowPlaying.equals(getString(R.string.no_track))) {
				title = getString(R.string.listening_to, nowPlaying);
			}
			
			final AudioItem item = localService.getCurrentItem();
			if (item != null && item.shareWithUri()) {
				if (title.length() > 0) {
					title += " ";
				}
				title += item.getUri();
			}
		} else if (playlist != null &&
				playlist.getCurrentIndex() != -1) {
			title = buildNowPlayingText(playlist.getCurrentItem());
		}
		
		if (title.length() == 0) {
			title = getString(R.string.listening_to,
					ThemeUtils.getAppName(this, themeId));
		}
		
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType(SHARE_INTENT_TYPE);
		shareIntent.putExtra(Intent.EXTRA_TEXT, title);
		return shareIntent;
	}
	
	/*
	 * Playback 
	 */
	void playItem(final int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		
		final AudioItem item = (AudioItem)getListAdapter().getItem(position);

		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.reset();
			audioService.setAutoPlay(false);
			
			final Intent playIntent = new Intent(audioService.getPlayAction(),
					null, this, audioService.getClass());
			playIntent.putExtra("com.velreNo.MaherZain2016.extra.TRACK_INDEX", position);
			startService(playIntent);
			
			// Clearing titleView makes the next updateSeekBar fetch the title from the service.
			titleView = null;

			// An unbound service is bound with the play intent. A bound one refreshes the seek bar
			// right away.
			if (!serviceBound) {
				binding = true;
				bindService(playIntent, serviceConnection,
						BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}
	
	/*
	 * Hands the loaded playlist to the audio service, carrying over the
	 * current track and playback state when it is the same playlist.
	 */
	void syncServicePlaylist(Playlist newList)
	{
		if (audioService != null && newList != null)
		{
			final Playlist previousList = audioService.getPlaylist();
			
			if (previousList != null)
			{
				Playlist.prepareUpdate();
				
				// If the service's list is another object that is not the same playlist, the
				// method returns and the service keeps its list. Otherwise the index is kept only
				// while it still points at the service's current item, else that item is found in
				// newList by identity, then by URI. For example, if index 4 no longer matches and
				// the item sits at 2, index 2 is used.
				if (!previousList.isSameInstance(playlist))
				{
					if (!previousList.isSamePlaylist(newList))
					{
						return;
					}
					
					int currentIndex = previousList.getCurrentIndex();
					
					if (currentIndex == -1 ||
							!AudioItem.isSameItem(
									previousList.getItem(currentIndex),
									audioService.getCurrentItem()))
					{
						final AudioItem serviceItem = 
								audioService.getCurrentItem();
						
						if (serviceItem != null)
						{
							currentIndex = newList.indexOf(serviceItem);
							
							if (currentIndex == -1)
							{
								currentIndex = newList.indexOfUri(
										serviceItem.getUri());
							}
						} else
						{
							currentIndex = -1;
						}
					}
					
					// An index of -1 or out of range leaves newList's own current index.
					if (newList.isValidIndex(currentIndex))
					{
						newList.setCurrentIndex(currentIndex);
					}
				}
				
				// The service's playback state is copied onto the new list before it replaces the
				// old one.
				newList.setPlaybackState(audioService.getState());
			}
			
			audioService.setPlaylist(newList);
			audioService.reset();
		}
	}
	
	final void setTrackTitle(String title) {
		statusText = title;
		
		if (titleView == null) {
			titleView = (TextView)findViewById(R.id.track_title);
		}
		
		if (titleView != null) {
			titleView.setText(title);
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
	
	final void setCurrentTime(String timeString) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		
		if (currentTimeView != null) {
			currentTimeView.setText(timeString);
		}
	}
	
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Sets the order on the local list and shuffles it for SHUFFLE. The service's list is shuffled
	 * only when there is no local list or hasSamePlayOrder reports a difference. The mode is then
	 * stored with commit and the indicator updated.
	 */
	private void setShuffleMode(PlayOrder newMode, String message) {
		if (playlist != null) {
			playlist.setPlayOrder(newMode);
			
			if (newMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		
		AudioService serviceLocal = audioService;
		final Playlist servicePlaylist;
		
		if (serviceLocal != null) {
			servicePlaylist = audioService.getPlaylist();
		} else {
			servicePlaylist = null;
		}
		
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(newMode);
			
			if (newMode == PlayOrder.SHUFFLE) {
				if (playlist == null || !servicePlaylist.hasSamePlayOrder(playlist)) {
					servicePlaylist.shuffle();
				}
			}
		}
		
		updateShuffleIndicator(newMode);
		
		final SharedPreferences prefs =
			getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		
		if (prefs != null) {
			final SharedPreferences.Editor prefsEditor = prefs.edit();
			
			if (prefsEditor != null) {
				prefsEditor.putString(PLAYLIST_MODE_PREF, newMode.name());
				prefsEditor.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	/**
	 * Reads the stored name, defaulting to SEQUENTIAL. A stored name that is not a PlayOrder
	 * constant makes valueOf throw. The playlist and service fallbacks apply only when no
	 * preferences are returned.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder result = null;
		
		final SharedPreferences prefs =
			getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		
		if (prefs != null) {
			result = PlayOrder.valueOf(prefs.getString(PLAYLIST_MODE_PREF,
					PlayOrder.SEQUENTIAL.name()));
		}
		
		if (result == null) {
			if (playlist != null) {
				result = playlist.getPlayOrder();
			} else {
				final AudioService serviceLocal = audioService;
				if (serviceLocal != null) {
					result = serviceLocal.getPlayOrder();
				} else {
					result = PlayOrder.SEQUENTIAL;
				}
			}
		}
		
		return result;
	}

	private void updateShuffleIndicator(PlayOrder newMode) {
		final Resources resources = getResources();

		final ImageView imageView =
			(ImageView)findViewById(R.id.indicator_shuffle);

		if (imageView != null) {
			switch (newMode) {
				case SEQUENTIAL:
					imageView.setImageDrawable(resources.getDrawable(
							R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					imageView.setImageDrawable(resources.getDrawable(
							R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					imageView.setImageDrawable(resources.getDrawable(
							R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * The service, the local list, the indicator and the stored preference all get the new mode,
	 * so getRepeatMode returns it next time.
	 */
	private void setRepeatMode(RepeatMode newMode, String message) {
		
		final AudioService localServiceVar = audioService;
		if (localServiceVar != null) {
			localServiceVar.setRepeatMode(newMode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(newMode);
		}
		
		updateRepeatIndicator(newMode);
		
		SharedPreferences prefs = getSharedPreferences(
				PREFS_NAME, MODE_PRIVATE);
		
		if (prefs != null) {
			final SharedPreferences.Editor prefsEditor = prefs.edit();
			
			if (prefsEditor != null) {
				prefsEditor.putString(REPEAT_MODE_PREF, newMode.name());
				prefsEditor.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	/**
	 * The stored name defaults to OFF, and valueOf throws for one that is not a RepeatMode
	 * constant.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode result = null;
		
		final SharedPreferences prefs =
			getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		
		if (prefs != null) {
			result = RepeatMode.valueOf(
					prefs.getString(REPEAT_MODE_PREF, RepeatMode.OFF.name()));
		}
		
		if (result == null) {
			if (playlist != null) {
				result = playlist.getRepeatMode();
			} else {
				final AudioService serviceLocal = audioService;
				if (serviceLocal != null) {
					result = serviceLocal.getRepeatMode();
				} else {
					result = RepeatMode.OFF;
				}
			}
		}
		
		return result;
	}

	private void updateRepeatIndicator(RepeatMode newMode) {
		final Resources resources = getResources();

		final ImageView imageView =
			(ImageView)findViewById(R.id.indicator_repeat);

		if (imageView != null) {
			switch (newMode) {
				case OFF:
					imageView.setImageDrawable(resources.getDrawable(
							R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					imageView.setImageDrawable(resources.getDrawable(
							R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					imageView.setImageDrawable(resources.getDrawable(
							R.drawable.ic_indicator_repeat_all));
					break;
				default:
					imageView.setImageDrawable(resources.getDrawable(
							R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}
	
	void updateModeIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}
	
	/**
	 * Pause is shown only when playing and the service holds this list. Otherwise play is shown,
	 * so exactly one of the two is visible when both exist.
	 */
	void updatePlayPauseButtons(final boolean isPlaying) {
		final boolean mightBePlaying;
		
		if (isPlaying && isPlayingThisPlaylist()) {
			mightBePlaying = true;
		} else {
			mightBePlaying = false;
		}
		
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		
		if (playButton != null) {
			if (mightBePlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		
		if (pauseButton != null) {
			if (mightBePlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Most receiver updates and service commands depend on this check. It is false without a
	 * service or a playlist.
	 */
	final boolean isPlayingThisPlaylist() {
		final AudioService serviceLocal = audioService; 
		return (serviceLocal != null && playlist != null &&
				playlist.isSamePlaylist(serviceLocal.getPlaylist()));
	}
	
	void stopTimeBlink() {
		// The current time is made visible again so a stopped blink does not leave it hidden.
		if (loadingController != null && currentTimeView != null) {
			loadingController.stopBlinking();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	void startTimeBlink() {
		if (loadingController != null) {
			loadingController.startBlinking();
		}
	}
	
	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		
		setCurrentTime("0:00");
	}
	
	/**
	 * Without the refresh item the request is remembered in progressPending and replayed by
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress()
	{
		if (refreshItem != null) {
			refreshItem.setActionView(
					com.velreNo.MaherZain2016.R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}
	
	final void hideRefreshProgress()
	{
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressPending = false;
	}
	
	/**
	 * Context-menu group ids, matched in onContextItemSelected.
	 */
	private static final int CONTEXT_MENU_SET_AS_RINGTONE = 1;
	private static final int CONTEXT_MENU_SET_AS_NOTIFICATION = 2;
	private static final int CONTEXT_MENU_SET_AS_ALARM = 3;
	private static final int CONTEXT_MENU_SHARE = 4;
	private static final int CONTEXT_MENU_TRACK_INFO = 6;
	private static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY_ITEM = 11;
	private static final int CONTEXT_MENU_DOWNLOAD_ITEM = 12;
	private static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXT_MENU_PLAY_SELECTED = 14;
	private static final int CONTEXT_MENU_RESUME_SELECTED = 15;
	private static final int CONTEXT_MENU_PAUSE_SELECTED = 16;
	private static final int CONTEXT_MENU_STOP_SELECTED = 17;
	private static final int CONTEXT_MENU_REWIND_SELECTED = 18;
	private static final int CONTEXT_MENU_DELETE_ITEM_CACHE = 19;
	
	private static final String REPEAT_MODE_PREF = "REPEAT_MODE";
	private static final String PLAYLIST_MODE_PREF =
		"PLAYLIST_MODE";

	/**
	 * Stores the first visible row and its top offset, which updateList reads back, plus the
	 * list's state and current track. With no child view the offset is 0.
	 */
	private void savePosition()
	{
		final int firstVisiblePosition =
			getListView().getFirstVisiblePosition();

		final int top;
		final View view = getListView().getChildAt(0);

		if (view == null) {
			top = 0;
		} else {
			top = view.getTop();
		}

		final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putInt("listIndex", firstVisiblePosition);
				prefsEditor.putInt("listTop", top);
				
				if (playlist != null) {
					prefsEditor.putString("playerState",
							playlist.getState().name());
					prefsEditor.putInt("currentTrack",
							playlist.getCurrentIndex());
				}
				
				prefsEditor.commit();
			}
		}
	}
	
	/**
	 * The fetch state is cleared before posting so a new fetch can start.
	 */
	void postTrackInfo(AudioItem item, StreamSource streamData) {
		currentTask = null;
		pendingItem = null;
		
		if (handler != null) {
			handler.post(new TrackInfoRunnable(this, item, streamData));
		}
	}
	
	/**
	 * For real stream data, the title is the item title, a blank line and the song title, and the
	 * shoutcast text lists status, listeners, peak, maximum and bitrate on separate lines. A
	 * non-zero status reads online. Artist, album and year are emptied so their rows hide.
	 */
	void fillTrackInfo(AudioItem item, StreamSource streamData) {
		if (streamData != null &&
				streamData != StreamSource.none()) {	
			final String newLine = System.getProperty("line.separator");
			
			final String title;
			if (streamData.getSongTitle().length() > 0) {
				title = item.getTitle() +
					newLine + newLine +
					streamData.getSongTitle();
			} else {
				title = item.getTitle();
			}
			
			trackInfoTitle = title;
			
			final StringBuilder shoutcastStringBuilder = new StringBuilder();
			
			final String onlineStatus = 
					streamData.getStatus() != 0 ?
					this.getString(R.string.metadata_status_online) :
					this.getString(R.string.metadata_status_offline);
			
			shoutcastStringBuilder
				.append(onlineStatus)
				.append(newLine)
				.append(getString(R.string.metadata_current_listeners,
						streamData.getCurrentListeners(),
						streamData.getUniqueListeners()))
				.append(newLine)
				.append(getString(R.string.metadata_peak_listeners,
						streamData.getPeakListeners()))
				.append(newLine)
				.append(getString(R.string.metadata_max_listeners,
						streamData.getMaxListeners()))
				.append(newLine)
				.append(getString(R.string.metadata_bitrate,
						streamData.getBitrate()));
			
			trackInfoShoutcast = shoutcastStringBuilder.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
	
	/**
	 * Registers an empty playlist with the shared id at the manager, then starts EXPAND with the
	 * array ids, file name and save-after flag, and shows the spinner. The PLAYLIST_EXPANDED
	 * broadcast installs the result.
	 */
	final void expandPlaylist()
	{
		final Intent expandIntent = new Intent(
				"com.velreNo.MaherZain2016.Audio95562.PlaylistManager.action.EXPAND",
				null,
				getApplicationContext(),
				Audio95562_PlaylistManager.class);
		
		final Playlist metadataPlaylist =
			new PlaylistExpander(this)
			.setId("Audio95562/playlist_493761_503402_95562")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlayOrder(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();
		
		if (metadataPlaylist != null) {
			Audio95562_PlaylistManager.setCurrentPlaylist(metadataPlaylist);
			
			expandIntent.putExtra(
					"com.velreNo.MaherZain2016.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio95562_track_files);
			expandIntent.putExtra(
					"com.velreNo.MaherZain2016.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio95562_track_titles);
			expandIntent.putExtra(
					"com.velreNo.MaherZain2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio95562_track_descriptions);
			expandIntent.putExtra(
					"com.velreNo.MaherZain2016.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio95562_track_types);
			expandIntent.putExtra(
					"com.velreNo.MaherZain2016.PlaylistManager.extra.FILENAME",
					PLAYLIST_FILENAME);
			expandIntent.putExtra(
					"com.velreNo.MaherZain2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(expandIntent);
			
			showRefreshProgress();
		} else {
			// If no playlist could be built, the existing list is redrawn as it is.
			Toast.makeText(this,
					R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}
	
	/**
	 * The seek bar is looked up on every call and enabled only when the service plays this list.
	 * Max is the duration, and a position or duration of -1 shows 0:00. While playing,
	 * progressUpdater is scheduled 1000 ms ahead and the listener reattached.
	 */
	final void updateSeekBar()
	{
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		
		if (seekBar != null)
		{
			if (audioService != null && isPlayingThisPlaylist())
			{
				seekBar.setEnabled(true);
				
				final int currentTime;
				
				if (audioService.hasTrack())
				{
					seekBar.setMax(audioService.getDuration());
					
					if (titleView == null)
					{
						setTrackTitle(
							audioService.getNowPlayingText());
					}

					currentTime = audioService.getPosition();
					
					if (currentTime != -1)
					{
						seekBar.setProgress(currentTime);
						setCurrentTime(TimeFormatter.format(currentTime));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					
					final int totalTime = audioService.getDuration();
					
					if (totalTime != -1)
					{
						setTotalTime(TimeFormatter.format(totalTime));
					}
					else
					{
						setTotalTime("0:00");
					}
					
					if (audioService.isPlaying())
					{
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else
				{
					seekBar.setProgress(0);
				}
				
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));
				
				updatePlayPauseButtons(audioService.isPlaying());
			} else
			{
				seekBar.setEnabled(false);
			}
		}
	}
	
	final void savePlaylist()
	{
		final Intent saveIntent = new Intent(
				"com.velreNo.MaherZain2016.Audio95562.PlaylistManager.action.SAVE",
				null, this, Audio95562_PlaylistManager.class);
		saveIntent.putExtra(
				"com.velreNo.MaherZain2016.PlaylistManager.extra.FILENAME",
				PLAYLIST_FILENAME);
		// The list is handed to the manager before the SAVE intent is delivered.
		Audio95562_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}
}
