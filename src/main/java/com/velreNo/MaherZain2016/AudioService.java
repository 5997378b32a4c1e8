/*
 * Owns one MediaPlayer and plays a Playlist's tracks on it. Commands arrive as start intents in
 * onStartCommand or as direct calls from bound screens. Every state change goes through setState,
 * which mirrors it into the playlist and broadcasts STATE_CHANGED. load picks a data source for
 * each item and prepares it asynchronously, and onPrepared then starts playback. At completion the
 * service moves on through the playlist, and errors stop it. It binds AudioCacheService itself, so
 * that downloaded copies play instead of the stream.
 */
package com.velreNo.MaherZain2016;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

/**
 * Plays the tracks of the Playlist that a screen hands over with setPlaylist. The screens bind it
 * and send it the commands named by its action getters; it reports through the broadcast.* actions,
 * and its getters already hold the new values when a broadcast goes out.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	/**
	 * Prefixes for the action, broadcast and extra names; for example, ACTION + "PLAY" gives the
	 * play action.
	 */
	static final String ACTION = "com.velreNo.MaherZain2016.audio.action.";
	static final String BROADCAST = "com.velreNo.MaherZain2016.broadcast.";
	static final String EXTRA = "com.velreNo.MaherZain2016.extra.";

	/**
	 * Created in onCreate and released in onDestroy; every method that uses it assumes onCreate
	 * has run.
	 */
	private MediaPlayer player;
	private Playlist playlist;
	/**
	 * Starts as Stopped, and only setState changes it.
	 */
	private PlaybackState state = PlaybackState.Stopped;
	/** The item loaded into the player, kept after a stop. */
	private AudioItem currentItem;
	/** Whether the loaded item comes from the network rather than an asset or a cached file. */
	private boolean streaming;
	/** Whether the service asks for a loaded list to be started (setPlayOnLoad, setAutoPlay). */
	private boolean autoPlay;
	/** Set while AudioCacheService is bound; its downloaded files are played instead of the URL. */
	private AudioCacheService cacheService;

	private final ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// A binder of another type leaves cacheService null, so load streams every non-asset
			// track.
			if (binder instanceof ServiceBinder) {
				cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheService = null;
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		// BIND_AUTO_CREATE starts the cache service if needed. The connection arrives later, so
		// tracks loaded before it come from assets or the stream.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy() {
		// The cache binding is dropped before the player is released, and after release the player
		// must not be used.
		unbindService(cacheConnection);
		player.release();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START (bind only) and unknown actions do nothing.
		String action = intent.getAction();
		if (getPlayAction().equals(action)) {
			// Without a TRACK_INDEX extra, -1 is passed, which play treats as the list's current
			// item.
			play(intent.getIntExtra(EXTRA + "TRACK_INDEX", -1));
		} else if (getPauseAction().equals(action)) {
			// Pause in any state but Playing is ignored, for example while Preparing.
			if (state == PlaybackState.Playing) {
				player.pause();
				setState(PlaybackState.Paused);
			}
		} else if (getStopAction().equals(action)) {
			stop();
		} else if (getNextAction().equals(action)) {
			// MANUAL marks the move as the user's; with no playlist, -1 is passed, so nothing
			// changes.
			moveTo(playlist != null ? playlist.next(AdvanceType.MANUAL) : -1);
		} else if (getPreviousAction().equals(action)) {
			moveTo(playlist != null ? playlist.previous() : -1);
		}
		// START_NOT_STICKY means a killed process does not bring the service back with a null
		// intent.
		return START_NOT_STICKY;
	}

	public String getPlayAction() {
		return ACTION + "PLAY";
	}

	public String getPauseAction() {
		return ACTION + "PAUSE";
	}

	public String getStopAction() {
		return ACTION + "STOP";
	}

	public String getNextAction() {
		return ACTION + "NEXT";
	}

	public String getPreviousAction() {
		return ACTION + "PREVIOUS";
	}

	/**
	 * Plays the item at index (-1 or a bad index: the list's current item, else the first). Play
	 * on the paused current item resumes it; on the item already playing or preparing it does
	 * nothing.
	 */
	private void play(int index) {
		if (playlist == null || playlist.size() == 0) {
			return;
		}
		if (!playlist.isValidIndex(index)) {
			// For example, index 7 in a 3-item list plays item 0 when the current index is -1, and
			// item 2 when the current index is 2.
			index = Math.max(playlist.getCurrentIndex(), 0);
		}
		playlist.setCurrentIndex(index);
		AudioItem item = playlist.getItem(index);
		// In the Stopped state the item is always reloaded, even when it is the same one, because
		// stop has reset the player.
		if (state != PlaybackState.Stopped && AudioItem.isSameItem(item, currentItem)) {
			if (state == PlaybackState.Paused) {
				player.start();
				setState(PlaybackState.Playing);
			}
		} else {
			load(item);
		}
	}

	/** Moves to the index a playlist move returned; -1 leaves playback as it is. */
	private void moveTo(int index) {
		if (index >= 0) {
			load(playlist.getItem(index));
		}
	}

	/** Starts preparing item: an asset of the playlist's folder, the cached file, else the URL. */
	private void load(AudioItem item) {
		// currentItem is set first so that both broadcasts and getNowPlayingText report the new
		// item.
		currentItem = item;
		setState(PlaybackState.Preparing);
		sendBroadcast(broadcast("TRACK_CHANGED"));
		sendBroadcast(broadcast("NOW_PLAYING_TEXT_CHANGED").putExtra(EXTRA + "NOW_PLAYING_TEXT", getNowPlayingText()));
		String uri = item.getUri();
		try {
			// reset returns the player to its idle state, so a new data source can be set whatever
			// the player held before.
			player.reset();
			streaming = false;
			if (item.isAsset()) {
				String folder = playlist.getFolder();
				// An empty folder means the asset sits at the assets root; folder "list1" and uri
				// "a.mp3" open "list1/a.mp3".
				AssetFileDescriptor afd = getAssets().openFd(TextUtils.isEmpty(folder) ? uri : folder + "/" + uri);
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				// MediaPlayer lets the caller close the descriptor as soon as setDataSource
				// returns.
				afd.close();
			} else if (cacheService != null && cacheService.isCached(uri) && new File(cacheService.getFilePath(uri)).exists()) {
				player.setDataSource(cacheService.getFilePath(uri));
			} else {
				streaming = true;
				player.setDataSource(uri);
			}
			// prepareAsync returns at once; onPrepared or onError follows later.
			player.prepareAsync();
		} catch (IOException | RuntimeException e) {
			fail();
		}
	}

	private void stop() {
		player.reset();
		setState(PlaybackState.Stopped);
		// stopSelf ends the service once no screen is still bound to it.
		stopSelf();
	}

	/** Stops, then reports the error, so that the message is not blanked by the Stopped state. */
	private void fail() {
		stop();
		sendBroadcast(broadcast("ERROR").putExtra(EXTRA + "ERROR_MESSAGE", "Cannot play " + getNowPlayingText()));
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		setState(PlaybackState.Playing);
	}

	/** At a track's end the playlist moves on by its order and repeat mode, or playback stops. */
	@Override
	public void onCompletion(MediaPlayer mp) {
		int next = playlist != null ? playlist.next(AdvanceType.AUTOMATIC) : -1;
		if (next >= 0) {
			load(playlist.getItem(next));
		} else {
			stop();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		fail();
		// Returning true marks the error as handled, so MediaPlayer does not call onCompletion as
		// well.
		return true;
	}

	private void setState(PlaybackState newState) {
		state = newState;
		if (playlist != null) {
			// Keeps the playlist's copy of the state equal to the service's after every change.
			playlist.setPlaybackState(newState);
		}
		// PLAYER_TYPE is always STREAM's ordinal here, whatever source the track plays from.
		sendBroadcast(broadcast("STATE_CHANGED").putExtra(EXTRA + "STATE", newState.name())
				.putExtra(EXTRA + "PLAYER_TYPE", PlayerType.STREAM.ordinal()));
	}

	private Intent broadcast(String name) {
		// setPackage limits delivery to this app's own receivers.
		return new Intent(BROADCAST + name).setPackage(getPackageName());
	}

	public void setPlaylist(Playlist playlist) {
		// Only stores the list; callers call reset afterwards to give it the service's state.
		this.playlist = playlist;
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	/**
	 * Syncs after setPlaylist: the list takes the service's state. The current item and the
	 * player are left alone, so playback is never interrupted.
	 */
	public void reset() {
		if (playlist != null) {
			playlist.setPlaybackState(state);
		}
	}

	/** Asks the screens to start the list they load (see shouldAutoPlay). */
	public void setPlayOnLoad(boolean playOnLoad) {
		autoPlay = playOnLoad;
	}

	/** Sets or cancels that request; a user's command cancels it. */
	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	public PlaybackState getState() {
		return state;
	}

	/** The current item's title (its URI when untitled), or R.string.no_track with no item. */
	public String getNowPlayingText() {
		if (currentItem == null) {
			return getString(R.string.no_track);
		}
		// An untitled item falls back to its uri; for example, title "" with uri "a.mp3" shows
		// "a.mp3".
		return TextUtils.isEmpty(currentItem.getTitle()) ? currentItem.getUri() : currentItem.getTitle();
	}

	/** Whether a track is prepared (playing or paused), so that its position and duration are known. */
	public boolean hasTrack() {
		return state == PlaybackState.Playing || state == PlaybackState.Paused;
	}

	/** Position in ms, -1 without a prepared track. */
	public int getPosition() {
		// The player is asked only in a prepared state; in every other state -1 is returned
		// without touching it.
		return hasTrack() ? player.getCurrentPosition() : -1;
	}

	/** Duration in ms, -1 without a prepared track. */
	public int getDuration() {
		return hasTrack() ? player.getDuration() : -1;
	}

	public boolean isPlaying() {
		return state == PlaybackState.Playing;
	}

	public boolean isPaused() {
		return state == PlaybackState.Paused;
	}

	/** Whether the prepared track plays from the network. */
	public boolean isStreaming() {
		// streaming keeps its value after a stop, so hasTrack gates it.
		return hasTrack() && streaming;
	}

	public void seekTo(int ms) {
		// During Preparing or Stopped the seek is ignored and nothing is broadcast.
		if (hasTrack()) {
			player.seekTo(ms);
			sendBroadcast(broadcast("POSITION_CHANGED").putExtra(EXTRA + "SEEK_POSITION", ms));
		}
	}

	public AudioItem getCurrentItem() {
		return currentItem;
	}

	public void setRepeatMode(RepeatMode mode) {
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
	}

	public RepeatMode getRepeatMode() {
		// Without a playlist, the defaults OFF here and SEQUENTIAL below are reported.
		return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
	}

	public PlayOrder getPlayOrder() {
		return playlist != null ? playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
	}

	/** Whether the service asks for autoplay and is idle: nothing preparing, playing or paused. */
	public boolean shouldAutoPlay() {
		return autoPlay && state == PlaybackState.Stopped;
	}

	/** Whether the service is busy (preparing, playing or paused) on some list. */
	public boolean isNewPlaylistPending() {
		// Only the state and a non-null playlist are checked, not which list the service holds.
		return state != PlaybackState.Stopped && playlist != null;
	}
}
