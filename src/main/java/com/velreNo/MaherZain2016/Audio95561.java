/*
 * A list screen that plays a bundled or expandable playlist through a bound AudioService and
 * AudioCacheService. It also offers per-track actions such as setting a sound, sharing,
 * downloading and showing track info. A fixed playlist is built straight from resource arrays,
 * while an expandable one is loaded or expanded by Audio95561_PlaylistManager and installed when
 * its broadcast reaches the playlist receiver; in both cases restoreListState puts it into the
 * list. onStart binds both services and registers four receivers, and onStop unbinds and
 * unregisters them, while user actions mostly become intents sent to the service's own action
 * strings and the service's broadcasts come back to update the seek bar, title and buttons.
 * Shuffle and repeat modes are kept in shared preferences, and those saved values win over the
 * playlist's own.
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

public class Audio95561
extends SherlockListActivity
implements View.OnClickListener {

    static boolean playlistPlayOnLoad = true;

    /**
     * A single themer shared by every instance of the activity; onCreate reads its "classic"
     * settings for the action bar.
     */
    private static ActivityThemer themeHelper = new ActivityThemer();

    private Audio95561$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio95561CacheSyncTask backgroundTask;
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog's scroll view. onSaveInstanceState captures it only
     * while showingTrackInfo is set and the dialog view exists, and onCreate reads it back with 0
     * as the default.
     */
    int trackInfoScrollY;
    /**
     * Texts for the track info dialog, filled by setTrackInfo and saved and restored with the
     * instance state. onPrepareDialog hides a section's heading, line and text whenever its value
     * is null or empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose track info is being fetched. It is set before showDialog(3), cleared by
     * showTrackInfo or when an asset fails to open, and saved under "GettingTrackInfo". A non-null
     * value at onCreate makes the playlist load use a maximum age of 0 instead of a day.
     */
    AudioItem trackInfoItem;
    /**
     * The fetch behind the track info dialog; onDestroy cancels it and showTrackInfo drops the
     * reference.
     */
    InfoTask trackInfoTask;
    /**
     * A live stream file equal to this value is not fetched again. isNewHtml rejects it, and
     * onPrepareDialog then shows the item with StreamSource.none(). It is saved under the key
     * "LastBad7Html".
     */
    volatile String lastBad7Html;
    /**
     * True when the resource track lists form an expandable playlist. It chooses between loading
     * through Audio95561_PlaylistManager and building the list directly, and it gates the save in
     * onStop and the reload in onRestart. It survives recreation under "PlaylistIsExpandable".
     */
    private boolean playlistExpandable;
    private int displayRotation = -1;
    /**
     * Asks restoreListState to start a track once the list and the service are both there.
     * restoreListState clears it whether or not a track started, and onCreate starts it false.
     */
    boolean autoPlayPending;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingConfiguration;
    /**
     * List view state from onRestoreInstanceState, held until onResume applies it once and clears
     * it.
     */
    private Parcelable listState;
    /**
     * -1 means not yet resolved; onCreate fills it from ThemeUtils only in that case. It is also
     * used to name the app in share text.
     */
    int themeId = -1;
    /**
     * The refresh action item. It is null before the options menu is built or when the menu
     * dropped the refresh entry, and showRefreshProgress then only records the request.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when the refresh spinner was requested before refreshMenuItem existed.
     * onCreateOptionsMenu replays it, and it is saved as "StartProgressWhenActionReady".
     */
    private boolean showProgress;
    /**
     * Saved across recreation. onPrepareDialog fills dialog 2 only while it is true, and a true
     * value makes onCreate load the playlist with a maximum age of 0.
     */
    boolean showingTrackInfo;
    /**
     * Whether the options menu keeps its refresh item; onCreate sets it for an expandable
     * playlist.
     */
    private boolean needsRefreshAction;
    /**
     * Offset between list rows and playlist indices: a playlist index is listOffset plus the row
     * position, and goto_current_track subtracts it again.
     */
    private int listOffset;
    /**
     * Looked up lazily and dropped in onStop. refreshPlayerUi looks it up again on every call,
     * while the receivers only use it when it is already set.
     */
    SeekBar seekBar;
    /**
     * Looked up on the first setCurrentTime; the receivers stop the blinking only once it exists.
     */
    TextView currentTimeView;
    /**
     * The list this activity shows. It counts as playing only while the service's playlist is the
     * same playlist (see isPlayingPlaylist), and the playlist receiver replaces it when the
     * manager loads or expands one.
     */
    Playlist playlist;
    PlaylistLoadTask playlistLoadTask;
    private TextView totalTimeView;
    /**
     * Cached title view. playTrackAt and onStop null it so the next setTrackTitle looks it up
     * again, and refreshPlayerUi sets the title from the service only while it is null.
     */
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * The last text given to setTrackTitle, kept even when the view is missing. It is saved as
     * "StatusText", and the receivers compare it with the no_track string.
     */
    String statusText;
    /**
     * The bound playback service, or null; onDestroy clears it. Most uses test it first, and prev,
     * next and goto_current_track rely on isPlayingPlaylist() having done so.
     */
    AudioService audioService;
    private Audio95561$AudioServiceReceiver audioServiceReceiver;
    private PlayerType playerType = PlayerType.STREAM;
    boolean cacheBound;
    /**
     * Null while the cache service is not bound. The context menu's cache actions then send
     * intents to AudioCacheService instead of calling it.
     */
    AudioCacheService audioCacheService;
    private Audio95561$SetRingtoneReceiver setRingtoneReceiver;
    private Audio95561$AudioCacheServiceReceiver audioCacheServiceReceiver;
    /** The action bar's share provider, handed a new intent when the track changes. */
    ShareActionProvider shareActionProvider;
    /**
     * One Toast reused by showToast, so a new message changes the text of the toast already made
     * instead of creating another each time.
     */
    private Toast toast = null;

    /**
     * onStart binds only when neither this nor bindRequested is set, playTrackAt binds whenever
     * the service is not connected, and onStop unbinds when either flag is set and then clears
     * both.
     */
    boolean serviceConnected = false;
    private boolean bindRequested = false;

    /**
     * Each flag gates its context menu entry both when the menu is built and again when the choice
     * is handled.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareContextEnabled = true;

    /**
     * When false, onCreateOptionsMenu removes the share item instead of attaching a share
     * provider.
     */
    private boolean shareMenuEnabled = true;

    boolean blinkVisible = false;

    /**
     * Bound to the looper of the thread that creates the activity. The track info steps are posted
     * to it rather than run inside the current call.
     */
    private final Handler handler = new Handler();

    private ServiceConnection audioConnection = new Audio95561PlaybackConnection(this);
    private ServiceConnection cacheConnection = new Audio95561CacheConnection(this);

    /**
     * Drives the blinking of the elapsed time while paused; the receivers start and stop it.
     */
    LoadingController loadingController = new LoadingController(new Audio95561BlinkRunnable(this));

    /**
     * Posted on the seek bar one second after refreshPlayerUi, while the service is playing.
     */
    Runnable progressUpdater = new Audio95561ProgressRunnable(this);

    /**
     * Builds share text for one item. A title gets its non-empty artist, album and year in
     * brackets, comma separated and in that order, then the item's URI when shareWithUri() is
     * true. An item without a title uses its URI alone. The result always goes through the
     * listening_to string, also when it is empty or the item is null.
     */
    private String getNowPlayingText(AudioItem item) {

        String title = "";

        if (item != null) {
            title = item.getTitle();
            if (title != null && title.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                // Example: title "T", artist "A", no album and year "Y" gives "T (A, Y)". Title
                // "T" with only album "B" gives "T (B)". No artist, album or year leaves "T"
                // without brackets.
                if (hasArtist || hasAlbum || hasYear) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasAlbum) {
	                	title += album;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }
                    title += ")";
                }
                // The URI follows the title text after a single space.
                if (item.shareWithUri()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title = title + item.getUri();
                }
            } else {
                String file = item.getUri();
                if (file != null && file.length() > 0) {
                    title = item.getUri();
                } else {
                    title = "";
                }
            }
        }

        title = getString(R.string.listening_to, title);

        return title;
    }

    /**
     * Names the sound kind for messages. Only the three RingtoneManager types are accepted and any
     * other value throws; every caller in this class passes one of the three.
     */
    private String getSoundTypeName(int type) {
        String name;
        switch (type) {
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
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    /**
     * Checks, in order, that external storage is mounted, that a playlist exists, that the index
     * gives an item, that the item is not a live stream and that a ringtone has telephony. Each
     * failed check shows a long toast and stops. Only when all checks pass is SetRingtoneService
     * started with the item, the playlist's folder and the type.
     */
    private void setItemAsSound(int index, final int type) {

        // Check that external storage is available
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            if (playlist != null) {

	            AudioItem item = null;

	            // An index outside the playlist leaves item null, which leads to the
	            // could-not-get-item toast.
	            if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }

                if (item != null) {

                    // Live streams can't be set as a sound
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this,
                                       getString(R.string.unable_to_set_live_stream,
                                                 getSoundTypeName(type)),
                                       Toast.LENGTH_LONG)
                             .show();
                        return;
                    }

                    // Don't attempt to set a ringtone on devices without telephony
                    if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
                        // Start the service that sets the sound
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.velreNo.MaherZain2016.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.velreNo.MaherZain2016.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.velreNo.MaherZain2016.SetRingtoneService.RINGTONE_TYPE", type);
                        this.startService(intent);
                    } else {
                        // Reached only for a ringtone while hasTelephony() is false; notification
                        // and alarm sounds never come here, and a missing TelephonyManager counts
                        // as telephony.
                        Toast.makeText(this,
                                       R.string.unable_to_set_ringtone_on_wifi,
                                       Toast.LENGTH_LONG)
                             .show();
                    }
                }
                else
                {
                    Toast.makeText(this,
                                   R.string.error_could_not_get_selected_item,
                                   Toast.LENGTH_LONG)
                         .show();
                }
            }
            else
            {
                Toast.makeText(this,
                               R.string.error_no_playlist,
                               Toast.LENGTH_LONG)
                     .show();
            }
        }
        else
        {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                              getSoundTypeName(type)),
                    Toast.LENGTH_LONG)
                .show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved "Audio95561_playlist.json" copy, passing
     * the maximum age in milliseconds it should accept. The playlist receiver installs the list on
     * PLAYLIST_LOADED and starts an expansion on PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMilliSecs) {
        Intent intent = new Intent("com.velreNo.MaherZain2016.Audio95561.PlaylistManager.action.LOAD",
	                               null,
	                               this,
	                               Audio95561_PlaylistManager.class);

        intent.putExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.FILENAME", "Audio95561_playlist.json");
        intent.putExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);

        this.startService(intent);
    }

    /**
     * Creates the adapter on the first call and only swaps the playlist in afterwards. It then
     * restores the saved scroll position and resolves a pending autoplay. A null list does
     * nothing.
     */
    void restoreListState(ListView list) {

        if (list != null
           ) {

            ListAdapter adapter = getListAdapter();
            if (adapter == null) {
                // The adapter is built once around the playlist; later calls hand it the new
                // playlist through setPlaylist instead of building a second adapter.
                adapter = new PlaylistAdapter(this,
                		                      playlist,
                		                      R.layout.audio_list_row_audio95561);
                setListAdapter(adapter);
            }
            else
            {
	            // Any existing adapter is cast to PlaylistAdapter; another adapter type would
	            // throw ClassCastException here.
	            PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
	            if (playlistAdapter != null) {
	                playlistAdapter.setPlaylist(playlist);
	            }
            }

            // Restore position in list
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                // Values written by saveListPosition; without them the list goes to row 0 with no
                // offset.
                int index = settings.getInt("listIndex", 0);
                int top =  settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            if (autoPlayPending && playlist != null && audioService != null) {
                boolean isPlaylistSame = playlist.isSamePlaylist(audioService.getPlaylist());
                // Starts track 0 when the service is idle, or when it is busy on a playlist other
                // than this one.
                if (audioService.shouldAutoPlay() || (audioService.isNewPlaylistPending() && !isPlaylistSame)) {
                    playTrackAt(0);
                }
	            // Cleared even when no track started, so a pending autoplay is decided only once.
	            autoPlayPending = false;
            }
        }
    }

    void setTrackInfo(AudioItem item, StreamSource source) {
        // none() is compared by reference, so only that exact instance counts as no source.
        if (source != null && source != StreamSource.none()) {
            String separator = System.getProperty("line.separator");
            // A non-empty song title goes below the item title after a blank line, using the
            // platform line separator twice.
            if (source.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + separator + separator + source.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Five lines: online when getStatus() is non-zero and offline otherwise, then current
            // and unique listeners, peak listeners, maximum listeners and bitrate, each formatted
            // by its string resource.
            trackInfoShoutcast = new StringBuilder()
                    .append(source.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(separator)
                    .append(getString(R.string.metadata_current_listeners,
                            source.getCurrentListeners(), source.getUniqueListeners())).append(separator)
                    .append(getString(R.string.metadata_peak_listeners,
                            source.getPeakListeners())).append(separator)
                    .append(getString(R.string.metadata_max_listeners,
                            source.getMaxListeners())).append(separator)
                    .append(getString(R.string.metadata_bitrate,
                            source.getBitrate())).toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are reset to empty on every call, so onPrepareDialog hides those
        // three sections afterwards.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Marks the fetch as finished by dropping trackInfoTask and trackInfoItem, then posts
     * Audio95561PlayRunnable with the item and the source. The dialog step therefore runs after
     * the current callback returns, not inside it.
     */
    void showTrackInfo(final AudioItem item, final StreamSource source)
    {
        trackInfoTask = null;
        trackInfoItem = null;

        if (this.handler != null) {

            this.handler.post(new Audio95561PlayRunnable(this, item, source));
        }
    }

    /**
     * Anything but SHUFFLE, including SEQUENTIAL, shows the off icon; a missing indicator view
     * leaves nothing to update.
     */
    void updateShuffleIndicator(PlayOrder playMode) {

        ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
	        switch (playMode) {
	            case SEQUENTIAL:
	                shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
	                break;
	            case SHUFFLE:
	                shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
	                break;
	            default:
	                shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
	                break;
	        }
        }
    }

    /**
     * Applies the order to the activity playlist and to the service playlist, updates the
     * indicator, stores the name under "PLAYLIST_MODE" and shows the toast when one is given.
     * Switching to SHUFFLE also reshuffles, while switching to SEQUENTIAL only sets the order
     * flag.
     */
    private void setPlaylistMode(PlayOrder playMode, String toastText) {

        // Save shuffle mode in activity playlist
        if (playlist != null) {
            playlist.setPlayOrder(playMode);
            if (playMode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(playMode);
            if (playMode == PlayOrder.SHUFFLE) {
                // The service playlist is reshuffled only when there is no activity playlist, or
                // when it is not the activity playlist itself. Otherwise only its order
                // flag changes.
                if (playlist == null || !servicePlaylist.hasSamePlayOrder(playlist)) {
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(playMode);

        // Save preference
        SharedPreferences settings = getSharedPreferences("com.velreNo.MaherZain2016.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playMode.name());
                // commit() returns after the value is stored, and getPlaylistMode() reads it back
                // from this same preferences file.
                editor.commit();
            }
        }

        // A null or empty toastText, as the options menu passes, shows nothing.
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Maps each repeat mode to its icon; any other value shows the off icon.
     */
    void updateRepeatIndicator(RepeatMode repeatMode) {

        ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
	        switch (repeatMode) {
	            case OFF:
	                repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
	                break;
	            case ONE_TRACK:
	                repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
	                break;
	            case ALL_TRACKS:
	                repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
	                break;
	            default:
	                repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
	                break;
	        }
        }
    }

    /**
     * Sets the mode on the service and on the activity playlist, updates the indicator, stores the
     * name under "REPEAT_MODE" and shows any given toast. The service gets the mode even when it
     * is playing some other playlist.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastText) {

        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        // Save repeat mode in activity playlist
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        updateRepeatIndicator(repeatMode);

        // Save preference
        SharedPreferences settings = getSharedPreferences("com.velreNo.MaherZain2016.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Shows Pause only when isPlaying is true and the service plays this activity's playlist; in
     * every other case Play shows. When both buttons exist, exactly one of them is visible. Each
     * button is looked up only while its field is still null.
     */
    void updatePlayPauseButtons(boolean isPlaying) {

        boolean isPlayingPlaylist = isPlaying && this.isPlayingPlaylist();

        if (playButton == null) {
	        playButton = (ImageButton)findViewById(R.id.play);
        }

        if (playButton != null) {
            if (isPlayingPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
	    }

	    if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
        }

	    if (pauseButton != null) {
		    if (isPlayingPlaylist) {
			    pauseButton.setVisibility(View.VISIBLE);
		    } else {
			    pauseButton.setVisibility(View.GONE);
		    }
	    }
    }

    /**
     * True only when the cache service is bound, the name is non-empty and a file exists at the
     * path the cache service gives for it. While the cache is unbound, every item reads as not
     * cached.
     */
    boolean isCached(String file) {
        return audioCacheService != null
               && file != null
               && file.length() > 0
               && new File(audioCacheService.getFilePath(file)).exists();
    }

    /**
     * Null gives false. A value equal to lastBad7Html also gives false, and with null lastBad7Html
     * every non-null value is new.
     */
    boolean isNewHtml(String html) {
        boolean isNewHtml = html != null;
        if (isNewHtml) {
            isNewHtml = !(html.equals(lastBad7Html));
        }
        return isNewHtml;
    }

    /**
     * Selects the track in the activity playlist, then gives that playlist to the service, resets
     * it, turns its autoplay off and starts its play action with TRACK_INDEX. The item is read
     * through the list adapter, so an adapter must exist. A null item or a missing service stops
     * right after the index change.
     */
    void playTrackAt(int index) {

        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        // The same index is used for the adapter and for the playlist, so both must list the
        // tracks in the same order.
        AudioItem item = (AudioItem)getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.reset();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.velreNo.MaherZain2016.extra.TRACK_INDEX", index);

            // If the service is not bound yet, the player UI is refreshed once it connects
            startService(intent);
            // Dropped so that the next setTrackTitle, or refreshPlayerUi, writes the new title
            // into a freshly looked-up view.
            trackTitleView = null;
            if (!serviceConnected) {
                bindRequested = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            } else {
                refreshPlayerUi();
            }
        }
    }

    // Hands the new playlist to the audio service, keeping the current track
    // and playback state when the service plays the same playlist.
    void applyPlaylistToService(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist audioPlaylist = audioService.getPlaylist();
            // When the service has no playlist yet, the new one is handed over without a copied
            // index or state.
            if (audioPlaylist != null) {
                Playlist.prepareUpdate();
                // Both receiver callers have already stored newPlaylist in the playlist field, so
                // this asks whether the service already holds that very object; if so, only the
                // playback state is copied.
                if (!audioPlaylist.isSameInstance(playlist)) {
                    // A different playlist in the service is left alone: nothing is handed over
                    // and the service keeps its own list.
                    if (!audioPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int currentIndex = audioPlaylist.getCurrentIndex();
                    // The service's index is kept while its item is the track the service reports
                    // as current. Otherwise the new list is searched for that track, first as an
                    // item and then by URI. Example: index -1 with the current track at position 6
                    // of the new list gives 6, and a track found neither way gives -1.
                    if (currentIndex == -1 || !AudioItem.isSameItem(audioPlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            currentIndex = newPlaylist.indexOf(item);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new playlist's own current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // The service's playback state is copied so the new list reflects the state the
                // service is in.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.reset();
        }
    }

    /**
     * Ignores null or empty text; otherwise the single shared toast shows it.
     */
    private void showToast(String toastText) {
        if (toastText != null && toastText.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(toastText);
                toast.show();
            }
        }
    }

    /**
     * Both time setters look their view up once and then reuse it; without the view the text is
     * dropped.
     */
    private void setTotalTime(String text) {
        if (totalTimeView == null) {
	    	totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
	    	totalTimeView.setText(text);
        }
    }

    final void setCurrentTime(String text) {
        if (currentTimeView == null) {
	    	currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
	    	currentTimeView.setText(text);
        }
    }

    /**
     * Requests a fresh expansion. It builds the playlist description, publishes it as the
     * manager's current playlist, starts the EXPAND action with the track resource arrays, the
     * save file and SAVE_AFTER_EXPANDING, and shows the refresh spinner. The expanded list comes
     * back through PLAYLIST_EXPANDED, and an ERROR_EXPANDING status hides the spinner again.
     */
    final void expandPlaylist() {

        Intent intent = new Intent("com.velreNo.MaherZain2016.Audio95561.PlaylistManager.action.EXPAND",
                                   null,
                                   getApplicationContext(),
                                   Audio95561_PlaylistManager.class);

	    // This local value shadows the playlist field, which stays unchanged until the receiver
	    // installs the expanded list.
	    Playlist playlist =
                new PlaylistExpander(this)
                    .setId("Audio95561/playlist_493761_503402_95561")
                    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                    .setPlayOrder(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwner(getClass().getName())
                    .build();

        // If the builder gives no playlist, a toast reports it and the list is redrawn from the
        // current playlist field.
        if (playlist != null) {
            Audio95561_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.FILES_RES_ID",        R.array.Audio95561_track_files);
            intent.putExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.TITLES_RES_ID",       R.array.Audio95561_track_titles);
            intent.putExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio95561_track_descriptions);
            intent.putExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.TRACK_TYPES_RES_ID",  R.array.Audio95561_track_types);
            intent.putExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.FILENAME", "Audio95561_playlist.json");
            intent.putExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            this.startService(intent);

            showRefreshProgress();
        }
        else
        {
            Toast.makeText(this,
                           R.string.unable_to_expand_playlist,
                           Toast.LENGTH_LONG)
                 .show();

            restoreListState(getListView());
        }
	}

	/**
	 * statusText is updated even when the view cannot be found, so the saved instance state and
	 * the receivers still see the latest title.
	 */
	final void setTrackTitle(String title) {
		this.statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Reads the saved repeat mode, with OFF when none is stored. The playlist, the service and OFF
     * are consulted only if no preferences object comes back. A stored name that is not a
     * RepeatMode constant makes valueOf throw.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;

        // Restore repeat mode from saved value
        SharedPreferences settings = getSharedPreferences("com.velreNo.MaherZain2016.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            String mode = settings.getString("REPEAT_MODE", RepeatMode.OFF.name());
            repeatMode = RepeatMode.valueOf(mode);
        }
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

    /**
     * Same pattern for the play order, with SEQUENTIAL as the stored default; the stored value
     * wins over the order held by the playlist or by the service.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder playMode = null;

        // Restore shuffle mode from saved value
        SharedPreferences settings = getSharedPreferences("com.velreNo.MaherZain2016.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            String mode = settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
            playMode = PlayOrder.valueOf(mode);
        }
        if (playMode == null) {
            if (playlist != null) {
                playMode = playlist.getPlayOrder();
            } else if (audioService != null) {
                playMode = audioService.getPlayOrder();
            } else {
                playMode = PlayOrder.SEQUENTIAL;
            }
        }
        return playMode;
    }

    /**
     * Stores the first visible row and the pixel offset of its top, plus the playlist's state name
     * and current index when a playlist exists. Example: with row 12 first visible and 30 pixels
     * of it scrolled above the top, listIndex is 12 and listTop is -30, which restoreListState
     * passes to setSelectionFromTop.
     */
    private void saveListPosition() {
        // save index and top position
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // With no rows on screen the offset is 0.
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only with a service, a playlist, and a service playlist that isSamePlaylist accepts;
     * this gates most player view updates and service commands.
     */
    final boolean isPlayingPlaylist() {

        return audioService != null &&
               playlist != null &&
               playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * False only when the phone type is PHONE_TYPE_NONE; a missing TelephonyManager counts as
     * telephony.
     */
    private boolean hasTelephony() {

        TelephonyManager telMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

        return telMgr == null || telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds the ACTION_SEND text. While the service has a track, its now-playing text is used
     * unless it is empty or the no_track string, followed by the current item's URI when
     * shareWithUri() is true. Without a service track, the activity playlist's current item goes
     * through getNowPlayingText. Empty text falls back to the listening_to string with the app
     * name.
     */
    Intent createShareIntent()    {

        String nowPlaying = "";
        if (audioService != null && audioService.hasTrack()) {
            String nowPlayingText = audioService.getNowPlayingText();
            if (nowPlayingText != null
                    && nowPlayingText.length() > 0
                    && !nowPlayingText.equals(getString(R.string.no_track))) {
                nowPlaying = getString(R.string.listening_to, nowPlayingText);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.shareWithUri()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += item.getUri();
                }
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            nowPlaying = getNowPlayingText(playlist.getCurrentItem());
        }

        String text = nowPlaying;
        if (text.length() == 0) {
            text = getString(R.string.listening_to, ThemeUtils.getAppName(this, themeId));
        }

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);

        return sendIntent;
    }

    /**
     * Puts the progress view into the refresh item when the menu exists and clears the pending
     * flag.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
	        refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            showProgress = false;
        } else {
            // Not ready, try again next time...
            showProgress = true;
        }
    }

    /**
     * Removes the spinner if the item exists and always clears the pending request, so a later
     * menu build does not show it again.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
	        refreshMenuItem.setActionView(null);
        }
        showProgress = false;
    }

    /**
     * Rebuilds the player controls from the service, looking the seek bar up again on every call.
     * While the service plays this playlist, the bar is enabled, its maximum is the track
     * duration, and the position and total time come from the service, with -1 shown as 0:00.
     * Otherwise the seek bar is only disabled.
     */
    final void refreshPlayerUi() {

        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
	        if (audioService != null && isPlayingPlaylist()) {

	            seekBar.setEnabled(true);

	            if (audioService.hasTrack()) {
	                seekBar.setMax(audioService.getDuration());
	                // The title is set only when no title view is cached yet, that is after
	                // playTrackAt or onStop dropped it.
	                if (trackTitleView == null) {
	                    setTrackTitle(audioService.getNowPlayingText());
	                }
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
	                // The progress updater is scheduled only while playing, one second out.
	                if (audioService.isPlaying()) {
	                    seekBar.postDelayed(progressUpdater, 1000);
	                }
	            } else {
                    // With no track the bar stays enabled at 0 and keeps its previous maximum.
                    seekBar.setProgress(0);
	            }

	            // A new listener replaces the previous one on each call.
	            seekBar.setOnSeekBarChangeListener(new Audio95561SeekBarListener(this));

	            updatePlayPauseButtons(audioService.isPlaying());
	        } else {
	            seekBar.setEnabled(false);
	        }
        }
    }

    /**
     * Publishes the activity playlist as the manager's current one before the SAVE action is
     * started, so the request goes out after the list to save is set.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.velreNo.MaherZain2016.Audio95561.PlaylistManager.action.SAVE",
	                               null,
	                               this,
	                               Audio95561_PlaylistManager.class);
        intent.putExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.FILENAME", "Audio95561_playlist.json");
        Audio95561_PlaylistManager.setCurrentPlaylist(playlist);

        this.startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        // The tracker is told before the default back handling runs.
        AnalyticsTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the player controls. Play, pause and stop act only with a bound service. Prev and
     * next go to the service only while it plays this playlist; otherwise they just move the
     * activity playlist's current track and redraw the list, without sound.
     */
    @Override
    public void onClick(View view) {

        if (view != null) {

	        switch (view.getId()) {
	            case R.id.play:
	                if (audioService != null) {
	                    // The play button hands the activity playlist to the service every time,
	                    // then plays its current index, or 0 when there is no playlist.
	                    audioService.setPlaylist(playlist);
	                    audioService.reset();
	                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	                    intent.putExtra("com.velreNo.MaherZain2016.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
	                    intent.putExtra("com.velreNo.MaherZain2016.extra.PLAYER_TYPE", 0);
	                    startService(intent);
	                }
	                break;
	            case R.id.pause:
	                if (audioService != null) {
	                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
	                    startService(intent);
	                }
	                break;
	            case R.id.stop:
	                if (audioService != null) {
	                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	                    startService(intent);
	                }
	                break;
	            case R.id.prev:
	                if (isPlayingPlaylist()) {
	                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
	                    startService(intent);
	                } else {
	                    if (playlist != null) {
	                        playlist.previous();
	                        // Refresh list to show selected track
	                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
	                        if (adapter != null) {
	                            adapter.notifyDataSetChanged();
	                        }
	                    }
	                    else
	                    {
		                    Toast.makeText(this,
		                                   R.string.error_no_playlist,
		                                   Toast.LENGTH_LONG)
		                         .show();
	                    }
	                }
	                break;
	            case R.id.next:
	                if (isPlayingPlaylist()) {
	                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
	                    startService(intent);
	                } else {
	                    if (playlist != null) {
	                        playlist.next(AdvanceType.MANUAL);
	                        // Refresh list to show selected track
	                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
	                        if (adapter != null) {
	                            adapter.notifyDataSetChanged();
	                        }
	                    }
	                    else
	                    {
		                    Toast.makeText(this,
		                                   R.string.error_no_playlist,
		                                   Toast.LENGTH_LONG)
		                         .show();
	                    }
	                }
	                break;
	            case R.id.indicator_shuffle_box:
	                // Any order other than SEQUENTIAL switches back to SEQUENTIAL.
	                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
	                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
	                } else {
	                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
	                }
	                break;
	            case R.id.indicator_repeat_box:
	                RepeatMode repeatMode = getRepeatMode();
	                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
	                switch (repeatMode) {
	                    case OFF:
	                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
	                        break;
	                    case ONE_TRACK:
	                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
	                        break;
	                    case ALL_TRACKS:
	                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
	                        break;
	                }
	                break;
	        }
        }
    }

    /**
     * Handles context menu choices: the group id names the action and the item id carries the row
     * position, which listOffset turns into a playlist index. Every listed group returns true,
     * even when its checks stop it from acting; other groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {

        boolean result;
        int position = item.getItemId();
        if (position != -1) {
	        position = listOffset + position;
	        switch (item.getGroupId()) {
	            case 1: // Ringtone
	                if (ringtoneEnabled) {
	                    setItemAsSound(position, RingtoneManager.TYPE_RINGTONE);
	                }
	                break;
	            case 2: // Notification sound
	                if (notificationEnabled) {
	                    setItemAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
	                }
	                break;
	            case 3: // Alarm sound
	                if (alarmEnabled) {
	                    setItemAsSound(position, RingtoneManager.TYPE_ALARM);
	                }
	                break;
	            case 4: // Share...
	                if (shareContextEnabled) {
	                    // Share builds its intent from getNowPlayingText for the chosen track,
	                    // regardless of what is playing.
	                    Intent intent = null;
	                    if (playlist != null) {
	                        AudioItem audioItem = playlist.getItem(position);
	                        if (audioItem != null) {
	                            String text = getNowPlayingText(audioItem);
	                            if (text.length() == 0) {
	                                text = getString(R.string.listening_to, ThemeUtils.getAppName(this, themeId));
	                            }
	                            intent = new Intent(Intent.ACTION_SEND);
	                            intent.setType("text/plain");
	                            intent.putExtra(Intent.EXTRA_TEXT, text);
	                        }
	                        else
	                        {
			                    Toast.makeText(this,
			                                   R.string.error_could_not_get_selected_item,
			                                   Toast.LENGTH_LONG)
			                         .show();
	                        }
	                    }
	                    else
	                    {
		                    Toast.makeText(this,
		                                   R.string.error_no_playlist,
		                                   Toast.LENGTH_LONG)
		                         .show();
	                    }

	                    if (intent != null) {
	                        startActivity(intent);
	                    }
	                }
	                break;
	            case 6: // Get track info
	                if (playlist != null) {
	                    AudioItem audioItem = playlist.getItem(position);
	                    if (audioItem != null) {
	                        audioItem.getTrackType().isLiveStream();
				            trackInfoItem = audioItem;
				            // Opens the progress dialog; onPrepareDialog for id 3 starts the fetch
				            // for trackInfoItem.
				            showDialog(3);
	                    }
	                }
	                break;
	            case 11: // Download and play
	                if (playlist != null) {
	                    AudioItem audioItem = playlist.getItem(position);
	                    // Download and play, only for a downloadable item that is not a live
	                    // stream. Without a bound cache service, the DOWNLOAD intent carries
	                    // AUTOPLAY true, which Audio95561$AudioCacheServiceReceiver acts on when
	                    // the download broadcast arrives.
	                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
				            if (audioCacheService != null) {
				                audioCacheService.startDownload(audioItem.getUri(), false, true);
				            } else {
				                Intent intent = new Intent("com.velreNo.MaherZain2016.AudioCache.action.DOWNLOAD",
					                	                   null,
					        	                           getApplicationContext(),
					        	                           AudioCacheService.class);

				                intent.putExtra("com.velreNo.MaherZain2016.extra.FROM_URI", audioItem.getUri());
				                intent.putExtra("com.velreNo.MaherZain2016.extra.AUTOPLAY", true);
				                startService(intent);
				            }
	                    }
	                }
	                break;
	            case 12: // Download
	                if (playlist != null) {
	                    AudioItem audioItem = playlist.getItem(position);
	                    // Same checks as download and play, but with autoplay off in both the
	                    // direct call and the intent.
	                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
				            if (audioCacheService != null) {
				                audioCacheService.startDownload(audioItem.getUri(), false, false);
				            } else {
				                Intent intent = new Intent("com.velreNo.MaherZain2016.AudioCache.action.DOWNLOAD",
				                                    	   null,
				                                    	   getApplicationContext(),
				                                    	   AudioCacheService.class);

				                intent.putExtra("com.velreNo.MaherZain2016.extra.FROM_URI", audioItem.getUri());
				                intent.putExtra("com.velreNo.MaherZain2016.extra.AUTOPLAY", false);
				                startService(intent);
				            }
	                    }
	                }
                    break;
	            case 13: // Cancel download
	                // Cancelling needs the bound cache service; without it this choice does
	                // nothing.
	                if (playlist != null && audioCacheService != null) {
	                    AudioItem audioItem = playlist.getItem(position);
	                    if (audioItem != null) {
	                        audioCacheService.cancelDownload(audioItem.getUri());
	                    }
	                }
	                break;
	            case 14: // Play
	                // Play and resume both start the chosen track through playTrackAt.
	                playTrackAt(position);
	                break;
	            case 15:
	                playTrackAt(position);
	                break;
	            case 16: // Pause
	                // Pause and stop act only on the row that is the current track of the playlist
	                // the service is playing.
	                if (audioService != null && playlist != null
	                    && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
	                    audioService.reset();
	                    audioService.setAutoPlay(false);
	                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
	                    startService(intent);
	                }
	                break;
	            case 17: // Stop
	                if (audioService != null && playlist != null
	                    && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
	                    audioService.reset();
	                    audioService.setAutoPlay(false);
	                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	                    startService(intent);
	                }
	                break;
	            case 18:
	                // Rewind: for the current track of the playing playlist it seeks to 0 and,
	                // with a bound cache, sets the track's cache priority to 0. For any other row
	                // it only sets that priority, and only when the cache service is bound. The
	                // list redraws when either case ran.
	                if (audioService != null && playlist != null) {
	                    boolean handled = false;
	                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
	                        audioService.reset();
	                        audioService.setAutoPlay(false);
	                        audioService.seekTo(0);
	                        if (audioCacheService != null) {
	                            audioCacheService.setPriority(playlist.getItemUri(position), 0);
	                        }
	                        handled = true;
	                    } else if (audioCacheService != null) {
                            audioCacheService.setPriority(playlist.getItemUri(position), 0);
	                        handled = true;
	                    }
	                    if (handled) {
	                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
		                    if (adapter != null) {
		                        adapter.notifyDataSetChanged();
		                    }
	                    }
	                }
	                break;
	            case 19: // Delete from cache
	                if (playlist != null) {
	                    AudioItem audioItem = playlist.getItem(position);
	                    if (audioItem != null) {
	                        // Deletes through the bound cache service, or with a DELETE intent to
	                        // AudioCacheService when it is not bound.
	                        if (audioCacheService != null) {
	                            audioCacheService.deleteCached(audioItem.getUri());
	                        } else {
	                            Intent intent = new Intent("com.velreNo.MaherZain2016.AudioCache.action.DELETE",
            					                           null,
            					                           getApplicationContext(),
            					                           AudioCacheService.class);

	                            intent.putExtra("com.velreNo.MaherZain2016.extra.FROM_URI", audioItem.getUri());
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
     * Builds the screen, restores the saved fields and starts the playlist, either directly from
     * resources for a fixed list or through the playlist manager for an expandable one.
     */
    @Override
    public void onCreate(Bundle savedState) {

        super.onCreate(savedState);

        // Setup view
        setContentView(R.layout.audio_list);

        // The music controls come from a stub; if inflation gives nothing the stub is hidden, and
        // the later lookups of the controls find nothing and are skipped.
        ViewStub musicControlStub = (ViewStub)findViewById(R.id.music_controls);
        if (musicControlStub != null) {
            musicControlStub.setLayoutResource(R.layout.music_controls);
            musicControlStub.setInflatedId(View.NO_ID);
            View controls = musicControlStub.inflate();
            if (controls == null) {
                musicControlStub.setVisibility(View.GONE);
            } else {
                TextView nowPlayingTextView = (TextView)controls.findViewById(R.id.track_title);
                if (nowPlayingTextView != null) {
                    try {
                        nowPlayingTextView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Ignore.
                    }
                }
            }
        }

        // Each control gets this activity as its click listener only if it is present in the
        // layout.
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

        ImageButton btnPrev = (ImageButton)findViewById(R.id.prev);
        if (btnPrev != null) {
    	    btnPrev.setOnClickListener(this);
        }

        ImageButton btnNext = (ImageButton)findViewById(R.id.next);
        if (btnNext != null) {
    	    btnNext.setOnClickListener(this);
        }

        View btnShuffle = findViewById(R.id.indicator_shuffle_box);
        if (btnShuffle != null) {
    	    btnShuffle.setOnClickListener(this);
        }

        View btnRepeat = findViewById(R.id.indicator_repeat_box);
        if (btnRepeat != null) {
    	    btnRepeat.setOnClickListener(this);
        }

        // Apply theme to action bar
        if (themeId == -1) {
            themeId = ThemeUtils.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ThemeUtils.applyActionBar(actionBar, false, themeHelper.getSettings(this, "classic"));
            ThemeUtils.applyTheme(this, actionBar, themeId);
        }

        ListView list = getListView();
        registerForContextMenu(list);

        // Load background image
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage,
            	             getResources(),
            	             R.drawable.audio95561_background_image);
        }
        View view = findViewById(R.id.background_frosting);
        if (view != null) {
            // Semi-transparent gray over the background image: alpha 0x7F is about half opacity.
            view.setBackgroundColor(0x7F333333);
        }

        // These keys must match those written in onSaveInstanceState.
        if (savedState != null) {
            showingTrackInfo = savedState.getBoolean("ShowingTrackInfo");
            lastBad7Html = savedState.getString("LastBad7Html");
            trackInfoItem = savedState.getParcelable("GettingTrackInfo");
            trackInfoTitle = savedState.getString("TrackInfoTitle");
            trackInfoAlbum = savedState.getString("TrackInfoAlbum");
            trackInfoArtist = savedState.getString("TrackInfoArtist");
            trackInfoYear = savedState.getString("TrackInfoYear");
            trackInfoShoutcast = savedState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedState.getString("TrackInfoDescription");
            trackInfoScrollY = savedState.getInt("TrackInfoScrollY", 0);
	        statusText = savedState.getString("StatusText");
            if (statusText != null) {
            	setTrackTitle(statusText);
            }

            // Restore progress wheel animation
            showProgress = savedState.getBoolean("StartProgressWhenActionReady");
            needsRefreshAction = savedState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedState.getBoolean("PlaylistIsExpandable");
        }

        // Any autoplay request from an earlier instance is dropped.
        autoPlayPending = false;

        // Initialize tracks
        if (!Audio95561_PlaylistManager.isLoadingOrExpanding(this))
        {
            // First check if current playlist is expandable.
            playlistExpandable =
	                Playlist.isExpandable(this,
	                		              R.array.Audio95561_track_types,
	                		              R.array.Audio95561_track_files);
            if (playlistExpandable) {
	        	// Initialize playlist from last saved state
                needsRefreshAction = true;
                // Maximum age 0 when track info was shown or being fetched, otherwise one day.
                loadPlaylist(showingTrackInfo || (trackInfoItem != null)
	                         ? 0L
	                         : DateUtils.DAY_IN_MILLIS);
            } else {
	    	    // Initialize playlist
	    	    playlist = new PlaylistExpander(this)
	    	                     .setId("Audio95561/playlist_493761_503402_95561")
	    	                     .fromResources(this,
	    	                    		        R.array.Audio95561_track_files,
                                                R.array.Audio95561_track_titles,
                                                R.array.Audio95561_track_descriptions,
	    	                    		        R.array.Audio95561_track_types)
                                 .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                                 .setPlayOrder(getPlaylistMode())
                                 .setRepeatMode(getRepeatMode())
	    		                 .setOwner(getClass().getName())
                                 .build();
                // A fixed list is shown at once; an expandable one appears only when the manager's
                // broadcast arrives.
                restoreListState(list);
            }
        }
        else
        {
	        // While the manager is busy, the playlist is left to its broadcast. On a fresh start,
	        // expandability is worked out so the refresh item can be offered; a recreated activity
	        // keeps its restored flags.
	        if (savedState == null) {
		        playlistExpandable =
		            Playlist.isExpandable(this,
			                              R.array.Audio95561_track_types,
			                              R.array.Audio95561_track_files);
	          	needsRefreshAction = playlistExpandable;
	        }
            // An expansion already running shows the spinner, deferred until the menu exists.
            if (Audio95561_PlaylistManager.isExpanding(this)) {
	        	showRefreshProgress();
	        }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AnalyticsTracker.attach(this, (LinearLayout)findViewById(R.id.contentLayout));

        AppTracker.init(this);

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Item ids hold info.position, not the playlist index; onContextItemSelected adds listOffset
     * back. The track-info entry appears only for a non-null item. The ringtone entry appears only
     * when hasTelephony() is true.
     */
    @Override
    public void onCreateContextMenu (ContextMenu menu,
                                     View v,
                                     ContextMenu.ContextMenuInfo menuInfo)
	{
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // Row position plus listOffset gives the playlist index, while the menu items still carry
        // the row position.
        int trackIndex = info.position + listOffset;
        if (playlist != null) {
            // An invalid index or a missing playlist adds no entries at all.
            if (playlist.isValidIndex(trackIndex)) {
                AudioItem item = playlist.getItem(trackIndex);
                if (item != null) {
                    menu.setHeaderTitle(item.getTitle());

                    menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneEnabled && hasTelephony()) {
                    menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationEnabled) {
                    menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled) {
                    menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareContextEnabled) {
                    menu.add(4, info.position, 0, R.string.audio_context_menu_share);
                }
                // The playback entries are offered for every valid row; their handlers check
                // whether the row is the current track.
                menu.add(14, info.position, 0, R.string.audio_context_menu_play);
                menu.add(15, info.position, 0, R.string.audio_context_menu_resume);
                menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                // The cache entries only for what their handlers download: no live stream.
                if (item != null && item.isDownloadable() && !item.getTrackType().isLiveStream()) {
                    menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
                    menu.add(12, info.position, 0, R.string.audio_context_menu_download);
                    menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
                    menu.add(19, info.position, 0, R.string.audio_context_menu_delete_from_cache);
                }
            }
        }
	}

    /**
     * Ids 0, 2 and 3 are the about, track info and getting-info dialogs. Each is built once and
     * reused by showDialog, while onPrepareDialog refreshes its contents every time it is shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog = null;

        switch (id) {
            case 0: // About
                dialog = AboutDialogs.createAboutDialog(this);
                break;
            case 2: // Track info
	            // The track info view is kept in a field so onPrepareDialog and
	            // onSaveInstanceState can reach its texts and its scroll view.
	            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog =
                    new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new Audio95561ClickListener(this))
                        .setOnCancelListener(new Audio95561CancelListener(this))
                        .create();
                break;
            case 3: // Getting track info
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
	            progressDialog.setMessage(getString(R.string.getting_track_info));
	            progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog goes to Audio95561CancelTaskListener.
                progressDialog.setOnCancelListener(new Audio95561CancelTaskListener(this));
                break;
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

        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
	            ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
	            if (actionProvider != null) {
	                // Share targets are ranked by a history file named "share_history.xml".
	                actionProvider.setShareHistoryFileName("share_history.xml");
	                Intent sendIntent = createShareIntent();
	                actionProvider.setShareIntent(sendIntent);
	    	    }
	            shareActionProvider = actionProvider;
	        }
	    } else {
	        menu.removeItem(R.id.share);
	    }

        // Add items from default menu
        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item exists only when needsRefreshAction is set; a spinner requested earlier
        // is shown now.
        if (needsRefreshAction) {
	        refreshMenuItem = menu.findItem(R.id.refresh);
	        if (showProgress) {
	            showRefreshProgress();
	        }
        } else {
            refreshMenuItem = null;
	        menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any track info fetch and drops the service, item and background image references.
     */
    @Override
    protected void onDestroy() {

        AnalyticsTracker.onDestroy(this);

        super.onDestroy();

        if (trackInfoTask != null) {
	        trackInfoTask.cancel(true);
	        trackInfoTask = null;
        }

        trackInfoItem = null;

        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * A row click plays its track; a negative index is ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        int index = listOffset + position;
        if (index >= 0) {
            playTrackAt(index);
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;
        switch (item.getItemId()) {
            case R.id.stop:
				if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                result = true;
                break;
            case R.id.refresh:
                saveListPosition();

                expandPlaylist();
                result = true;
                break;
            case R.id.goto_current_track:
                // Selects the row of the track that the service plays from this list.
                if (isPlayingPlaylist() && audioService.getState() != PlaybackState.Stopped) {
                    getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                } else {
                    Toast.makeText(this,
                                   R.string.no_current_track,
                                   Toast.LENGTH_LONG)
                         .show();
                }
                result = true;
                break;
            case R.id.share:
                Intent sendIntent = createShareIntent();
                this.startActivity(sendIntent);
                result = true;
                break;
            // The shuffle items leave result false, so after the mode changes the item still
            // reaches ThemeUtils and the superclass.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // The repeat items act only with a playlist; without one they fall through like
                // any unhandled item.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
        }

        // The first handler that returns true ends the chain.
        return result || ThemeUtils.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * The list position is saved on every pause so restoreListState can return to it.
     */
    @Override
    protected void onPause() {

        AnalyticsTracker.onPause(this);

        super.onPause();

        saveListPosition();

        retainingConfiguration = false;
    }

    /**
     * Fills dialog 2 with the track info texts and, for dialog 3, starts the fetch that will feed
     * it.
     */
    @Override
    protected void onPrepareDialog (int id,
                                    Dialog dialog)
	{
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case 2:
                // Nothing is filled unless track info is being shown and the view was inflated.
                if (showingTrackInfo
                    && trackInfoView != null
                   ) {

        	        TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
        	        if (titleText != null) {
	                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
	            	        titleText.setText(trackInfoTitle);
	                    } else {
	            	        titleText.setText(getString(R.string.track_has_no_title));
	                    }
	                }
        			View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        			View artistLine = trackInfoView.findViewById(R.id.artist_line);
        	        TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    // Each section follows one rule: a non-empty value shows its heading, line and
                    // text, and otherwise all three are hidden.
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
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
                    } else {
        		        if (artistHeading != null) {
        		            artistHeading.setVisibility(View.GONE);
        		        }
        		        if (artistLine != null) {
        		            artistLine.setVisibility(View.GONE);
        		        }
        		        if (artistText != null) {
        		            artistText.setVisibility(View.GONE);
        		        }
                    }
        			View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        			View albumLine = trackInfoView.findViewById(R.id.album_line);
        	        TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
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
                    } else {
        		        if (albumHeading != null) {
        		            albumHeading.setVisibility(View.GONE);
        		        }
        		        if (albumLine != null) {
        		            albumLine.setVisibility(View.GONE);
        		        }
        		        if (albumText != null) {
        		            albumText.setVisibility(View.GONE);
        		        }
                    }
        			View yearHeading = trackInfoView.findViewById(R.id.year_heading);
        			View yearLine = trackInfoView.findViewById(R.id.year_line);
        	        TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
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
                    } else {
        		        if (yearHeading != null) {
        		            yearHeading.setVisibility(View.GONE);
        		        }
        		        if (yearLine != null) {
        		            yearLine.setVisibility(View.GONE);
        		        }
        		        if (yearText != null) {
        		            yearText.setVisibility(View.GONE);
        		        }
                    }
        			View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
        			View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
        	        TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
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
                    } else {
        		        if (shoutcastHeading != null) {
        		            shoutcastHeading.setVisibility(View.GONE);
        		        }
        		        if (shoutcastLine != null) {
        		            shoutcastLine.setVisibility(View.GONE);
        		        }
        		        if (shoutcastText != null) {
        		            shoutcastText.setVisibility(View.GONE);
        		        }
                    }
        			View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
        			View descriptionLine = trackInfoView.findViewById(R.id.description_line);
        	        TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
        		        if (descriptionHeading != null) {
        		            descriptionHeading.setVisibility(View.VISIBLE);
        		        }
        		        if (descriptionLine != null) {
        		            descriptionLine.setVisibility(View.VISIBLE);
        		        }
        		        if (descriptionText != null) {
                    		descriptionText.setText(trackInfoDescription);
        		            descriptionText.setVisibility(View.VISIBLE);

        		            ScrollView container = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (container != null) {
				                // Posted to the scroll view's queue, so it runs after this method
				                // has returned.
				                container.post(new Audio95561ScrollRunnable(this, container));
				            }
				        }
                    } else {
        		        if (descriptionHeading != null) {
        		            descriptionHeading.setVisibility(View.GONE);
        		        }
        		        if (descriptionLine != null) {
        		            descriptionLine.setVisibility(View.GONE);
        		        }
        		        if (descriptionText != null) {
        		            descriptionText.setVisibility(View.GONE);
        		        }
                    }
                }
                break;
            case 3:
	            final AudioItem item = trackInfoItem;
                if (item != null) {
	                if (item.getTrackType().isLiveStream()) {
	                    String html = item.getUri();
	                    // Live items use MetadataFetchTask on the stream file. A file equal to
	                    // lastBad7Html skips the fetch and shows the item as an unknown source.
	                    if (isNewHtml(html)) {
	                        trackInfoItem = item;
	                        Audio95561TrackCallback trackCallback =
	                        	new Audio95561TrackCallback(this, item);
	                        MetadataFetchTask iceCastTask =
		                            new MetadataFetchTask(trackCallback);
	                        trackInfoTask = iceCastTask;
	                        iceCastTask.execute(html);
	                    } else {
	                        showTrackInfo(item, StreamSource.none());
	                    }
	                } else {
                        trackInfoItem = item;
                        Audio95561TrackInfoCallback trackInfoCallback =
                            new Audio95561TrackInfoCallback(this, item);
                        // Asset items are read from the app's assets through a file descriptor;
                        // other items that are not live streams are fetched by URL.
                        if (item.isAsset()) {
                    	    MetadataLoader metadataTask =
                    		    new MetadataLoader(trackInfoCallback);
	                        trackInfoTask = metadataTask;
                            try {
	                		    AssetFileDescriptor afd = null;
	                		    String file = item.getUri();
	                		    String folder = playlist != null ? playlist.getFolder() : null;
	                		    if (folder != null && !"".equals(folder)) {
	                		    	// Example: folder "a" and file "b.mp3" open "a/b.mp3". A null
	                		    	// or empty folder, or no playlist yet, uses the file as it is.
	                		    	file = folder + '/' + file;
	                		    }
	                		    afd = getAssets().openFd(file);
	                            metadataTask.execute(afd);
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
			                    trackInfoItem = null;
		                        final Handler handler = this.handler;
		                        if (handler != null) {
                                    handler.post(new Audio95561ShowTrackRunnable(this, item));
		                        }
                            }
                        } else {
                    	    UrlMetadataTask metadataTask =
                    		    new UrlMetadataTask(trackInfoCallback);
	                        trackInfoTask = metadataTask;
                            metadataTask.execute(item.getUri());
                        }
	                }
                } else {
	                // Without an item no fetch starts; only the toast runnable is posted.
	                final Handler handler = this.handler;
                    if (handler != null) {
	                    handler.post(new Audio95561ToastRunnable(this));
	                }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks the submenu item that matches the saved shuffle and repeat modes each time the menu
     * is prepared.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenu != null) {
            SubMenu shuffleSubmenu = shuffleMenu.getSubMenu();
            if (shuffleSubmenu != null) {
                MenuItem shuffleModeItem;
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    shuffleModeItem = shuffleSubmenu.findItem(R.id.shuffle_mode_off);
                } else {
                    shuffleModeItem = shuffleSubmenu.findItem(R.id.shuffle_mode_on);
                }
                if (shuffleModeItem != null) {
                    shuffleModeItem.setChecked(true);
                }
            }
        }
        MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
        if (repeatMenu != null) {
            SubMenu repeatSubmenu = repeatMenu.getSubMenu();
            if (repeatSubmenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int menuItemId = 0;
                switch (repeatMode) {
                    case OFF:
                        menuItemId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        menuItemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        menuItemId = R.id.repeat_mode_all;
                        break;
                    default:
                        menuItemId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem repeatModeItem = repeatSubmenu.findItem(menuItemId);
                if (repeatModeItem != null) {
                    repeatModeItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only for an expandable list: an EXPANDED status from the manager starts another expansion,
     * SAVED loads the saved copy up to a day old, and any other status does nothing.
     */
    @Override
    protected void onRestart() {

        super.onRestart();

        if (playlistExpandable) {

            AnalyticsTracker.onRestart();

            // Check playlist status
            PlaylistStatus status = Audio95561_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    /**
     * Keeps the list state in listState for onResume to apply.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        // restore list view state
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Applied once; clearing it keeps later resumes from jumping back to this position.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        AnalyticsTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfiguration = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes the fields onCreate reads back, under the same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Save list view state
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // Written only while a fetch is pending, so a missing key restores as null.
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        outState.putString("LastBad7Html", lastBad7Html);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is captured only while the dialog is showing; otherwise the key is
        // left out and onCreate falls back to 0.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View v = trackInfoView.findViewById(R.id.scrollview);
                if (v != null) {
                    trackInfoScrollY = v.getScrollY();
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

        outState.putBoolean("StartProgressWhenActionReady", showProgress);
        outState.putBoolean("NeedRefreshAction", needsRefreshAction);

        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the playback and cache services, registers the four receivers and refreshes the player
     * views; onStop reverses each of these steps.
     */
    @Override
    protected void onStart() {

        super.onStart();

        AnalyticsTracker.onStart(this);

        ThemeUtils.applyActionBarTheme(getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getPlayerType(this);

        // Bind to the playback service
        if (!serviceConnected) {
            // bindRequested stops a second bind from here while the first is still pending.
            if (!bindRequested) {
                bindRequested = true;
                Intent intent = new Intent("com.velreNo.MaherZain2016.audio.action.START", null, this, AudioService.class);
                intent.putExtra("com.velreNo.MaherZain2016.extra.PLAYER_TYPE", 0);
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            }
        }
        // Bind to the cache service; Audio95561CacheConnection sets cacheBound.
        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }

        // Register broadcast receiver
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.velreNo.MaherZain2016.broadcast.STATE_CHANGED");
            filter.addAction("com.velreNo.MaherZain2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.velreNo.MaherZain2016.broadcast.POSITION_CHANGED");
            filter.addAction("com.velreNo.MaherZain2016.broadcast.TRACK_CHANGED");
            filter.addAction("com.velreNo.MaherZain2016.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio95561$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.velreNo.MaherZain2016.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.velreNo.MaherZain2016.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio95561$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.velreNo.MaherZain2016.Audio95561.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.velreNo.MaherZain2016.Audio95561.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.velreNo.MaherZain2016.Audio95561.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.velreNo.MaherZain2016.Audio95561.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.velreNo.MaherZain2016.Audio95561.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio95561$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        if (audioCacheServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.velreNo.MaherZain2016.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.velreNo.MaherZain2016.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new Audio95561$AudioCacheServiceReceiver(this);
            registerReceiver(audioCacheServiceReceiver, filter);
        }

        // Runs last; when no service is playing this list it only disables the seek bar.
        refreshPlayerUi();
    }

    @Override
    protected void onStop() {

        super.onStop();

        // The save is skipped while the manager reports a save or an expansion in progress.
        if (playlistExpandable && !Audio95561_PlaylistManager.isSavingOrExpanding(this)) {
            // Save current playlist
            savePlaylist();
        }

        if (backgroundTask != null) {
            backgroundTask.cancel(true);
            backgroundTask = null;
        }

        // Unbinds once the connection is up or while the bind is still pending. Both flags are
        // reset so the next onStart binds again.
        if (serviceConnected || bindRequested) {
            unbindService(audioConnection);
            serviceConnected = false;
            bindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        if (audioCacheServiceReceiver != null) {
            unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }

        // Clear references
        trackTitleView = null;
        seekBar = null;

        // Stops any spinner and clears the pending request, so the next menu build starts without
        // it.
        hideRefreshProgress();

        AnalyticsTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
