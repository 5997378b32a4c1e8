/*
 * Runs playlist jobs one at a time on a worker thread: LOAD reads a cached playlist file and
 * checks its age, EXPAND grows the shared playlist with tracks from four resource string arrays,
 * SAVE writes the shared playlist out, and CANCEL takes effect early in onStartCommand. Each step
 * records a PlaylistStatus in a field and in a private preferences file, so activities can read it
 * with getStatus without the service. The static playlist is the hand-off: callers store one with
 * setPlaylist before EXPAND or SAVE and read the result with getPlaylist after the LOADED or
 * EXPANDED broadcast.
 */
package com.velreNo.MaherZain2016;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in a service on a separate handler thread.
 * <p/>
 * Operations are performed on a worker thread rather than on the UI thread.
 * <p/>
 * Multiple requests will be queued and processed in onHandleIntent() within a worker thread.
 * Cancellation requests are handled in onStartCommand() so that they take effect while another request is running.
 */
public class Audio95560_PlaylistManager extends IntentService {

    /**
     * This is the in-memory copy for this instance. getStatus() reads the persisted copy, which
     * survives the service being destroyed.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Read by the worker after a load returns and before an expansion starts; only a CANCEL intent
     * sets it.
     */
    private volatile boolean cancelled;

    /**
     * Replaced by every load and save, so cancel requests reach only the cache of the latest job;
     * onDestroy and CANCEL flag its cancelState.
     */
    private volatile PlaylistCache playlistFile;
    /**
     * Replaced by every expansion and kept after it ends, so a later LOAD also reports
     * cancellation when this expander was cancelled.
     */
    private volatile PlaylistExpander expander;

    /**
     * This is static, so it outlives each service instance. EXPAND and SAVE read it through
     * getPlaylist().
     */
    private static Playlist playlist;

    /**
     * Create instance, naming the worker thread
     */
    public Audio95560_PlaylistManager() {
        // This names the single worker thread, so requests are handled one at a time in arrival
        // order.
        super("Audio95560_PlaylistManager");
    }

    /**
     * Null until setPlaylist runs or a LOAD or EXPAND succeeds; a failed job leaves the previous
     * playlist in place.
     */
    static Playlist getPlaylist() { return playlist; }

    /**
     * Callers store the playlist before sending EXPAND or SAVE, since both jobs read it only when
     * the worker reaches them, not when the intent is sent.
     */
    static void setPlaylist(final Playlist playlist) { Audio95560_PlaylistManager.playlist = playlist; }

    /**
     * Gets the current status
     * Falls back to UNKNOWN if the shared preference is not set or SharedPreferences is null
     *
     * @return the current status
     */
    static PlaylistStatus getStatus(final ContextWrapper ctw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // The file name must match the one in setStatus, or reader and writer would use different
        // files; MODE_PRIVATE keeps it to this app.
        SharedPreferences prefs       = ctw.getSharedPreferences("com.velreNo.MaherZain2016.Audio95560.PlaylistManager", MODE_PRIVATE);
        // When the preference file or key is absent, the result is UNKNOWN.
        boolean           keyExists   = prefs != null && prefs.contains("STATUS");

        if (keyExists) {
            String statusStr = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            // A stored name such as "EXPANDING" maps back to its constant; a name with no matching
            // constant makes valueOf throw IllegalArgumentException.
            status = PlaylistStatus.valueOf(statusStr);
        }

        return status;
    }

