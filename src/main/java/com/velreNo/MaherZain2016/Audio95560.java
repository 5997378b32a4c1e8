/*
 * Shows one playlist as a list with play, pause, previous, next, shuffle and repeat controls, a
 * seek bar and a track title, and drives playback through a bound AudioService by starting it with
 * action intents. The playlist is built straight from resource arrays, or, when
 * Playlist.isExpandable says so, loaded or expanded by Audio95560_PlaylistManager, whose result
 * broadcasts come back through PlaylistManagerReceiver. onStart binds the audio and cache services
 * and registers four receivers; onStop saves an expandable playlist, unbinds and unregisters them,
 * so receiver callbacks run between the two. Shuffle and repeat modes live in the AudioActivity
 * shared preferences and are copied onto both the activity's and the service's playlist. Row
 * context menus set sounds through SetRingtoneService, share, drive the AudioCacheService, and
 * fetch track info for dialog 2 while dialog 3 shows progress.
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
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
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

public class Audio95560 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Initial value of the ringtone, notification, alarm, share and share-menu switches below;
	 * nothing in this class assigns those switches again.
	 */
	private static final boolean defaultEnabled = true;
	/** Handed to the audio service's setPlayOnLoad when the connection installs or adopts the playlist. */
	static boolean playlistPlayOnLoad = true;
	/**
	 * Supplies the settings that onCreate applies to the action bar under the name classic.
	 */
	private static final ActivityThemer themer = new ActivityThemer();
	final static int NO_THEME = -1;
    /**
     * Stays NO_THEME until onCreate asks ThemeUtils for the theme id; onCreate looks it up only
     * while it still holds NO_THEME.
     */
    int theme = NO_THEME;
	private MenuItem refreshItem;
	/**
	 * Replaced from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * The list shown and handed to the service; null until built from resources or delivered by
	 * the playlist manager, which is why most methods check it first.
	 */
	Playlist playlist;
	/**
	 * Offset between adapter positions and playlist indices: index = indexOffset + position, so
	 * with the default 0, row 3 is playlist index 3.
	 */
	private int indexOffset;
	/**
	 * When true, onCreateOptionsMenu keeps the refresh action; saved and restored with the
	 * instance state.
	 */
	private boolean needRefreshAction;
	/**
	 * Chooses between building the list directly and going through the playlist manager, and gates
	 * saving in onStop and reloading in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * Compared by isNewTrack before live-stream metadata is fetched; a URI equal to it skips the
	 * fetch. Kept across recreation in the instance bundle.
	 */
	volatile String lastBad7Html;
	/**
	 * Last text passed to setTrackTitle; saved in the instance state and compared with the
	 * no-track string to decide whether a stop blanks the title.
	 */
	String statusText;
	/**
	 * Inflated by onCreateDialog for dialog 2 and filled by onPrepareDialog; null until that
	 * dialog is first created.
	 */
	private View trackInfoView;
	/**
	 * Both buttons are found lazily, so a call that runs before the controls are inflated just
	 * finds nothing and a later call finds them.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * updateSeekBar looks this up afresh on every call, and onStop sets it to null, so any other
	 * code must check for null.
	 */
	SeekBar seekBar;
	/**
	 * Found lazily by setCurrentTime; stopTimeBlink does nothing while it is still null.
	 */
	TextView currentTimeText;
    private TextView totalTimeText;
    /**
     * Set to null by playTrack and onStop, so the next updateSeekBar takes the title from the
     * service again.
     */
    private TextView trackTitleText;
    /**
     * Cleared in onDestroy together with its drawables.
     */
    private ImageView backgroundImage;
	PlaylistLoadTask loadTask;
	/**
	 * Both services are null until their connection supplies them; callers check for null or rely
	 * on isPlayingThisPlaylist() having done so, and onDestroy drops the audio service.
	 */
	AudioCacheService cacheService;
	AudioService audioService;
	/**
	 * Each of the four receivers is created and registered in onStart only while null and
	 * unregistered and nulled in onStop, so each is registered at most once at a time.
	 */
	private Audio95560$AudioServiceReceiver audioServiceReceiver;
	private Audio95560$SetRingtoneReceiver ringtoneReceiver;
	private Audio95560$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio95560$AudioCacheServiceReceiver cacheServiceReceiver;
	/** The action bar's share provider, handed a new intent when the track changes. */
	ShareActionProvider shareProvider;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private Audio95560CacheSyncTask cacheSyncTask;
	/**
	 * The running metadata task for dialog 3; cancelled in onDestroy and cleared when
	 * updateTrackInfo runs or the asset cannot be opened.
	 */
	InfoTask infoTask;
    /**
     * Cleared in onCreate; when true, refreshList may start track 0 once both playlist and service
     * exist, and it clears the flag after checking.
     */
    boolean autoPlayPending;
    /**
     * Guards the cache bind in onStart and the unbind in onStop.
     */
    boolean cacheServiceBound;
    /**
     * playTrack binds again only while this is false, and onStop unbinds when it or bindRequested
     * is set.
     */
    boolean serviceBound = false;
    boolean blinkVisible = false;
    /**
     * Set as soon as bindService is called, before the connection reports, so onStart doesn't bind
     * twice and onStop still unbinds a bind that is pending.
     */
    private boolean bindRequested = false;
    /**
     * ListView state from the instance bundle, applied once in onResume and then dropped.
     */
    private Parcelable listState;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retaining;
    private boolean ringtoneEnabled = defaultEnabled;
    private boolean notificationEnabled = defaultEnabled;
    private boolean alarmEnabled = defaultEnabled;
    private boolean shareEnabled = defaultEnabled;
    private boolean shareMenuEnabled = defaultEnabled;
	/** AudioItem for which we're getting track info. */
	AudioItem pendingItem;
	/**
	 * Vertical scroll of the track info text, measured while dialog 2 shows and carried through
	 * the instance bundle.
	 */
	int trackInfoScrollY;
	/**
	 * Track info fields for dialog 2, written by fillTrackInfo and kept across recreation; a null
	 * or empty one hides its section in the dialog.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * onPrepareDialog fills dialog 2 only while this is true; saved and restored with the instance
	 * state.
	 */
	boolean showingTrackInfo;
	/**
	 * Created with the activity on the UI thread, so runnables posted to it run on that thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * One Toast reused by showToast, so a new message replaces the text of the one showing instead
	 * of queuing a second toast.
	 */
	private Toast toast = null;
	/**
	 * Display rotation read at the end of onCreate; -1 until then.
	 */
	private int rotation = -1;
	/**
	 * Each connection object is created once per activity, so the same instance reaches
	 * bindService and unbindService, as the platform requires for unbinding.
	 */
	private ServiceConnection audioConnection = new PlayerConnection(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection(this);
    /**
     * Drives the blinking of the current time while paused, through a BlinkTask bound to this
     * activity.
     */
    LoadingController loadingController = new LoadingController(new BlinkTask(this));
	/**
	 * Set when the progress spinner should start as soon as the refresh action exists.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Posted on the seek bar one second after updateSeekBar finds the service playing.
	 */
	Runnable progressUpdater = new ProgressUpdater(this);

    /**
     * Returns a "Listening to" string built from the item's title, year, artist and
     * album, or from its URI if it has no title.
	 *
     * @param item The AudioItem to create a string with. If null, will return something
     * like "Listening to".
     * @return A string describing the item.
     */
    private String buildNowPlayingText(AudioItem item) {
    	/*
    	 * If the track title is missing, use the track URI. If both are missing,
    	 * just use the "Listening to" message with nothing.
    	 */
    	String s = "";
    	// A null item leaves s empty, so the result is just the listening_to format with an empty
    	// argument.
    	if (item != null) {
    		s = item.getTitle();
    		// With no title the URI alone is used, without year, artist, album or an appended URI;
    		// a null or empty URI leaves s empty.
    		if (s == null || s.length() <= 0) {
    			// No title. Do we have a URI?
    			s = item.getUri();
    			if (s != null && s.length() > 0) {
    				s = item.getUri();
    			} else {
    				s = "";
    			}
    		} else {
    			// There is a track title. Fit in other info.
    			String year = item.getYear();
    			String artist = item.getArtist();
    			String album = item.getAlbum();
    			
    			boolean haveYear = false;
    			if (year != null && year.length() > 0) {
    				haveYear = true;
    			}
    			boolean haveArtist = false;
    			if (artist != null && artist.length() > 0) {
    				haveArtist = true;
    			}
    			boolean haveAlbum = false;
    			if (album != null && album.length() > 0) {
    				haveAlbum = true;
    			}
    			
    			// Only non-empty parts go in, comma-separated inside brackets; for example title
    			// T, year Y, no artist and album B give "T (Y, B)".
    			if (haveYear || haveArtist || haveAlbum) {
    				s += " (";
        			if (haveYear) {
        				s += year;
        				if (haveArtist) {
        					s += ", " + artist;
        				}
        				if (haveAlbum) {
        					s += ", " + album;
        				}
        			} else if (haveArtist) {
        				s += artist;
        				if (haveAlbum) {
        					s += ", " + album;
        				}
        			} else if (haveAlbum) {
        				s += album;
        			}
    				s += ")";
    			}
    			// Items that share with their URI get it appended after a space, e.g. "T (Y, B)"
    			// followed by a space and the URI.
    			if (item.shareWithUri()) {
    				if (s.length() > 0) {
    					s += " ";
    				}
    				s += item.getUri();
    			}
    		}
    	}

    	// Whatever s holds, it is wrapped as the argument of the listening_to format string.
    	s = getString(R.string.listening_to, s);
    	return s;
    }

    /**
     * Checks in order: external storage mounted, a playlist, a valid index, a non-live item and,
     * for ringtones, telephony; the first failing check shows a toast, otherwise
     * SetRingtoneService is started with the item, the playlist folder and the sound type. which
     * must be one of the three RingtoneManager types, since getTypeName throws for any other on
     * the error paths.
     */
    private void setAsSound(int index, int which) {
    	/*
    	 * No point trying to set a ringtone if there's no external storage.
    	 */
    	String s;
    	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
    		// OK - proceed.
			// We need a Playlist instance. If we don't have one, skip this, but say why.
			if (playlist != null) {
				AudioItem item = null;
				// An invalid index leaves item null and ends in the could-not-get-item toast
				// instead of throwing.
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (!item.getTrackType().isLiveStream()) {
						// !hasTelephony() is true only when the device reports PHONE_TYPE_NONE.
						// Ringtones are refused there, matching the context menu, which offers the
						// ringtone entry only when hasTelephony() is true.
						if (!hasTelephony() && which == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							Intent setIntent = new Intent(this, SetRingtoneService.class);
							setIntent.putExtra("com.velreNo.MaherZain2016.SetRingtoneService.AUDIO_ITEM", item);
							setIntent.putExtra("com.velreNo.MaherZain2016.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							setIntent.putExtra("com.velreNo.MaherZain2016.SetRingtoneService.RINGTONE_TYPE", which);
							// A request only; no result is awaited or read here.
							startService(setIntent);
						}
					} else {
						s = getString(R.string.unable_to_set_live_stream, getTypeName(which));
						Toast.makeText(this, s, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
    	} else {
    		// No external storage.
			s = getString(R.string.unable_to_set_no_external_storage, getTypeName(which));
			Toast.makeText(this, s, Toast.LENGTH_LONG).show();
    	}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }

    /**
	 * Refresh the ListView display with the current playlist and restore the saved
	 * list position.
	 * @param lv The displayed ListView.
	 */
	void refreshList(ListView lv) {
	    // A null ListView makes the whole call do nothing, including the pending auto-play check.
	    if (lv != null) {
			// The first call creates the adapter with this playlist; later calls hand the new
			// playlist to the existing adapter.
			if (getListAdapter() == null) {
				PlaylistAdapter pa = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio95560);
				setListAdapter(pa);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Try to restore the list scrolling.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// listIndex and listTop are written by saveListPosition; without them the list
				// goes to row 0 at offset 0.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			/*
			 * If a restore is pending and both the playlist and the service are there,
			 * start playing from the first track when the service asks for it.
			 */
			if (autoPlayPending && playlist != null && audioService != null) {
				boolean activeCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
				// Starts track 0 when the service asks for auto-play, or when it has a new
				// playlist pending that isn't this list; either way the flag is cleared, so the
				// check runs once each time the flag is set.
				if (audioService.shouldAutoPlay() || (audioService.isNewPlaylistPending() && !activeCurrent)) {
					playTrack(0);
				}
				autoPlayPending = false;
			}
		}
	}

	/**
	 * Fills the track info fields from an item and its stream metadata.
	 */
	void fillTrackInfo(AudioItem item, StreamSource source) {
		// StreamSource.none() is treated like null: only the item's own title and description are
		// used.
		if (source != null && source != StreamSource.none()) {
			String lineSeparator = System.getProperty("line.separator");
			// With a song title, the title becomes the item title, a blank line and then the song
			// title.
			if (source.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + source.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Five lines, each from a string resource: online when getStatus is non-zero and
			// offline for 0, current with unique listeners, peak, maximum and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(source.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							source.getCurrentListeners(), source.getUniqueListeners())).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, source.getPeakListeners())).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, source.getMaxListeners())).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, source.getBitrate())).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always emptied, so dialog 2 hides those three sections after
		// this call.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	void updateTrackInfo(AudioItem item, StreamSource remoteSource) {
		// Clearing the fetch state first keeps onDestroy from cancelling a finished task and keeps
		// the next onSaveInstanceState from recording a pending item; the display itself happens
		// later through PlayTrackRunnable on the UI thread.
		infoTask = null;
		pendingItem = null;	// clear anything back to normal.
		if (handler != null) {
			handler.post(new PlayTrackRunnable(this, item, remoteSource));
		}
	}

	private void updateShuffleIndicator(PlayOrder mode) {
		ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffle != null) {
			// Any mode other than SHUFFLE shows the off icon.
			switch (mode) {
			case SEQUENTIAL:
				shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the order to the activity's list and to the service's list separately, since the
	 * service may hold another Playlist object or none, then stores it under PLAYLIST_MODE, where
	 * getPlaylistMode reads it back.
	 */
	private void setPlaylistMode(PlayOrder mode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			// If we're shuffling, create the play order.
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist serviceList = (audioService != null) ? audioService.getPlaylist() : null;
		if (serviceList != null) {
			serviceList.setPlayOrder(mode);
			/*
			 * Shuffle the service's list too, unless it already has the same order as ours.
			 */
			if (mode == PlayOrder.SHUFFLE) {
				if (playlist != null) {
					if (!serviceList.hasSamePlayOrder(playlist)) {
						serviceList.shuffle();
					}
				} else {
					serviceList.shuffle();
				}
			}
		}
		// The indicator is updated even when neither list exists, so it always reflects the stored
		// mode.
		updateShuffleIndicator(mode);

		// Save in the preferences.
		SharedPreferences prefs = getSharedPreferences("com.velreNo.MaherZain2016.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("PLAYLIST_MODE", mode.name());
				// commit writes before returning, and getPlaylistMode reads the new value at once.
				ed.commit();
			}
		}

		// Menu callers pass null, so only the indicator taps in onClick show a toast.
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			switch (repeatMode) {
			case OFF:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Updates both indicators from the saved modes.
	 */
	void updateModeIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Unlike setPlaylistMode, the service gets the mode through its own setRepeatMode rather than
	 * through its playlist; the mode is stored under REPEAT_MODE for getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);

		// Save in the preferences.
		SharedPreferences prefs = getSharedPreferences("com.velreNo.MaherZain2016.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("REPEAT_MODE", mode.name());
				ed.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	void updatePlayPauseButtons(boolean playing) {
		// Pause shows only when playing is true and the service holds this playlist; in every
		// other case play shows, so playback of another list never shows pause here.
		boolean isActive = (playing) && isPlayingThisPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isActive) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isActive) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Whether the given file is present in the audio cache.
	 */
	boolean isCached(String uri) {
		// Short-circuits so getFilePath is only called with a bound service and a non-empty URI;
		// existence is checked on the file system at call time.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}

	boolean isNewTrack(String newTrack) {
		boolean isNewTrack = false;
		// null is never new; any other URI is new unless it equals lastBad7Html, so while that
		// field is null every non-null URI counts as new.
		if (newTrack != null) {
			// Compare against the last stream that failed.
			if (!newTrack.equals(lastBad7Html)) {
				isNewTrack = true;
			}
		}
		return isNewTrack;
	}

	/**
	 * Selects the track at the given position and asks the audio service to play it,
	 * binding to the service first if needed.
	 *
     * @param position Index of the track in the playlist.
     */
    void playTrack(int position) {
		if (playlist != null) {
			// The current index moves even when no service is connected and nothing plays.
			playlist.setCurrentIndex(position);
		}
		// The adapter row is read at the same position used as playlist index, so the adapter must
		// exist and its rows must line up with the playlist.
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		// Play this item if the service is available.
		if (item != null) {
			if (audioService != null) {
				// The service is handed this list and reset before the play request, so
				// TRACK_INDEX is an index into this list.
				audioService.setPlaylist(playlist);
				audioService.reset();
				audioService.setAutoPlay(false);
				// Send the request to start the new track.
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.velreNo.MaherZain2016.extra.TRACK_INDEX", position);
				startService(intent);
				// Dropping the cached title view makes the next updateSeekBar take the title from
				// the service.
				trackTitleText = null;

				// The start intent doubles as the bind intent; bindRequested lets onStop unbind
				// even before the connection reports.
				if (!serviceBound) {
					// Not bound yet. Bind first.
					bindRequested = true;
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
    }

	/**
	 * Updates the service's playlist with a newly loaded one, keeping its current track.
	 */
	void updateServicePlaylist(Playlist newPlaylist) {
		// Makes newPlaylist the service's list while keeping the track the service is on; nothing
		// happens without a service or a new list.
		if (audioService != null && newPlaylist != null) {
			Playlist livePlaylist = audioService.getPlaylist();
			if (livePlaylist != null) {
				Playlist.prepareUpdate();
				// When the service holds another object, it is replaced only if that list is the
				// same playlist as the new one; otherwise the method returns and the service keeps
				// its list.
				if (!livePlaylist.isSameInstance(playlist)) {
					if (!livePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					/*
					 * Find the service's current track in the new list, first by index,
					 * then by item and finally by URI.
					 */
					int index = livePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSameItem(livePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The playback state is copied whenever the service had a list, including when it
				// held this activity's object.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// Also reached when the service had no list at all, which simply installs the new one.
			audioService.setPlaylist(newPlaylist);
			audioService.reset();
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
	 * Get the type names for error messages.
	 * @param which Ringtone manager integer constant for the sound type (ringtone, alarm or notification).
	 * @return The name, not capitalized.
	 */
	private String getTypeName(int which) {
		String name;
		switch (which) {
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		default:
			// Only the three RingtoneManager types are valid; any other value throws.
			throw new IllegalArgumentException("Invalid type: " + which);
		}
		return name;
	}

	@Override
    public void onBackPressed() {
    	// Record the back press, then handle it normally.
        AnalyticsTracker.onBackPressed(this);
    	super.onBackPressed();
    }

    @Override
	public void onClick(View v) {
    	if (v != null) {
        	int id = v.getId();
        	if (id == R.id.play) {
    			// Play restarts from the playlist's current index, or 0 with no playlist, after
    			// giving the service this list and resetting it.
    			if (audioService != null) {
    				audioService.setPlaylist(playlist);
    				audioService.reset();
    				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
    				int index = (playlist != null ? playlist.getCurrentIndex() : 0);
    				intent.putExtra("com.velreNo.MaherZain2016.extra.TRACK_INDEX", index);
    				intent.putExtra("com.velreNo.MaherZain2016.extra.PLAYER_TYPE", 0);
    				startService(intent);
    			}
        	} else if (id == R.id.pause) {
        		if (audioService != null) {
        			startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        		}
        	} else if (id == R.id.stop) {
        		if (audioService != null) {
        			startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        		}
        	} else if (id == R.id.prev) {
    			// While the service plays this list, previous and next go to the service;
    			// otherwise only the local current index moves and the rows are redrawn, so
    			// nothing starts playing.
    			if (isPlayingThisPlaylist()) {
        			startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
        		} else {
    				if (playlist != null) {
                    	playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
        					adapter.notifyDataSetChanged();
						}
                    } else {
                		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        			}
        		}
        	} else if (id == R.id.next) {
    			if (isPlayingThisPlaylist()) {
    				startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
        		} else {
    				if (playlist != null) {
        				playlist.next(AdvanceType.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
        					adapter.notifyDataSetChanged();
						}
                    } else {
                		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        			}
        		}
        	} else if (id == R.id.indicator_shuffle_box) {
        		// Any order other than SEQUENTIAL turns to SEQUENTIAL, and SEQUENTIAL turns to
        		// SHUFFLE.
        		PlayOrder mode = getPlaylistMode();
        		if (mode == PlayOrder.SEQUENTIAL) {
        			setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        		} else {
        			setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        		}
        	} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
				RepeatMode mode = getRepeatMode();
				switch (mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
        	}
    	}
	}

	/**
	 * Handle context menu clicks for each item: sounds, sharing, track info, cache
	 * requests and playback commands. The group id tells which one was chosen.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id is the adapter position that onCreateContextMenu put there, and the group id
		// picks the action.
		int itemIndex = item.getItemId();
		boolean result;

		if (itemIndex != -1) {
			/*
			 * Handle the three attempts to set a sound here so that the 
			 * checks for external storage are done in one place.
			 */
			int index = indexOffset + itemIndex;
			// Group ids match those added in onCreateContextMenu: 1 to 3 sounds, 4 share, 6 track
			// info, 11 to 13 and 19 cache, 14 to 18 playback.
			switch (item.getGroupId()) {
			case 1:
		    	// Each switch is checked again here, on top of the check that decided whether the
		    	// entry was added.
		    	if (ringtoneEnabled) {
		    		setAsSound(index, RingtoneManager.TYPE_RINGTONE);
		    	}
				break;
			case 2:
		    	if (notificationEnabled) {
		    		setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
		    	if (alarmEnabled) {
			    	setAsSound(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
			{
		    	if (shareEnabled) {
		        	Intent intent = null;
		        	// Need the playlist to get the item's info.
		        	if (playlist != null) {
		            	// The index was checked with isValidIndex when onCreateContextMenu built
		            	// the menu.
		            	AudioItem itemAtPosition = playlist.getItem(index);
		            	if (itemAtPosition != null) {
			    			String message;
			    			message = buildNowPlayingText(itemAtPosition);
			    			// An empty built text falls back to listening_to with the app name for
			    			// the current theme.
			    			if (message.length() == 0) {
			    				message = getString(R.string.listening_to, ThemeUtils.getAppName(this, theme));
			    			}

			    			intent = new Intent(Intent.ACTION_SEND);
			    			intent.setType("text/plain");
			    			intent.putExtra(Intent.EXTRA_TEXT, message);
			    		} else {
			    			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			    		}
		        	} else {
		        		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		        	}
		        	if (intent != null) {
		        		startActivity(intent);
		        	}
		    	}
		    	break;
			}
			case 6:
				if (playlist != null) {
					AudioItem itemAtPosition = playlist.getItem(index);
					if (itemAtPosition != null) {
						boolean isRemoteTrack = itemAtPosition.getTrackType().isLiveStream();
			        	// pendingItem carries the item to onPrepareDialog, which starts the fetch
			        	// when dialog 3 is prepared.
			        	pendingItem = itemAtPosition;
			            showDialog(3);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem cachePlayItem = playlist.getItem(index);
					if (cachePlayItem != null) {
				        // Live streams and non-downloadable items are skipped without a message.
				        if (cachePlayItem.isDownloadable() && !cachePlayItem.getTrackType().isLiveStream()) {
				        	// Cases 11 and 12 differ only in the last startDownload argument and
				        	// in the AUTOPLAY extra of the fallback intent: true here, false in
				        	// case 12. With no bound cache service, a DOWNLOAD intent starts it
				        	// instead.
				        	if (cacheService != null) {
								cacheService.startDownload(cachePlayItem.getUri(), false, true);
				        	} else {
								Intent cIntent = new Intent("com.velreNo.MaherZain2016.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								cIntent.putExtra("com.velreNo.MaherZain2016.extra.FROM_URI", cachePlayItem.getUri());
								cIntent.putExtra("com.velreNo.MaherZain2016.extra.AUTOPLAY", true); 
								startService(cIntent);
							}
				        }
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem cacheItem = playlist.getItem(index);
					if (cacheItem != null) {
				        if (cacheItem.isDownloadable() && !cacheItem.getTrackType().isLiveStream()) {
				        	if (cacheService != null) {
				        		cacheService.startDownload(cacheItem.getUri(), false, false);
				        	} else {
								Intent cIntent = new Intent("com.velreNo.MaherZain2016.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								cIntent.putExtra("com.velreNo.MaherZain2016.extra.FROM_URI", cacheItem.getUri());
								cIntent.putExtra("com.velreNo.MaherZain2016.extra.AUTOPLAY", false); 
								startService(cIntent);
							}
				        }
					}
				}
				break;
			case 13:
				// Cancelling needs the bound cache service; there is no intent fallback.
				if (playlist != null && cacheService != null) {
					AudioItem cancelItem = playlist.getItem(index);
					if (cancelItem != null) {
						cacheService.cancelDownload(cancelItem.getUri());
					}
				}
				break;
			case 14:
			// Play and resume share one path through playTrack.
			case 15:
				// Just request the track.
				playTrack(index);
				break;
			case 16:
				// Pause only if this is the current track of the playing list.
				if (audioService != null && playlist != null) {
					// Acts only when the service holds this list and index is its current track;
					// for any other row the entry does nothing.
					boolean doPause = playlist.isSamePlaylist(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(index);
					if (doPause) {
						audioService.reset();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				break;
			case 17:
				// Stop only if this is the current track of the playing list.
				if (audioService != null && playlist != null) {
					boolean doStop = playlist.isSamePlaylist(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(index);
					if (doStop) {
						audioService.reset();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				break;
			case 18:
				// Restart the track from the beginning.
				if (audioService != null && playlist != null) {
					boolean doRestart = false;
					boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(index);
					// For the current track the service seeks to 0 and the cache priority for the
					// URI is set to 0; for another row only the cache call runs. The rows are
					// redrawn only when one of the two happened.
					if (isCurrent) {
						doRestart = true;
						audioService.reset();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setPriority(playlist.getItemUri(index), 0);
						}
					} else if (cacheService != null) {
						// Still possible to reset the saved position.
						doRestart = true;
						cacheService.setPriority(playlist.getItemUri(index), 0);
					}
					if (doRestart) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem deleteAudioItem = playlist.getItem(index);
					if (deleteAudioItem != null) {
						if (cacheService != null) {
							cacheService.deleteCached(deleteAudioItem.getUri());
						} else {
							Intent cIntent = new Intent("com.velreNo.MaherZain2016.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							cIntent.putExtra("com.velreNo.MaherZain2016.extra.FROM_URI", deleteAudioItem.getUri());
							startService(cIntent);
						}
					}
				}
				break;
			default:
				// Unknown groups return the superclass result directly, skipping result = true.
				return super.onContextItemSelected(item);
			}
			result = true;
		} else {
			// An item id of -1 isn't a row position, so the superclass handles it.
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		
		ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
		if (controls != null) {
			controls.setLayoutResource(R.layout.music_controls);
			// With NO_ID the inflated layout keeps its own root id.
			controls.setInflatedId(View.NO_ID);
			// inflate replaces the stub with the controls layout; when nothing comes back the stub
			// is hidden.
			View controlView = controls.inflate();
			if (controlView == null) {
				controls.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) controlView.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						trackTitle.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the default colour.
					}
				}
			}
		}

		// The buttons may already be cached by an earlier lookup; each control found gets this
		// activity as its click listener, and onClick dispatches by view id.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
        	shuffleBox.setOnClickListener(this);
        }

        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
        	repeatBox.setOnClickListener(this);
        }

		// Pick the theme before styling the action bar.
        if (theme == NO_THEME) {
            theme = ThemeUtils.getThemeId(this);
        }

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeUtils.applyActionBar(actionBar, false, themer.getSettings(this, "classic"));
			ThemeUtils.applyTheme(this, actionBar, theme);
		}

		ListView lv = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(lv);

		// Get the ImageView that contains the background image.
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage,
					getResources(), R.drawable.audio95560_background_image);
		}

		// If there is a frosting layout, set its background colour here.
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(2134061875);
		}

		/*
         * Load the track info dialog state from the bundle. The dialog is recreated by
         * onCreateDialog, we read the information for it back here.
         */
		boolean savedTrackInfo = false;
		// Restores what onSaveInstanceState wrote; missing keys give null, false or 0.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBad7Html = savedInstanceState.getString("LastBad7Html");
			String lastBadMessage = "got mLastBad7Html: " + lastBad7Html;
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A pending fetch counts as track info being available when choosing the playlist age
			// below.
			savedTrackInfo = pendingItem != null;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// setTrackTitle writes statusText back as well as the view.
				setTrackTitle(statusText);
			}
			// Boolean values restore the progress spinner on the refresh action.
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		autoPlayPending = false;

		// While the manager is already loading or expanding, no new request is started here.
		if (!Audio95560_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio95560_track_types,
					R.array.Audio95560_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				/*
				 * Accept a saved playlist up to a day old, or any age if track info is
				 * being shown.
				 */
				boolean isTrackInfoAvailable = showingTrackInfo || savedTrackInfo;
				// Without track info the limit is DateUtils.DAY_IN_MILLIS, 86400000 ms; with track
				// info showing or pending, 0 is passed.
				long maxPlaylistAge = (!isTrackInfoAvailable) ? DateUtils.DAY_IN_MILLIS : 0;
				// The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the receiver
				// answers the latter with expandPlaylist.
				loadPlaylist(maxPlaylistAge);
			} else {
				// Set up the list right away.
				playlist = new PlaylistExpander(this).setId("Audio95560/playlist_493761_503402_95560").fromResources(this,
						R.array.Audio95560_track_files,
						R.array.Audio95560_track_titles,
						R.array.Audio95560_track_descriptions,
						R.array.Audio95560_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
				// Built synchronously from the four resource arrays with the stored modes, so the
				// list can be shown at once.
				refreshList(lv);
				updateModeIndicators();
			}
		} else {
			// A fresh start computes the flags here; after recreation the restored values are
			// kept.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio95560_track_types,
						R.array.Audio95560_track_files);
			}
			// Show the spinner while the playlist manager is working.
			if (Audio95560_PlaylistManager.isExpanding(this)) {
				// Only expansion shows the spinner; a load in progress doesn't.
				showProgress();
			}
		}

		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

    	AnalyticsTracker.attach(this, (LinearLayout) findViewById(R.id.contentLayout));

        AppTracker.init(this);
        
        // Save the display orientation.
        Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
			rotation = defaultDisplay.getRotation();
        }
	}

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The cast holds for the ListView that onCreate registered for context menus.
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// acmi.position becomes each entry's item id, and onContextItemSelected adds indexOffset
		// again; with indexOffset 0, row 2 gives item id 2 and playlist index 2.
		int index = acmi.position + indexOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Track info is offered only for a non-null item.
				menu.add(6, acmi.position, 0, R.string.audio_context_menu_track_info);
			} else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
			
			// Offered only where hasTelephony() is true, the same test setAsSound uses to refuse
			// ringtones.
			if (ringtoneEnabled && (hasTelephony())) {
				menu.add(1, acmi.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, acmi.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, acmi.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, acmi.position, 0, R.string.audio_context_menu_share);
			}
			// The five playback entries appear for every valid row; their handlers decide whether
			// anything happens.
			menu.add(14, acmi.position, 0, R.string.audio_context_menu_play);
			menu.add(15, acmi.position, 0, R.string.audio_context_menu_resume);
			menu.add(16, acmi.position, 0, R.string.audio_context_menu_pause);
			menu.add(17, acmi.position, 0, R.string.audio_context_menu_stop);
			menu.add(18, acmi.position, 0, R.string.audio_context_menu_rewind);
			// The cache entries only for what their handlers download: no live stream.
			if (item != null && item.isDownloadable() && !item.getTrackType().isLiveStream()) {
				menu.add(11, acmi.position, 0, R.string.audio_context_menu_download_and_play);
				menu.add(12, acmi.position, 0, R.string.audio_context_menu_download);
				menu.add(13, acmi.position, 0, R.string.audio_context_menu_cancel_download);
				menu.add(19, acmi.position, 0, R.string.audio_context_menu_delete_from_cache);
			}
        }
	}

	/**
	 * Dialog ids: 0 is About (AboutDialogs), 2 is track info, 3 is the fetch progress.
	 * onPrepareDialog fills in 2 and starts the fetch for 3.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		case 2:
			// Track info dialog; filled in by onPrepareDialog().
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			// The view is kept in trackInfoView so onPrepareDialog can fill it on each show.
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new Audio95560ClickListener(this))
					.setOnCancelListener(new Audio95560CancelListener(this)).create();
			break;
		case 3:
		{
			// Shown while the track info is being fetched.
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling the progress dialog goes to Audio95560CancelTaskListener.
			progressDialog.setOnCancelListener(new Audio95560CancelTaskListener(this));
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// With the share menu on, the provider is kept in shareProvider so
		// NOW_PLAYING_TEXT_CHANGED can update its intent; the field is assigned even when the
		// provider is null.
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
				shareProvider = provider;
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// refreshItem exists only while needRefreshAction is set; a showProgress call made before
		// the menu existed left startProgressWhenReady set, and the spinner starts now.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

    @Override
	protected void onDestroy() {
        AnalyticsTracker.onDestroy(this);
        
        super.onDestroy();
        /*
         * Cancel the info task so it doesn't call back when it's too late, and drop
         * references to the service and the background image.
         */
        if (infoTask != null) {
        	// cancel(true) may interrupt a fetch still running.
        	infoTask.cancel(true);
        	infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (backgroundImage != null) {
        	backgroundImage.setImageDrawable(null);
        	backgroundImage.setBackgroundDrawable(null);
        	backgroundImage = null;
        }
	}

    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = indexOffset + position;
		// Negative indices are ignored; any other row plays.
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
	    	if (audioService != null) {
		    	startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
	    	}
			handled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved first, because the expanded list is shown again through
			// refreshList, which restores it.
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			// The shuffle items leave handled false, so ThemeUtils.handleMenuItem and then the
			// superclass also see them.
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// Without a playlist the repeat items fall through to the same fallback handlers.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			// Selects the row of the track that the service plays from this list.
			if (isPlayingThisPlaylist() && audioService.getState() != PlaybackState.Stopped) {
				// The row is the playlist index minus indexOffset.
				getListView().setSelection(playlist.getCurrentIndex() - indexOffset);
			} else {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			handled = true;
			break;
		default:
			break;
		}
		if (!handled) {
			handled = ThemeUtils.handleMenuItem(this, item);
		}
		return handled || super.onOptionsItemSelected(item);
	}

    /**
     * Saves the first visible list line and its top pixel, plus the playlist state,
     * so the list can be restored later.
     */
    private void saveListPosition() {
        ListView lv = getListView();
        int index = lv.getFirstVisiblePosition();
        View v = lv.getChildAt(0);
        // Top of the first child in pixels, 0 when no row is laid out; with setSelectionFromTop
        // this restores a partly scrolled row.
        int top = (v == null) ? 0 : v.getTop();
        
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putInt("listIndex", index);
                ed.putInt("listTop", top);
                // playerState and currentTrack are written only while a playlist exists.
                if (playlist != null) {
                	ed.putString("playerState", playlist.getState().name());
                	ed.putInt("currentTrack", playlist.getCurrentIndex());
                }
                ed.commit();
            }
        }
    }

    final boolean isPlayingThisPlaylist() {
		boolean sameList = false;
		// False with no service or playlist; otherwise the playlist's isSamePlaylist against the
		// service's list decides.
		if (audioService != null && playlist != null) {
			sameList = playlist.isSamePlaylist(audioService.getPlaylist());
		}
		return sameList;
	}

	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE reports
		// none.
		return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	Intent createShareIntent() {
		String message = "";
		// The service's current track wins whenever it has one, even from another list; the
		// playlist's current item is used only when the service has none.
		if (audioService != null && audioService.hasTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			// The no-track placeholder isn't shared; when the text equals it, only the URI, if the
			// item shares it, goes into the message.
			if (nowPlaying != null && nowPlaying.length() > 0 &&
					!nowPlaying.equals(getString(R.string.no_track))) {
				message = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem ai = audioService.getCurrentItem();
			if (ai != null) {
				// Add the URI if the item wants it shared.
				if (ai.shareWithUri()) {
					if (message.length() != 0) {
						message += " ";
					}
					message += ai.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			// Use the playlist's current track.
			AudioItem item = playlist.getCurrentItem();
			message = buildNowPlayingText(item);
		}
		// Any empty result falls back to listening_to with the app name.
		if (message.length() == 0) {
			message = getString(R.string.listening_to, ThemeUtils.getAppName(this, theme));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, message);
		return intent;
	}

	private void showProgress() {
		/*
		 * If the refresh action isn't there yet, start the spinner once it is.
		 */
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Clears the flag too, so a menu created later doesn't start the spinner.
	 */
	final void hideProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Stops the blinking and shows the current time again.
	 */
	void stopTimeBlink() {
		// Needs both objects; while the time view hasn't been found, the call does nothing, not
		// even stopping the controller.
		if (loadingController != null && currentTimeText != null) {
			loadingController.stopBlinking();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	void startTimeBlink() {
		if (loadingController != null) {
			loadingController.startBlinking();
		}
	}

	/**
	 * Unlike updateSeekBar, reuses a cached bar and looks it up only when null.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	final void updateSeekBar() {
		// Always looked up again, since onStop sets the field to null.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The bar is disabled while the service plays another list or none is connected.
			if (audioService != null && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);

				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());

					if (trackTitleText == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					// A position of -1 shows 0:00; the duration label follows the same rule.
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}

					// Keep the progress updating while playing.
					if (audioService.isPlaying()) {
						// progressUpdater runs one second later; this method posts it only while
						// the service is playing.
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}

				// A new SeekListener is set on each call.
				seekBar.setOnSeekBarChangeListener(new SeekListener(this));

				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	private void setTotalTime(String totalTime) {
		if (totalTimeText == null) {
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(totalTime);
		}
	}

	final void setCurrentTime(String currentTime) {
		if (currentTimeText == null) {
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(currentTime);
		}
	}

	final void setTrackTitle(String trackName) {
		// statusText is updated even when the view is missing, so the text still reaches the saved
		// state.
		statusText = trackName;
		if (trackTitleText == null) {
			trackTitleText = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleText != null) {
			trackTitleText.setText(trackName);
		}
	}

	/**
	 * The user chose to refresh the list. Fire up the playlist expander.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.velreNo.MaherZain2016.Audio95560.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio95560_PlaylistManager.class);
		// A Playlist with only id, load mode, modes and owner is parked in the manager through its
		// static setter; the EXPAND intent itself carries only resource ids and the file name.
		Playlist livePlaylist = new PlaylistExpander(this)
				.setId("Audio95560/playlist_493761_503402_95560")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
		if (livePlaylist != null) {
			Audio95560_PlaylistManager.setPlaylist(livePlaylist);
			intent.putExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.FILES_RES_ID", R.array.Audio95560_track_files);
			intent.putExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio95560_track_titles);
			intent.putExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio95560_track_descriptions);
			intent.putExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.TRACK_TYPES_RES_ID",  R.array.Audio95560_track_types);
			intent.putExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.FILENAME", "Audio95560_playlist.json");
			// The same file name is what loadPlaylist and savePlaylist use.
			intent.putExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			// The result comes back as a playlist manager broadcast.
			startService(intent);
			showProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.velreNo.MaherZain2016.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			// getString falls back to OFF's name and valueOf never returns null, so the fallback
			// below is reached only if getSharedPreferences returned null; a stored name that is
			// no constant makes valueOf throw.
			String name = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
			repeatMode = RepeatMode.valueOf(name);
		}

		/*
		 * If there was nothing in the preferences, get the mode from the playlist (if
		 * it has one) or the service.
		 */
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	final PlayOrder getPlaylistMode() {
		PlayOrder playOrder = null;
		SharedPreferences prefs = getSharedPreferences("com.velreNo.MaherZain2016.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			String name = prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
			// Same rules as getRepeatMode: SEQUENTIAL when nothing is stored, and an unknown
			// stored name throws.
			playOrder = PlayOrder.valueOf(name);
		}

		/*
		 * If there was nothing in the preferences, get the mode from the playlist (if
		 * it has one) or the service.
		 */
		if (playOrder == null) {
			if (playlist != null) {
				playOrder = playlist.getPlayOrder();
			} else if (audioService != null) {
				playOrder = audioService.getPlayOrder();
			} else {
				playOrder = PlayOrder.SEQUENTIAL;
			}
		}
		return playOrder;
	}

	/**
	 * Hands the playlist to the playlist manager to be saved.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.velreNo.MaherZain2016.Audio95560.PlaylistManager.action.SAVE", null, this, Audio95560_PlaylistManager.class);
		intent.putExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.FILENAME", "Audio95560_playlist.json");
		// The playlist goes to the manager through its static setter, not the intent, and is set
		// before the service is started.
		Audio95560_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}

	@Override
    protected void onPause() {
        AnalyticsTracker.onPause(this);

        super.onPause();

        // Save the scroll position here.
		saveListPosition();

		retaining = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == 2) {
			// Dialog 2 is filled only while showingTrackInfo is true and after onCreateDialog has
			// inflated trackInfoView.
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (tv != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							tv.setText(trackInfoTitle);
						} else {
							tv.setText(getString(R.string.track_has_no_title));
						}
					}

					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
					// Each section, heading plus divider line plus text, is hidden when its string
					// is null or empty and shown with the text otherwise; the same rule repeats
					// for album, year, stream data and description.
					if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if (artistText != null) {
							artistText.setVisibility(View.GONE);
						}
					} else {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (artistText != null) {
							artistText.setText(trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					}

					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if (albumText != null) {
							albumText.setVisibility(View.GONE);
						}
					} else {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (albumText != null) {
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					}

					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear == null || trackInfoYear.length() <= 0) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if (yearText != null) {
							yearText.setVisibility(View.GONE);
						}
					} else {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if (yearText != null) {
							yearText.setText(trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					}

					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}
						if (shoutcastText != null) {
							shoutcastText.setVisibility(View.GONE);
						}
					} else {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (shoutcastText != null) {
							shoutcastText.setText(trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					}

					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if (descriptionText != null) {
							descriptionText.setVisibility(View.GONE);
						}
					} else {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (descriptionText != null) {
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);
							// Only the description section restores its scroll position.
							ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (sv != null) {
								// Restore the saved scroll position once the view is laid out.
								sv.post(new Audio95560ScrollRunnable(this, sv));
							}
						}
					}
				}
			}
		} else if (id == 3) {
			/*
			 * Start fetching the track info for the pending item.
			 */
			AudioItem item = pendingItem;
			if (item != null) {
				// Live streams go to MetadataFetchTask, assets to MetadataLoader on an asset file
				// descriptor, and other items to UrlMetadataTask; each task is stored in infoTask
				// so onDestroy can cancel it.
				if (item.getTrackType().isLiveStream()) {
					// Live stream: fetch its metadata.
					String itemUri = item.getUri();
					if (!isNewTrack(itemUri)) {
						// Last stream that failed; show what we have right away.
						updateTrackInfo(item, StreamSource.none());
                    } else {
                        // pendingItem is set again so it is saved if the activity is recreated
                        // while fetching.
                        pendingItem = item;
						Audio95560TrackCallback callback = new Audio95560TrackCallback(this, item);
                        MetadataFetchTask task = new MetadataFetchTask(callback);
						infoTask = task;
						task.execute(itemUri);
                    }
				} else {
					// Local or remote file.
					pendingItem = item;
					Audio95560TrackInfoCallback callback = new Audio95560TrackInfoCallback(this, item);
					if (item.isAsset()) {
						MetadataLoader task = new MetadataLoader(callback);
						infoTask = task;
						String filePath;
						try {
							filePath = item.getUri();
							String subDirectory = playlist != null ? playlist.getFolder() : null;
							// The asset path is prefixed with the playlist folder when there is
							// one; a playlist still loading has none. For example, folder "tracks"
							// and URI "a.mp3" give "tracks/a.mp3".
							if (subDirectory != null && !"".equals(subDirectory)) {
								filePath = subDirectory + "/" + filePath;
							}
							// openFd throws an IOException for a missing asset and for an asset
							// stored compressed.
							task.execute(getAssets().openFd(filePath));
						} catch (IOException e) {
							e.printStackTrace();
							// The asset could not be opened.
							infoTask = null;
							pendingItem = null;	// clear anything back to normal.
							if (handler != null) {
								// On failure the item is shown without metadata through
								// Audio95560ShowTrackRunnable.
								handler.post(new Audio95560ShowTrackRunnable(this, item));
							}
						}
					} else {
						UrlMetadataTask task = new UrlMetadataTask(callback);
						infoTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				if (handler != null) {
					// With no pending item only a toast runnable is posted.
					handler.post(new Audio95560ToastRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		MenuItem playMode = menu.findItem(R.id.shuffle_mode);
		if (playMode != null) {
			SubMenu playSub = playMode.getSubMenu();
			if (playSub != null) {
				// Checks the submenu entry that matches the stored mode each time the menu is
				// prepared.
				MenuItem checkItem = playSub.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL
						? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on);
				if (checkItem != null) {
					checkItem.setChecked(true);
				}
			}
		}

		MenuItem repeatMode = menu.findItem(R.id.repeat_mode);
		if (repeatMode != null) {
			SubMenu repeatSubMenu = repeatMode.getSubMenu();
			if (repeatSubMenu != null) {
				MenuItem checkItem = null;
				RepeatMode mode = getRepeatMode();
				int itemId;
				switch (mode) {
				case OFF:
					itemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					itemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					itemId = R.id.repeat_mode_all;
					break;
				default:
					itemId = R.id.repeat_mode_off;
					break;
				}
				checkItem = repeatSubMenu.findItem(itemId);
				if (checkItem != null) {
					checkItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

    @Override
    protected void onRestart() {
        super.onRestart();
		// Only expandable lists reload: EXPANDED starts a new expansion, SAVED a load with the
		// one-day limit, and any other status does nothing.
		if (playlistExpandable) {
	       	AnalyticsTracker.onRestart();
			PlaylistStatus status = Audio95560_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				// Start expanding again.
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				// Get a file-based playlist if it's no more than a day old.
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		// Kept until onResume, which applies it to the ListView.
		listState = bundle.getParcelable("listState");
	}

	private void loadPlaylist(long maxAge) {
		/*
		 * Ask the playlist manager to load the saved playlist if it is no older than maxAge.
		 */
		Intent intent = new Intent("com.velreNo.MaherZain2016.Audio95560.PlaylistManager.action.LOAD", null, this, Audio95560_PlaylistManager.class);
		intent.putExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.FILENAME", "Audio95560_playlist.json");
		// The age is sent as a long number of milliseconds.
		intent.putExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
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

	/**
     * Just set the retaining flag.
     * 
     * @return whatever the super class returns.
     * @see android.app.Activity#onRetainNonConfigurationInstance()
     */
    @Override
	public Object onRetainNonConfigurationInstance() {
		retaining = true;
	    return super.onRetainNonConfigurationInstance();
	}

	/*
     * Bundle contains:
     * listState: the state of the list view
     * plus the track info dialog state and a few flags.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save the ListView's current state.
		listState = getListView().onSaveInstanceState();
		// The same state is kept in listState.
		outState.putParcelable("listState", listState);

		// Record that there was still a pending item.
		if (pendingItem != null) {
			// Written only while non-null, so after recreation onCreate reads null and
			// savedTrackInfo stays false.
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBad7Html);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll is measured only while dialog 2 is up; otherwise no TrackInfoScrollY is
		// written and onCreate reads 0.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View sv = trackInfoView.findViewById(R.id.scrollview);
				if (sv != null) {
					trackInfoScrollY = sv.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		AnalyticsTracker.onStart(this);

		ThemeUtils.applyActionBarTheme(getSupportActionBar(), theme);

		playerType = PodcastPreferences.getPlayerType(this);
		
		// Bind to the audio service.
	    if (!serviceBound && !bindRequested) {
	        bindRequested = true;
			Intent iBind = new Intent("com.velreNo.MaherZain2016.audio.action.START", null, this, AudioService.class);
			iBind.putExtra("com.velreNo.MaherZain2016.extra.PLAYER_TYPE", 0);
		    bindService(iBind, audioConnection, BIND_AUTO_CREATE);
	    }
	    // Bind to the cache service; CacheServiceConnection sets cacheServiceBound.
	    if (!cacheServiceBound) {
	    	bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
	    }
	    
	    IntentFilter iFilter;
	    
	    /* Receiver for audio state changes  */
		if (audioServiceReceiver == null) {
			iFilter = new IntentFilter("com.velreNo.MaherZain2016.broadcast.STATE_CHANGED");
			iFilter.addAction("com.velreNo.MaherZain2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
	    	iFilter.addAction("com.velreNo.MaherZain2016.broadcast.POSITION_CHANGED");
			iFilter.addAction("com.velreNo.MaherZain2016.broadcast.TRACK_CHANGED");
			iFilter.addAction("com.velreNo.MaherZain2016.broadcast.ERROR");
			// With CATEGORY_DEFAULT in the filter, broadcasts match when they carry no category or
			// only DEFAULT.
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio95560$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, iFilter);
			}
		}

		/* Receiver for ringtone results */
		if (ringtoneReceiver == null) {
			iFilter = new IntentFilter("com.velreNo.MaherZain2016.SetRingtoneService.RINGTONE_SET");
			iFilter.addAction("com.velreNo.MaherZain2016.SetRingtoneService.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio95560$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, iFilter);
			}
		}
		
		/* Receiver for playlist manager notifications */
		if (playlistManagerReceiver == null) {
			iFilter = new IntentFilter("com.velreNo.MaherZain2016.Audio95560.PlaylistManager.broadcast.PLAYLIST_LOADED");
			iFilter.addAction("com.velreNo.MaherZain2016.Audio95560.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			iFilter.addAction("com.velreNo.MaherZain2016.Audio95560.PlaylistManager.broadcast.PLAYLIST_SAVED");
			iFilter.addAction("com.velreNo.MaherZain2016.Audio95560.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			iFilter.addAction("com.velreNo.MaherZain2016.Audio95560.PlaylistManager.broadcast.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio95560$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, iFilter);
			}
		}

		/* Receiver for downloads that are to play once cached */
		if (cacheServiceReceiver == null) {
			iFilter = new IntentFilter("com.velreNo.MaherZain2016.AudioCache.broadcast.DOWNLOADED");
			iFilter.addAction("com.velreNo.MaherZain2016.AudioCache.broadcast.ALREADY_IN_CACHE");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheServiceReceiver = new Audio95560$AudioCacheServiceReceiver(this);
			registerReceiver(cacheServiceReceiver, iFilter);
		}

		// With no connected service the bar is disabled here.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

    	/*
    	 * Save the playlist unless the playlist manager says not to.
    	 */
  		if (playlistExpandable && !Audio95560_PlaylistManager.isSavingOrExpanding(this)) {
      		// Only expandable lists are saved; other lists are rebuilt from resources in onCreate.
      		savePlaylist();
      	}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		// Unbind the service so we don't leak it, also while the bind is still pending.
		if (serviceBound || bindRequested) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
		}

		// Unregister audio service receiver.
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		// Unregister ringtone receiver.
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		
		// Unregister playlist receiver.
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Unregister cache receiver.
		if (cacheServiceReceiver != null) {
			unregisterReceiver(cacheServiceReceiver);
			cacheServiceReceiver = null;
		}

		// Clear the references so the views can get GCed.
		trackTitleText = null;
		seekBar = null;
    	
		// Stops the spinner and clears startProgressWhenReady.
		hideProgress();

        AnalyticsTracker.onStop(this);
	}

    @Override
    protected void onUserLeaveHint() {
    }

}
