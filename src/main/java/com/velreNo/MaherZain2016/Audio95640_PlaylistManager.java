/*
 * Runs playlist work one intent at a time on a background queue. LOAD reads a cached playlist from
 * a file, EXPAND appends tracks taken from string-array resources to the playlist held in memory,
 * and SAVE writes that playlist back to a file. Each outcome goes out as a broadcast. The latest
 * status is kept in a field and also written to shared preferences, so other components can poll
 * it through the static query methods. The working playlist sits in a static field, so EXPAND and
 * SAVE only succeed after a LOAD or setCurrentPlaylist has filled it, and a CANCEL is acted on as
 * soon as it arrives rather than waiting in the queue.
 */
package com.velreNo.MaherZain2016;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio95640_PlaylistManager extends IntentService {

    /**
     * Playlist from the last successful load or expansion. It is static, so it outlives a single
     * service instance and other classes reach it through getCurrentPlaylist and
     * setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    /**
     * Name of the shared-preferences file that holds the persisted status; TAG_STATUS is the key
     * inside it.
     */
    private static final String TAG = "com.velreNo.MaherZain2016.Audio95640.PlaylistManager";
    private static final String TAG_STATUS = "STATUS";

    /**
     * Action strings carry this class's own segment, so senders must use these constants to reach
     * this manager.
     */
    public static final String ACTION_LOAD = "com.velreNo.MaherZain2016.Audio95640.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.velreNo.MaherZain2016.Audio95640.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.velreNo.MaherZain2016.Audio95640.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.velreNo.MaherZain2016.Audio95640.PlaylistManager.action.CANCEL";
    /**
     * Result broadcasts; each is sent with CATEGORY_DEFAULT added, and the error and not-loaded
     * ones carry the status name in EXTRA_STATUS.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = "com.velreNo.MaherZain2016.Audio95640.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.velreNo.MaherZain2016.Audio95640.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.velreNo.MaherZain2016.Audio95640.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.velreNo.MaherZain2016.Audio95640.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.velreNo.MaherZain2016.Audio95640.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys, unlike the actions, have no class-specific segment. The four resource-id extras
     * must each name a string array.
     */
    public static final String EXTRA_FILES_RES_ID = "com.velreNo.MaherZain2016.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.velreNo.MaherZain2016.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.velreNo.MaherZain2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.velreNo.MaherZain2016.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_FILENAME = "com.velreNo.MaherZain2016.PlaylistManager.extra.FILENAME";
    /**
     * Maximum cache age in milliseconds. Zero or a negative value turns the staleness check off.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.velreNo.MaherZain2016.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.velreNo.MaherZain2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_PLAYLIST_ID = "com.velreNo.MaherZain2016.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.velreNo.MaherZain2016.PlaylistManager.extra.STATUS";

    /**
     * These fields are written on the worker thread in onHandleIntent and read or cancelled on the
     * main thread in onStartCommand and onDestroy, which is why they are volatile.
     */
    private volatile PlaylistExpander expander;
    private volatile PlaylistCache cache;
    /**
     * Once set by a CANCEL it is never cleared in this class, so every later LOAD or EXPAND
     * handled by the same instance is reported as cancelled.
     */
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio95640_PlaylistManager() {
        // The name passed up labels the worker thread that runs onHandleIntent.
        super("Audio95640_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While a save is in progress the cache is left to finish. Otherwise a pending or running
        // cache is marked cancelled. A pending or running expander is cancelled in either case.
        if (status != PlaylistStatus.SAVING) {
            if (cache != null && (cache.isPending() || cache.isRunning()))
                cache.cancelState = CancelState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            Playlist playlist = null;
            String filename = null;
            String playlistId = null;
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // With no extra the limit is 24*60*60*1000 = 86,400,000 ms, one day. The product
                // fits in an int before it is widened to long.
                long staleLimit = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
                if (filename != null && !"".equals(filename)) {
                    // Returns null for a stale, missing, failed or cancelled load. loadPlaylist
                    // has already recorded which case it was through setStatus.
                    playlist = loadPlaylist(filename, staleLimit);
                    // Loading counts as cancelled if the service or a running task was cancelled
                    if (cancelled || ((cache != null && cache.isCancelled()) || (expander != null && expander.isCancelled()))) {
                        // The status has to be set before broadcastError, because that method
                        // copies the current status name into the error broadcast.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else {
                        // A null playlist without cancellation goes out as NOT_LOADED. The status
                        // extra tells STALE, NOT_FOUND and ERROR_LOADING apart.
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent loadedIntent = new Intent();
                                loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The static playlist is replaced only on a successful load; any
                                // failed or cancelled load keeps the previous one.
                                currentPlaylist = playlist;
                                loadedIntent.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(loadedIntent);
                            }
                        }
                        else {
                            Intent notLoadedIntent = new Intent();
                            notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                            notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(notLoadedIntent);
                        }
                    }
                }
                else {
                    // A null or empty filename stops here without touching the cache.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                // Persisting EXPANDING first makes isLoadingOrExpanding and isExpanding report
                // true while the build runs.
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on the shared playlist, not on one from the intent. If it is
                // null, the request ends in ERROR_EXPANDING with no id.
                playlist = currentPlaylist;
                if (playlist != null) {
                    // The id is captured before the build so that error broadcasts can still name
                    // the playlist after the playlist variable is set to null.
                    playlistId = playlist.getId();
                    // A missing resource id reads as 0. Each id must resolve to a string array
                    // when getStringArray is called below.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename forces false. A missing filename (null) still reads the
                    // flag, and if the flag is true, savePlaylist then rejects the null name with
                    // ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false;
                    // A cancel that arrived before this intent was handled skips the build.
                    // Setting playlist to null keeps the EXPANDED branch below from running.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist = null;
                    }
                    else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // A new expander per request replaces the field, so onStartCommand and
                            // onDestroy cancel this request's build.
                            expander = new PlaylistExpander(playlist.getId(), playlist.getOwner());
                            if (expander != null) {
                                String[] fileNames = resources.getStringArray(filesResId);
                                String[] trackTitles = resources.getStringArray(titlesResId);
                                String[] trackDescriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // The builder copies the current load mode, play order and repeat
                                // mode, re-adds the existing tracks, then appends one track per
                                // entry of the four parallel arrays. The result is a new playlist,
                                // and the shared one changes only on success.
                                playlist = expander.setLoadMode(playlist.getLoadMode()).setPlayOrder(playlist.getPlayOrder()).setRepeatMode(playlist.getRepeatMode())
                                        .addTracks(playlist.getTracks()).
                                                addTracks(fileNames, trackTitles, trackDescriptions, trackTypes)
                                        .build();
                            }
                            else
                                playlist = null;
                        }
                        else
                            playlist = null;
                    }
                    // This check runs before the null test, so a build cancelled part-way reports
                    // CANCELLED_EXPANDING even if build returned a playlist.
                    if ((expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Only an uncancelled, successful expansion replaces the static
                            // playlist.
                            currentPlaylist = playlist;
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(expandedIntent);
                        }
                        if (saveAfterExpanding) {
                            // The save runs after the EXPANDED broadcast, so listeners see
                            // EXPANDED first and then SAVED or ERROR. The status moves EXPANDED,
                            // SAVING, then SAVED or ERROR_SAVING.
                            savePlaylist(playlist, filename);
                        }
                    }
                    // A cancel before the build, with no expander made, was reported above.
                    else if (!cancelled || expander != null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // Setting SAVING before the call makes isSavingOrExpanding true and keeps
                // onDestroy from cancelling the cache. savePlaylist sets SAVING again only when
                // its inputs are valid.
                setStatus(PlaylistStatus.SAVING);
                playlist = currentPlaylist;
                filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread as each start request arrives, while
        // onHandleIntent works through the queue one intent at a time. Handling CANCEL here lets
        // it reach work that is already running.
        if (intent == null)
            return super.onStartCommand(intent, flags, startId);
        else if (ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (cache != null)
                cache.cancelState = CancelState.CANCELLED;
            if (expander != null)
                expander.cancel();
            // The cancel intent is still handed to super below. If it reaches onHandleIntent, the
            // CANCEL branch there does nothing.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private Playlist loadPlaylist(final String filename, long staleLimitMillis) {
        Playlist playlist = null;
        // A fresh cache per load replaces the field, so a cancel or onDestroy targets this load.
        cache = new PlaylistCache();
        if (cache != null) {
            try {
                // The time is taken before loading, so the age is measured from the start of the
                // load. With the default limit, a timestamp 90,000,000 ms old gives STALE and a
                // null result. A timestamp later than now gives a negative age, which also counts
                // as stale.
                final long now = System.currentTimeMillis();
                cache.load(this, filename);
                // A load that was cancelled but did not fail sets no status here and leaves
                // LOADING. The caller then sees cache.isCancelled and reports CANCELLED_LOADING.
                if (!cache.isCancelled() && !cache.isFailed()) {
                    final long age = now - cache.timestamp;
                    if (staleLimitMillis > 0 && (age < 0 || age > staleLimitMillis))
                        setStatus(PlaylistStatus.STALE);
                    else {
                        playlist = cache.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                else if (cache.isFailed())
                    setStatus(PlaylistStatus.ERROR_LOADING);
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first.
                // A missing file becomes NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        boolean error = false;
        // Saving needs a non-null playlist and a non-empty filename. Otherwise the result is
        // ERROR_SAVING with whatever filename was given.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The new cache replaces the field, and onDestroy leaves it alone while the status is
            // SAVING.
            cache = new PlaylistCache(playlist);
            if (cache != null) {
                try {
                    cache.save(this, filename);
                    // SAVED is set and broadcast only when save returns without an IOException.
                    setStatus(PlaylistStatus.SAVED);
                    Intent savedIntent = new Intent();
                    savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    savedIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(savedIntent);
                } catch (IOException e) {
                    e.printStackTrace();
                    error = true;
                }
            }
        }
        else
            error = true;
        // Every failed save ends with one ERROR broadcast, which carries the filename when it is
        // non-null.
        if (error) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * These static queries read the persisted status, so callers need only a context and no
     * reference to the running service. They reflect the last value any instance wrote to this
     * preferences file.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING; 
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING; 
    }

    /**
     * The status name is always attached. The filename and playlist id are added only when
     * non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(errorIntent);
    }

    /**
     * The field is updated first and then persisted with commit, which writes before returning. A
     * readStatus right afterwards therefore sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences preferences = getSharedPreferences(TAG, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(TAG_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet. Otherwise valueOf turns the stored name
     * back into the enum, which relies on setStatus having written it with name().
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
    	PlaylistStatus out = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains(TAG_STATUS)) {
        	String value = preferences.getString(TAG_STATUS, PlaylistStatus.UNKNOWN.name());
        	out = PlaylistStatus.valueOf(value);
        }
        return out;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Lets other classes supply the playlist that EXPAND and SAVE work on without running a LOAD.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
}