    /**
     * Sets the current status, persisting it in the Shared Preferences
     *
     * @param status the new status
     */
    private void setStatus(final PlaylistStatus status) {
        SharedPreferences.Editor editor;

        // The field is set first because broadcastError() and PLAYLIST_NOT_LOADED read it.
        // commit() writes synchronously, so getStatus() sees the new value once this returns.
        this.status = status;

        SharedPreferences prefs = this.getSharedPreferences("com.velreNo.MaherZain2016.Audio95560.PlaylistManager", MODE_PRIVATE);
        // When prefs or the editor is null, only the field changes, and getStatus keeps returning
        // the earlier persisted value.
        if (prefs != null) {
            editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Convenience method indicating whether expanding is underway
     *
     * @return true is expanding underway
     */
    static boolean isExpanding(final ContextWrapper ctw) {
        // Reads the persisted copy, not the field, so it works through any ContextWrapper with no
        // service instance.
        return (getStatus(ctw) == PlaylistStatus.EXPANDING);
    }

    /**
     * A job ended by a killed process leaves LOADING or EXPANDING stored, and this stays true
     * until the next setStatus.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper ctw) {
        PlaylistStatus status = getStatus(ctw);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * True also while expanding, because an expansion may go on to save.
     */
    static boolean isSavingOrExpanding(final ContextWrapper ctw) {
        PlaylistStatus status = getStatus(ctw);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
            // A save in progress is left to complete
            if (status != PlaylistStatus.SAVING && playlistFile != null) {
                // Only a cache still running or pending is flagged; a finished one keeps its
                // state, so LOAD's isCancelled check is unaffected.
                if (playlistFile.isRunning() || playlistFile.isPending()) {
                    playlistFile.cancelState = CancelState.CANCELLED;
                }
            }

            // The expander is cancelled whatever the status, unlike the cache above.
            if(expander != null) {
                if (expander.isRunning() || expander.isPending()) {
                    expander.cancel();
                }
            }

        super.onDestroy();
    }

    /**
     * Attempts to load a playlist, but will not expand it
     *
     * @param filename the filename for the load operation
     * @param maxAgeMs  maximum age before the stored playlist is treated as stale; 0 or less disables the check
     * @return the created playlist or null
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMs) {
        Playlist   loadedPlaylist = null;

        // Each load gets its own cache, stored in the field first, so a CANCEL arriving during
        // load() flags this instance.
        playlistFile = new PlaylistCache();
        if (playlistFile != null) {
            try {
                // The time is taken before load(), so the time spent reading does not add to the
                // age.
                long currentTimeMs = System.currentTimeMillis();

                // load() may throw FileNotFoundException, reported as NOT_FOUND, or another
                // IOException, reported as ERROR_LOADING; a cancelled or failed cache returns
                // normally.
                playlistFile.load(this, filename);
                // A cancelled cache returns null without a new status; the caller then reports
                // the cancellation. A cache that failed without throwing is ERROR_LOADING.
                if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
                    // With a stored timestamp of 1000 and a clock reading of 86402000, ageMs is
                    // 86401000, just over the one-day default, so the file is STALE.
                    long ageMs = currentTimeMs - playlistFile.timestamp;

                    // With the default maxAgeMs of 86400000 (24 h), a timestamp 25 h old gives
                    // ageMs 90000000, which is STALE. A timestamp in the future gives a negative
                    // age and is also STALE. With maxAgeMs of 0 or less, any age counts as FRESH.
                    if (maxAgeMs > 0 && (ageMs < 0 || ageMs > maxAgeMs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // Only a fresh file is parsed into a playlist; STALE returns null, so the
                        // LOAD branch broadcasts PLAYLIST_NOT_LOADED.
                        loadedPlaylist = playlistFile.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistFile.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                // This catch comes before the IOException one because FileNotFoundException is its
                // subclass; swapped, the code would not compile.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        // Null on every path except FRESH, so the caller's null check tells success from all other
        // outcomes.
        return loadedPlaylist;
    }

    /**
     * Saves a Playlist and broadcasts the result
     * The status is not checked here, so saving proceeds even while expanding is in progress.
     *
     * @param filename the filename for save operation
     * @param playlistToSave the playlist to save
     */
    private void savePlaylist(final Playlist playlistToSave, final String filename) {
        // An empty or null filename or a missing playlist is reported as ERROR_SAVING without
        // touching the cache.
        if (playlistToSave == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            // A null filename is passed on, so the ERROR broadcast then carries no FILENAME extra.
            broadcastError(filename, null);
        } else {
            // While SAVING, isSavingOrExpanding() is true and onDestroy() leaves the save running.
            setStatus(PlaylistStatus.SAVING);
            // The cache wraps the playlist to save; storing it in the field lets a CANCEL flag it
            // during save().
            playlistFile = new PlaylistCache(playlistToSave);
            if (playlistFile != null) {
                try {
                    playlistFile.save(this, filename);
                    // SAVED is set only after save() returns; any IOException leaves ERROR_SAVING
                    // instead.
                    setStatus(PlaylistStatus.SAVED);

                    // Create and issue broadcast
                    Intent intent = new Intent();
                    intent.setAction("com.velreNo.MaherZain2016.Audio95560.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.FILENAME", filename);
                    // Receivers' filters must list the DEFAULT category added above, since every
                    // category of the intent has to match.
                    sendBroadcast(intent);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or an unknown action falls through every branch and changes no status.
        if (intent != null) {
            String action = intent.getAction();

            if ("com.velreNo.MaherZain2016.Audio95560.PlaylistManager.action.LOAD".equals(action)) {
                //
                // Loads without expanding; can be cancelled
                //
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.FILENAME");
                // The default age is DateUtils.DAY_IN_MILLIS, 86400000 ms; an extra of 0 turns the
                // age check off.
                long maxAgeMs = intent.getLongExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
                Playlist loadedPlaylist = null;

                // A null name sends ERROR without a FILENAME extra; an empty one sends it with an
                // empty value.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    loadedPlaylist = loadPlaylist(filename, maxAgeMs);

                    // This is checked after loadPlaylist() returns, because a cancel can arrive
                    // through onStartCommand() during the load. A load that completed is then
                    // discarded.
                    if (cancelled
                            ||
                            (playlistFile != null && playlistFile.isCancelled())
                            ||
                            (expander != null && expander.isCancelled())) {
                        // A cancelled LOAD sends ERROR with CANCELLED_LOADING, overwriting
                        // whatever status loadPlaylist stored.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (loadedPlaylist != null) {

                            if (loadedPlaylist != null) {
                                //
                                // Create and issue broadcast
                                //
                                Intent loadedIntent = new Intent();
                                loadedIntent.setAction("com.velreNo.MaherZain2016.Audio95560.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The shared playlist is replaced only on a successful load, and
                                // before the broadcast, so receivers calling getPlaylist() see the
                                // new one.
                                playlist = loadedPlaylist;
                                loadedIntent.putExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.FILENAME", filename);
                                // PLAYLIST_LOADED carries only the filename; receivers fetch the
                                // playlist itself through getPlaylist.
                                sendBroadcast(loadedIntent);
                            }
                        } else {
                            //
                            // Create and issue broadcast
                            //
                            Intent notLoadedIntent = new Intent();
                            // Receivers read the STATUS extra to tell a missing file from a stale
                            // or unreadable one.
                            notLoadedIntent.setAction("com.velreNo.MaherZain2016.Audio95560.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status here is NOT_FOUND, STALE or ERROR_LOADING.
                            notLoadedIntent.putExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.STATUS", status.name());
                            notLoadedIntent.putExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(notLoadedIntent);
                        }
                    }
                }

            } else if ("com.velreNo.MaherZain2016.Audio95560.PlaylistManager.action.EXPAND".equals(action)) {
                //
                // Expands the current playlist with entries from the given resource arrays,
                // optionally saving it afterwards
                //
                setStatus(PlaylistStatus.EXPANDING);

                // The template is the playlist last stored through setPlaylist or left by an
                // earlier successful LOAD or EXPAND; its tracks are kept.
                Playlist template = getPlaylist();
                if (template != null) {

                    //
                    // Extras
                    //
                    String playlistId = template.getId();
                    // A missing extra gives 0. Each id is passed to getStringArray() below.
                    int files_res_id = intent.getIntExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titles_res_id = intent.getIntExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptions_res_id = intent.getIntExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int track_types_res_id = intent.getIntExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.FILENAME");
                    // Saving requires SAVE_AFTER_EXPANDING. An empty filename turns it off, but a
                    // null filename passes and is then rejected by savePlaylist() with
                    // ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    Playlist expandedPlaylist = null;

                    // A cancel seen before any work skips the build and reports
                    // CANCELLED_EXPANDING with the template's id.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, template.getId());
                    } else if (template != null) {
                        Resources resources = getResources();

                        if (resources != null) {
                            // The expander is stored in the field before building, so a CANCEL or
                            // onDestroy during the build reaches it; the result keeps the
                            // template's id and owner.
                            expander = new PlaylistExpander(template.getId(), template.getOwner());
                            if (expander != null) {
                                // An id that names no array, such as the default 0 of a missing
                                // extra, makes getStringArray throw Resources.NotFoundException.
                                String[] expandedFileRefs = resources.getStringArray(files_res_id);
                                String[] expandedTitles = resources.getStringArray(titles_res_id);
                                String[] expandedDescriptions = resources.getStringArray(descriptions_res_id);
                                String[] expandedTrackTypes = resources.getStringArray(track_types_res_id);

                                // Existing tracks are added before the resource tracks, and the
                                // load mode, play order and repeat mode are copied from the
                                // template.
                                expandedPlaylist = expander.setLoadMode(template.getLoadMode())
                                        .setPlayOrder(template.getPlayOrder())
                                        .setRepeatMode(template.getRepeatMode())
                                        .addTracks(template.getTracks())
                                        .addTracks(expandedFileRefs, expandedTitles, expandedDescriptions, expandedTrackTypes)
                                        .build();
                            }
                        }
                    }

                    // This is checked after build(), so a cancel during expansion discards even a
                    // playlist that was built.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // playlistId was read from the template before the build, so the error can
                        // name the playlist even when no result exists.
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // Broadcast that the playlist was expanded
                        Intent expandedIntent = new Intent();
                        expandedIntent.setAction("com.velreNo.MaherZain2016.Audio95560.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // This is replaced before the broadcast and before saving, so listeners
                        // and the save both use the expanded playlist.
                        playlist = expandedPlaylist;
                        expandedIntent.putExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.PLAYLIST_ID",
                                expandedPlaylist.getId());
                        // The broadcast names the playlist by id, not by filename.
                        sendBroadcast(expandedIntent);

                        // If saving after expanding is indicated then save now
                        if (saveAfterExpanding) {
                            // The status moves on to SAVED or ERROR_SAVING. A failed save sends an
                            // ERROR broadcast after PLAYLIST_EXPANDED has already gone out.
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else if (!cancelled || expander != null) {
                        // A cancel before the build, with no expander made, was reported above.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // Without a template there is no id to report, so the ERROR broadcast carries
                    // neither filename nor playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if ("com.velreNo.MaherZain2016.Audio95560.PlaylistManager.action.SAVE".equals(action)) {
                //
                // Saves the current playlist
                //
                setStatus(PlaylistStatus.SAVING);

                String filename = intent.getStringExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.FILENAME");

                // The shared playlist is read when the job runs, so a setPlaylist call made before
                // the worker reaches this changes what is saved.
                savePlaylist(getPlaylist(), filename);

            } else if ("com.velreNo.MaherZain2016.Audio95560.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand()
            }
        }
    }

    /**
     * Handles start commands, acting on cancellation requests immediately
     *
     * @param intent  the start request
     * @param flags   start flags
     * @param startId start request id
     * @return the result of the superclass
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // A null intent skips the cancel check and goes straight to the superclass.
        if (intent != null) {
            String action = intent.getAction();
            if ("com.velreNo.MaherZain2016.Audio95560.PlaylistManager.action.CANCEL".equals(action)) {
                // This runs on the main thread while onHandleIntent() may be busy on the worker
                // thread, which is why the flag is volatile. Nothing in this class resets it, so
                // every later LOAD or EXPAND handled by this instance reports cancellation.
                cancelled = true;

                // Unlike onDestroy, this flags the cache whatever the status, so a save in
                // progress is flagged too.
                if (playlistFile != null) {
                    playlistFile.cancelState = CancelState.CANCELLED;
                }

                if (expander != null) {
                    // The worker sees this through isCancelled once build() returns.
                    expander.cancel();
                }

                // stopSelf() without a start id stops the service whatever is still queued.
                // onDestroy() then cancels a running load or expansion.
                stopSelf();
            }
        }

        // The CANCEL intent is still passed on, so it is also queued and later reaches
        // onHandleIntent(), where that branch does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Broadcasts an error with the current status
     *
     * @param filename  only one of filename or playlistId should be non-null
     * @param playlistId only one of filename or playlistId should be non-null
     */
    private void broadcastError(final String filename, final String playlistId) {

        // Create and issue broadcast
        Intent intent = new Intent();
        intent.setAction("com.velreNo.MaherZain2016.Audio95560.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // This sends whatever status was last set, so callers call setStatus() before this.
        intent.putExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent);
    }
}
