/*
 * Drives a playlist screen that lists tracks, sends play, pause, stop, next and previous requests
 * to a bound audio service as intents, and mirrors the service's state into a seek bar, time
 * labels, a title and play/pause buttons. onStart binds the audio and cache services and registers
 * four receivers, and onStop unregisters them and unbinds, so every broadcast handler runs only
 * between the two. The playlist is either built directly from resource arrays or loaded and
 * expanded through a playlist manager service, whose broadcasts replace the playlist field and
 * push it to the service. Shuffle and repeat modes live in shared preferences and are copied onto
 * the playlist and the service on each change. A track-info dialog fetches metadata through
 * background tasks whose results fill the track fields shown by onPrepareDialog.
 */
package com.velreNo.MaherZain2016;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

/**
 * Serves as the click listener for the player buttons and the mode indicator boxes wired up in
 * onCreate.
 */
public class Audio95640 extends SherlockListActivity implements View.OnClickListener {
	static boolean playlistPlayOnLoad = true;

	/**
	 * Shared by every instance; its "classic" settings style the action bar in onCreate.
	 */
	private static ActivityThemer themer = new ActivityThemer();

	/**
	 * -1 means no theme has been chosen yet. onCreate fills it from ThemeUtils only in that case,
	 * and the share texts use it to look up the app name.
	 */
	int themeId = -1;

	/**
	 * Each receiver field is null while unregistered. onStart creates and registers one only when
	 * its field is null, and onStop unregisters and nulls it, so a repeated onStart never
	 * registers twice.
	 */
	private Audio95640$AudioServiceReceiver audioReceiver;

	private Audio95640$SetRingtoneReceiver ringtoneReceiver;

	private Audio95640$PlaylistManagerReceiver playlistReceiver;

	private Audio95640$AudioCacheServiceReceiver cacheReceiver;

	/** The action bar's share provider, handed a new intent when the track changes. */
	ShareActionProvider shareProvider;

	private AudioTask task;

	/**
	 * The list this screen shows. It is null until it is built from resources or delivered by the
	 * playlist manager, and isPlayingPlaylist compares it with the service's list.
	 */
	Playlist playlist;

	/**
	 * Null until the service connection supplies it, and set to null again in onDestroy, so nearly
	 * every handler checks it first.
	 */
	AudioService audioService;

	/**
	 * When null, each cache action falls back to starting AudioCacheService with an intent instead
	 * of calling it directly.
	 */
	AudioCacheService cacheService;

	/**
	 * Re-read from preferences on each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * A single reused toast, so a new message replaces the text of the one already showing.
	 */
	private Toast toast = null;

	/**
	 * Together with binding, keeps onStart and playTrack from binding twice. binding is raised
	 * when bindService is called, and onStop clears both flags.
	 */
	boolean bound = false;
	private boolean binding = false;

	/**
	 * These context-menu switches all start true and are never changed in this class, so each
	 * matching entry is offered. The ringtone entry also needs a phone device.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	/**
	 * True when the track resources must be expanded through the playlist manager. The flag is
	 * saved across recreation and gates both the save in onStop and the reload in onRestart.
	 */
	private boolean playlistExpandable;

	TextView timeCurrent;
	private TextView timeTotal;
	private TextView trackTitleView;
	SeekBar seekBar;
	/**
	 * Remembers a spinner request made before the refresh menu item existed. onCreateOptionsMenu
	 * replays it once refreshItem has been found.
	 */
	private boolean progressPending;

	boolean cacheBound;
	boolean blinkVisible = false;
	/**
	 * Raised while the activity hands over a non-configuration instance, and lowered again in
	 * onPause.
	 */
	private boolean retaining;
	/**
	 * Decides whether the options menu keeps its refresh item; it is saved in the instance state.
	 */
	private boolean needsRefresh;
	private MenuItem refreshItem;

	/**
	 * The list's scroll state from the saved bundle. onResume applies it once and then drops it.
	 */
	private Parcelable listState;
	/**
	 * Created while the activity is being built, so the runnables posted to it run on the UI
	 * thread.
	 */
	private final Handler handler = new Handler();
	private ServiceConnection serviceConnection = new Audio95640AudioConnection(this);
	private ServiceConnection cacheConnection = new Audio95640CacheConnection(this);

	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Added to list positions to get playlist indexes. This class never sets it, so it stays 0 and
	 * rows map one to one onto indexes.
	 */
	private int indexOffset;

	/**
	 * The scroll offset of the track-info dialog. It is saved while the dialog is shown so
	 * ScrollRestorer can put the description back where it was.
	 */
	int trackInfoScrollY;
	boolean showingTrackInfo;
	private View trackInfoView;
	/**
	 * These fields feed dialog 2. A null or empty field hides its heading, its divider and its
	 * text.
	 */
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String trackShoutcast;
	String trackDescription;
	/**
	 * Cleared in onCreate, and in updateListAdapter once both a playlist and a service exist.
	 */
	boolean autoPlayPending;
	/**
	 * The display rotation read at the end of onCreate, or -1 when no display is returned.
	 */
	private int rotation = -1;
	PlaylistLoadTask loadTask;
	/**
	 * The last text given to setTrackTitle. The receiver compares it with the no_track string
	 * before blanking the title, and it is saved across recreation.
	 */
	String statusText;

	static String formatTime(int millis) {
		return TimeFormatter.format(millis);
	}

	/**
	 * Builds the text for sharing one item. The title is followed by the non-empty album, artist
	 * and year in parentheses, separated by commas, and then by the URI when the item allows
	 * sharing it. With no title only the URI is used, and a null item gives empty text. Example:
	 * title "A" with artist "B" and year "2" gives "A (B, 2)". The result always goes through the
	 * listening_to string.
	 */
	private String getNowPlayingText(AudioItem item) {
		String audioText = "";
		String title = null;
		boolean hasAlbum;
		boolean hasArtist;
		boolean hasYear;

		if (item != null) {
			title = item.getTitle();
			if (title != null && title.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				hasAlbum = (album != null && album.length() > 0);
				hasArtist = (artist != null && artist.length() > 0);
				hasYear = (year != null && year.length() > 0);
				if (hasAlbum || hasArtist || hasYear) {
					audioText = title + " (";
					if (hasAlbum) {
						audioText += album;
						if (hasArtist)
							audioText += ", " + artist;
						if (hasYear)
							audioText += ", " + year;
					} else if (hasArtist) {
						audioText += artist;
						if (hasYear)
							audioText += ", " + year;
					} else if (hasYear) {
						audioText += year;
					}
					audioText += ")";
				} else {
					audioText = title;
				}
				if (item.shareWithUri()) {
					if (audioText.length() > 0)
						audioText += " ";
					audioText += item.getUri();
				}
			} else {
				String url = item.getUri();
				if (url != null && url.length() > 0) {
					audioText = item.getUri();
				}
			}
		}

		return getString(R.string.listening_to, audioText);
	}

	/**
	 * Checks everything before handing an item to SetRingtoneService: external storage must be
	 * mounted, a playlist must exist, the index must be valid, the track must not be a live
	 * stream, and a ringtone needs a phone device. Each failed check shows a toast and returns.
	 * The service receives the item, the playlist folder and the RingtoneManager type.
	 */
	private void setAsSound(int position, int soundType) {
		String storageState = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(storageState)) {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, getTypeName(soundType)), Toast.LENGTH_LONG)
					.show();
			return;
		}

		String folder = null;
		Playlist playlist = this.playlist;
		AudioItem item = null;
		if (playlist != null) {
			if (playlist.isValidIndex(position))
				item = playlist.getItem(position);
			folder = playlist.getFolder();
		} else {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}

		if (item == null) {
			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			return;
		}

		if (item.getTrackType().isLiveStream()) {
			Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeName(soundType)),
					Toast.LENGTH_LONG).show();
			return;
		}

		// Notification and alarm sounds are allowed without telephony; only the ringtone type is
		// refused.
		if (!isPhoneDevice() && soundType == RingtoneManager.TYPE_RINGTONE) {
			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			return;
		}

		Intent intent = new Intent(this, SetRingtoneService.class);
		intent.putExtra("com.velreNo.MaherZain2016.SetRingtoneService.AUDIO_ITEM", item);
		intent.putExtra("com.velreNo.MaherZain2016.SetRingtoneService.AUDIO_FOLDER", folder);
		intent.putExtra("com.velreNo.MaherZain2016.SetRingtoneService.RINGTONE_TYPE", soundType);

		startService(intent);
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing maxAgeMillis as the age
	 * limit. onCreate passes 0 while track info is being restored and one day otherwise, and
	 * onRestart passes one day. The playlist receiver handles PLAYLIST_LOADED, and answers
	 * PLAYLIST_NOT_LOADED by expanding.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.velreNo.MaherZain2016.Audio95640.PlaylistManager.action.LOAD", null, this,
				Audio95640_PlaylistManager.class);
		intent.putExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.FILENAME", "Audio95640_playlist.json");
		intent.putExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps its playlist, so the list
	 * keeps a single adapter. It then restores the scroll position written by saveListState, and
	 * both values default to 0.
	 */
	private void updateListAdapter(ListView listView) {
		if (listView == null) {
			return;
		}

		if (getListAdapter() == null) {
			setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio95640));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}

		// listIndex and listTop are written by saveListState, in onPause and before a refresh.
		final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			int listIndex = prefs.getInt("listIndex", 0);
			int listTop = prefs.getInt("listTop", 0);
			getListView().setSelectionFromTop(listIndex, listTop);
		}

		// A pending autoplay starts track 0 when the service is idle, or is busy on another list.
		// The flag is cleared once both the playlist and the service exist.
		if (autoPlayPending && playlist != null && audioService != null) {
			boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
			if (audioService.shouldAutoPlay() || (audioService.isNewPlaylistPending() && !isCurrentPlaylist)) {
				playTrack(0);
			}
			autoPlayPending = false;
		}
	}

	/**
	 * A static entry point so the receiver classes can reach the private updateListAdapter.
	 */
	static void refreshListAdapter(Audio95640 audio, ListView listView) {
		audio.updateListAdapter(listView);
	}

	/**
	 * Fills the fields for dialog 2 from an item and an optional stream source. Without a source
	 * the shoutcast text is empty. With one, the song title goes below the item title after a
	 * blank line, and the shoutcast text lists the online status, listener counts and bitrate on
	 * separate lines. Artist, album and year are always blanked here.
	 */
	static void postTrackInfo(Audio95640 audio, AudioItem currentItem, StreamSource streamSource) {
		if (streamSource == null || streamSource == StreamSource.none()) {
			audio.trackTitle = currentItem.getTitle();
			audio.trackShoutcast = "";
		} else {
			String newlineChar = System.getProperty("line.separator");
			if (streamSource.getSongTitle().length() > 0) {
				audio.trackTitle = currentItem.getTitle() + newlineChar + newlineChar + streamSource.getSongTitle();
			} else {
				audio.trackTitle = currentItem.getTitle();
			}
			// A status of 0 reads as offline and any other value as online.
			audio.trackShoutcast = (streamSource.getStatus() != 0 ? audio.getString(R.string.metadata_status_online)
					: audio.getString(R.string.metadata_status_offline)) + newlineChar
					+ audio.getString(R.string.metadata_current_listeners, streamSource.getCurrentListeners(), streamSource.getUniqueListeners())
					+ newlineChar + audio.getString(R.string.metadata_peak_listeners, streamSource.getPeakListeners()) + newlineChar
					+ audio.getString(R.string.metadata_max_listeners, streamSource.getMaxListeners()) + newlineChar
					+ audio.getString(R.string.metadata_bitrate, streamSource.getBitrate());
		}

		audio.trackArtist = "";
		audio.trackAlbum = "";
		audio.trackYear = "";
		audio.trackDescription = currentItem.getDescription();
	}

	/**
	 * Marked volatile, so a write from another thread is seen by the UI thread. onPrepareDialog
	 * compares a live stream's URL with it before fetching, and it is saved across recreation.
	 */
	volatile String lastBad7Html;
	/**
	 * The item whose info dialog 3 is fetching. A non-null value also makes onCreate drop the
	 * playlist age limit to 0.
	 */
	AudioItem gettingTrackInfo;
	/**
	 * The running metadata task, cancelled in onDestroy.
	 */
	InfoTask infoTask;

	/**
	 * Marks the fetch as finished by clearing both markers, then shows the result on the UI thread
	 * through the handler.
	 */
	private void postInfoTask(final AudioItem currentItem, final StreamSource streamSource) {
		infoTask = null;
		gettingTrackInfo = null;
		if (handler != null) {
			handler.post(new Audio95640ShowTrackInfoRunnable(this, currentItem, streamSource));
		}
	}

	/**
	 * Any order other than SHUFFLE shows the off icon.
	 */
	private void updateShuffleIcon(PlayOrder playOrder) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);

		if (shuffleIndicator != null)
			switch (playOrder) {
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

	/**
	 * Applies the order to this screen's list and to the service's list, then stores it under
	 * PLAYLIST_MODE, which getPlayOrder reads back. For SHUFFLE the local list is always
	 * reshuffled. The service's list is reshuffled only when hasSamePlayOrder reports false
	 * against the local list, or when there is no local list. A null or empty toastText shows
	 * nothing.
	 */
	private void setPlayOrder(PlayOrder playOrder, String toastText) {
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist aPlaylist = null;
		if (audioService != null) {
			aPlaylist = audioService.getPlaylist();
		}
		if (aPlaylist != null) {
			aPlaylist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				boolean isCurrentPlaylist = false;
				if (playlist != null) {
					isCurrentPlaylist = aPlaylist.hasSamePlayOrder(playlist);
				}

				if (!isCurrentPlaylist) {
					aPlaylist.shuffle();
				}
			}
		}

		updateShuffleIcon(playOrder);

		SharedPreferences prefs = getSharedPreferences("com.velreNo.MaherZain2016.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("PLAYLIST_MODE", playOrder.name());
				prefsEditor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	private void updateRepeatIcon(RepeatMode repeatMode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);

		if (repeatIndicator != null)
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

	/**
	 * Sets the mode on the service and on the local list separately, skipping whichever is null.
	 * It then stores REPEAT_MODE, which getRepeatMode reads back.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		updateRepeatIcon(repeatMode);

		SharedPreferences prefs = getSharedPreferences("com.velreNo.MaherZain2016.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("REPEAT_MODE", repeatMode.name());
				prefsEditor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * Exactly one of play and pause is shown. Pause shows only when playing is true and the
	 * service is on this screen's list, so playback of another list still shows play here. Both
	 * buttons are looked up once and cached.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		boolean isPlayingList = (playing && isPlayingPlaylist());

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlayingList) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlayingList) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only with a bound cache service, a non-empty URL and an existing file at the path the
	 * cache gives for that URL.
	 */
	static boolean isCached(Audio95640 audio, String url) {
		return audio.cacheService != null && url != null && url.length() > 0
				&& new File(audio.cacheService.getFilePath(url)).exists();
	}

	/**
	 * A null value never differs, so a live stream without a URL goes straight to postInfoTask
	 * with no stream source.
	 */
	private boolean differsFromLastHtml(String html) {
		return html != null && (!html.equals(lastBad7Html));
	}

	/**
	 * Plays the given index. It marks the index current on the local list, hands that list to the
	 * service and sends the play action with TRACK_INDEX. Nothing is sent if the adapter has no
	 * item at the index or no service is known yet. If unbound it binds with the same intent;
	 * otherwise it refreshes the seek bar at once.
	 */
	void playTrack(int newIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(newIndex);
		}

		AudioItem item = (AudioItem) getListAdapter().getItem(newIndex);
		if (item == null || audioService == null) {
			return;
		}

		audioService.setPlaylist(this.playlist);
		audioService.reset();
		audioService.setAutoPlay(false);

		Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
		intent.putExtra("com.velreNo.MaherZain2016.extra.TRACK_INDEX", newIndex);
		startService(intent);

		// Dropping the cached title view makes the next updateSeekBar refill the title from the
		// service.
		trackTitleView = null;

		if (!bound) {
			// Raised before binding, so an onStart arriving while this request is pending does not
			// bind again.
			binding = true;
			bindService(intent, serviceConnection, BIND_AUTO_CREATE);
		} else {
			updateSeekBar();
		}
	}

	static void postInfo(Audio95640 audio, AudioItem currentItem, StreamSource streamSource) {
		audio.postInfoTask(currentItem, streamSource);
	}

	// Hands the freshly loaded playlist to the service, keeping the track that is currently playing.
	static void syncServicePlaylist(Audio95640 audio, Playlist newPlaylist) {
		if (audio.audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audio.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareUpdate();
				// When the service already holds this screen's list object, nothing needs moving.
				// Otherwise the new list must be the same playlist, or the service is left
				// untouched.
				if (!servicePlaylist.isSameInstance(audio.playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service list's index is kept only if it still points at the item being
					// played. Otherwise the item is looked up in the new list, first with indexOf
					// and then by URI. Example: the service list is at -1 while item X plays and X
					// sits at 4 in the new list, so 4 becomes current. An index still at -1 or out
					// of range leaves the new list's index as it was.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), audio.audioService.getCurrentItem())) {
						AudioItem currentItem = audio.audioService.getCurrentItem();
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
				// The new list takes the service's playback state whichever branch ran.
				newPlaylist.setPlaybackState(audio.audioService.getState());
			}
			// Also reached when the service had no list, so a freshly bound service receives the
			// loaded list.
			audio.audioService.setPlaylist(newPlaylist);
			audio.audioService.reset();
		}
	}

	static void updatePlayPause(Audio95640 audio, boolean playing) {
		audio.updatePlayPauseButtons(playing);
	}

	/**
	 * Creates the toast once with empty text, then sets the text and shows it for each non-empty
	 * message.
	 */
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

	static boolean isNewHtml(Audio95640 audio, String html) {
		return audio.differsFromLastHtml(html);
	}

	/**
	 * Accepts only the three RingtoneManager types; any other value throws
	 * IllegalArgumentException, so callers must pass one of them.
	 */
	private String getTypeName(int soundType) {
		String typeName;
		switch (soundType) {
			case RingtoneManager.TYPE_RINGTONE:
				typeName = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				typeName = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				typeName = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + soundType);
		}

		return typeName;
	}

	/**
	 * Looks the label up once and caches it; if the layout has no such view, the text is dropped.
	 */
	private void setTimeTotal(String timeString) {
		if (timeTotal == null) {
			timeTotal = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotal != null) {
			timeTotal.setText(timeString);
		}
	}

	/**
	 * Always returns 0, the value just stored.
	 */
	static int resetTrackInfoScroll(Audio95640 audio) {
		audio.trackInfoScrollY = 0;
		return 0;
	}

	final void setTimeCurrent(String timeString) {
		if (timeCurrent == null) {
			timeCurrent = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(timeString);
		}
	}

	static AudioItem clearGettingTrackInfo(Audio95640 audio) {
		audio.gettingTrackInfo = null;
		return null;
	}

	/**
	 * Asks the playlist manager to expand this screen's playlist from the resource arrays and to
	 * save the result to the JSON file. Unlike the path in onCreate, fromResources is not called
	 * here; the array ids travel in the intent instead. The built list, carrying the current order
	 * and repeat mode, is published in the manager's static slot before the request is sent. The
	 * spinner stays up until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.velreNo.MaherZain2016.Audio95640.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio95640_PlaylistManager.class);

		PlaylistExpander expander = new PlaylistExpander(this);

		Playlist playlist = expander.setId("Audio95640/playlist_493761_503402_95640")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlayOrder(getPlayOrder())
				.setRepeatMode(getRepeatMode())
				.setOwner(this.getClass().getName())
				.build();
		if (playlist != null) {
			Audio95640_PlaylistManager.setCurrentPlaylist(playlist);

			intent.putExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.FILES_RES_ID", R.array.Audio95640_track_files);
			intent.putExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio95640_track_titles);
			intent.putExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio95640_track_descriptions);
			intent.putExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio95640_track_types);
			intent.putExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.FILENAME", "Audio95640_playlist.json");
			intent.putExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);

			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

			ListView listView = getListView();
			updateListAdapter(listView);
		}
	}

	/**
	 * Stores the text in statusText even when there is no title view, so it survives recreation
	 * and feeds the receiver's stop checks.
	 */
	final void setTrackTitle(String title) {
		statusText = title;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	static InfoTask clearInfoTask(Audio95640 audio) {
		audio.infoTask = null;
		return null;
	}

	/**
	 * Preferences take priority: the stored REPEAT_MODE name goes through valueOf, defaulting to
	 * OFF. The playlist and service fallbacks run only when no preferences object comes back. A
	 * stored name that is not a RepeatMode constant makes valueOf throw IllegalArgumentException.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;

		SharedPreferences prefs = getSharedPreferences("com.velreNo.MaherZain2016.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
	 * Works like getRepeatMode, using PLAYLIST_MODE with SEQUENTIAL as the default.
	 */
	final PlayOrder getPlayOrder() {
		PlayOrder playOrder = null;

		SharedPreferences prefs = getSharedPreferences("com.velreNo.MaherZain2016.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			playOrder = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}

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
	 * Stores the first visible row and its top pixel offset, which updateListAdapter passes to
	 * setSelectionFromTop so the list reopens at the same place. With no rows the offset is 0.
	 * When a playlist exists, its playback state and current index are stored too.
	 */
	private void saveListState() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = v == null ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putInt("listIndex", index);
				prefsEditor.putInt("listTop", top);
				if (playlist != null) {
					prefsEditor.putString("playerState", playlist.getState().name());
					prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				prefsEditor.commit();
			}
		}
	}

	/**
	 * True only when both exist and the service's list is the same playlist as this screen's. The
	 * receivers and the prev/next buttons use it to ignore or redirect events that concern other
	 * lists.
	 */
	final boolean isPlayingPlaylist() {
		boolean isPlaying = false;
		if (audioService != null && playlist != null) {
			isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
		}

		return isPlaying;
	}

	/**
	 * Does nothing until the time label has been looked up. Otherwise it stops the blink and
	 * forces the label visible.
	 */
	static void stopTimeBlink(Audio95640 audio) {
		if (audio.loadingController != null && audio.timeCurrent != null) {
			audio.loadingController.stopBlinking();
			audio.timeCurrent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE rules the device out for
	 * ringtones.
	 */
	private boolean isPhoneDevice()
	{
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Picks the share text in order of priority. First comes the service's now-playing text when
	 * it has a track (skipped if it equals no_track), plus the URI when the item allows it. Next
	 * is the local list's current item through getNowPlayingText. Last is listening_to with the
	 * app name. The result is a plain-text ACTION_SEND intent.
	 */
	Intent createShareIntent() {
		String audioText = "";
		if (audioService != null && audioService.hasTrack()) {
			String itemTitle = audioService.getNowPlayingText();
			if (itemTitle != null && itemTitle.length() > 0 && !itemTitle.equals(getString(R.string.no_track))) {
				audioText = getString(R.string.listening_to, itemTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shareWithUri()) {
				if (audioText.length() > 0)
					audioText += " ";
				audioText += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			audioText = getNowPlayingText(playlist.getCurrentItem());
		}

		if (audioText.length() == 0) {
			audioText = getString(R.string.listening_to, ThemeUtils.getAppName(this, themeId));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");

		shareIntent.putExtra(Intent.EXTRA_TEXT, audioText);

		return shareIntent;
	}

	/**
	 * If the menu is not built yet, the request is kept in progressPending and replayed by
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Unlike updateSeekBar, this looks the bar up only when the field is null.
	 */
	static void resetSeekBar(Audio95640 audio) {
		if (audio.seekBar == null) {
			audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
		}
		if (audio.seekBar != null) {
			audio.seekBar.setProgress(0);
		}
		audio.setTimeCurrent("0:00");
	}

	/**
	 * Also drops any pending request, so a spinner asked for before the menu existed is not shown
	 * later.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}

		progressPending = false;
	}

	/**
	 * Drives the blinking time label that startTimeBlink and stopTimeBlink control.
	 */
	LoadingController loadingController = new LoadingController(new LoadingCallback(this));

	/**
	 * Posted one second ahead by updateSeekBar while the service is playing.
	 */
	Runnable progressUpdater = new Audio95640ProgressUpdater(this);

	/**
	 * Always looks the bar up again, since onStop clears the field. Only while the service plays
	 * this screen's list is the bar enabled and filled: the maximum and total time come from
	 * getDuration, and the progress and current time from getPosition, with -1 from either shown
	 * as 0:00. Each call also reinstalls the seek listener and resets the play/pause buttons.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());

					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int currentPosition = audioService.getPosition();
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						setTimeCurrent(TimeFormatter.format(currentPosition));
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}

					int totalTime = audioService.getDuration();
					if (totalTime != -1) {
						setTimeTotal(TimeFormatter.format(totalTime));
					} else {
						setTimeTotal("0:00");
					}

					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));

				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The manager reads the list from its static current-playlist slot, so the slot is set before
	 * the SAVE intent is sent.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.velreNo.MaherZain2016.Audio95640.PlaylistManager.action.SAVE", null, this,
				Audio95640_PlaylistManager.class);
		intent.putExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.FILENAME", "Audio95640_playlist.json");
		Audio95640_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	static void startTimeBlink(Audio95640 audio) {
		if (audio.loadingController != null) {
			audio.loadingController.startBlinking();
		}
	}

	/**
	 * The icons follow the stored preferences, not the playlist's own fields.
	 */
	static void updateModeIcons(Audio95640 audio) {
		audio.updateShuffleIcon(audio.getPlayOrder());
		audio.updateRepeatIcon(audio.getRepeatMode());
	}

	static void playFirstTrack(Audio95640 audio) {
		audio.playTrack(0);
	}

	/**
	 * Always returns false, the value just stored.
	 */
	static boolean clearAutoPlayPending(Audio95640 audio) {
		audio.autoPlayPending = false;
		return false;
	}

	static PlaylistLoadTask clearLoadTask(Audio95640 audio) {
		audio.loadTask = null;
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		AnalyticsTracker.onBackPressed(this);
		super.onBackPressed();
	}	

	/**
	 * Routes the control buttons. Play reattaches this screen's list to the service and starts
	 * from its current index, or from 0 with no list. Prev and next go to the service only while
	 * it plays this list; otherwise they just move the local current index and redraw the rows, so
	 * the next play starts from the chosen track. Shuffle toggles between the two orders, and
	 * repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each with a toast.
	 */
	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}

		int playlistPosition = 0;

		int id = v.getId();

		if (id == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.reset();
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				playlistPosition = (playlist != null) ? playlist.getCurrentIndex() : 0;
				intent.putExtra("com.velreNo.MaherZain2016.extra.TRACK_INDEX", playlistPosition);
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
			if (isPlayingPlaylist()) {
				startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
			} else if (playlist != null) {
				playlist.previous();

				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.next) {
			if (isPlayingPlaylist()) {
				startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
			} else if (playlist != null) {
				playlist.next(AdvanceType.MANUAL);

				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.indicator_shuffle_box) {
			if (getPlayOrder() == PlayOrder.SEQUENTIAL) {
				setPlayOrder(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setPlayOrder(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if (id == R.id.indicator_repeat_box) {
			RepeatMode repeatMode = getRepeatMode();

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
		}
	}

	/**
	 * Item ids are the row positions set in onCreateContextMenu and group ids select the action,
	 * so index is the playlist index of the pressed row. Groups 14 and 15 both play the row.
	 * Pause, stop and rewind act on the service only for the current track of the list it plays;
	 * rewinding any other row just resets its cache priority. Cache actions call the bound cache
	 * service, or start AudioCacheService when it is not bound.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;

		int id = item.getItemId();
		if (id != -1) {
			int index = item.getItemId() + indexOffset;
			switch (item.getGroupId()) {
				case 1:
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
					if (shareEnabled) {
						Intent shareIntent = null;

						if (playlist != null) {
							AudioItem contextItem = playlist.getItem(index);
							if (contextItem != null) {
								String audioText = getNowPlayingText(contextItem);
								if (audioText.length() == 0) {
									audioText = getString(R.string.listening_to, ThemeUtils.getAppName(this, themeId));
								}

								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");

								shareIntent.putExtra(Intent.EXTRA_TEXT, audioText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}

						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				case 6:
					if (playlist != null) {
						final AudioItem contextItem = playlist.getItem(index);
						if (contextItem != null) {
							gettingTrackInfo = contextItem;
							// Dialog 3 is the progress dialog; its onPrepareDialog step starts the
							// fetch for gettingTrackInfo.
							showDialog(3);
						}
					}
					break;
				case 11:
					if (playlist != null) {
						AudioItem contextItem = playlist.getItem(index);
						if (contextItem != null && contextItem.isDownloadable() && !contextItem.getTrackType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.startDownload(contextItem.getUri(), false, true);
							} else {
								Intent cacheIntent = new Intent("com.velreNo.MaherZain2016.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("com.velreNo.MaherZain2016.extra.FROM_URI", contextItem.getUri());
								// With AUTOPLAY true, the cache receiver plays the item when
								// DOWNLOADED or ALREADY_IN_CACHE arrives, provided the item is
								// still in this list.
								cacheIntent.putExtra("com.velreNo.MaherZain2016.extra.AUTOPLAY", true);

								startService(cacheIntent);
							}
						}
					}
					break;
				case 12:
					if (playlist != null) {
						AudioItem contextItem = playlist.getItem(index);
						if (contextItem != null && contextItem.isDownloadable() && !contextItem.getTrackType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.startDownload(contextItem.getUri(), false, false);
							} else {
								Intent cacheIntent = new Intent("com.velreNo.MaherZain2016.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("com.velreNo.MaherZain2016.extra.FROM_URI", contextItem.getUri());
								cacheIntent.putExtra("com.velreNo.MaherZain2016.extra.AUTOPLAY", false);

								startService(cacheIntent);
							}
						}
					}
					break;
				case 13:
					if (playlist != null && cacheService != null) {
						AudioItem contextItem = playlist.getItem(index);
						if (contextItem != null) {
							cacheService.cancelDownload(contextItem.getUri());
						}
					}
					break;
				case 14:
					playTrack(index);
					break;
				case 15:
					playTrack(index);
					break;
				case 16:
					if (audioService != null && isPlayingPlaylist() && playlist != null && playlist.isCurrentIndex(index)) {
						audioService.reset();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
					break;
				case 17:
					if (audioService != null && isPlayingPlaylist() && playlist != null && playlist.isCurrentIndex(index)) {
						audioService.reset();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
					break;
				case 18:
					if (audioService != null && playlist != null) {
						boolean updated = false;
						if (isPlayingPlaylist() && playlist != null && playlist.isCurrentIndex(index)) {
							audioService.reset();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (cacheService != null) {
								cacheService.setPriority(playlist.getItemUri(index), 0);
							}
							updated = true;
						} else {
							if (cacheService != null) {
								cacheService.setPriority(playlist.getItemUri(index), 0);
								updated = true;
							}
						}

						if (updated) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19:
					if (playlist != null) {
						AudioItem contextItem = playlist.getItem(index);
						if (contextItem != null) {
							if (cacheService != null) {
								cacheService.deleteCached(contextItem.getUri());
							} else {
								Intent deleteIntent = new Intent("com.velreNo.MaherZain2016.AudioCache.action.DELETE", null,
										getApplicationContext(), AudioCacheService.class);
								deleteIntent.putExtra("com.velreNo.MaherZain2016.extra.FROM_URI", contextItem.getUri());

								startService(deleteIntent);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	/**
	 * Inflates the control bar into its stub, wires the buttons, applies the theme and background,
	 * and restores the track-info and refresh state before obtaining a playlist. If the manager is
	 * idle, an expandable playlist is loaded from the saved JSON, and any other playlist is built
	 * directly from the resource arrays. If the manager is busy, the list arrives through the
	 * playlist receiver, so only the refresh flags and the spinner are set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the inflated root's own id instead of replacing it.
			stub.setInflatedId(View.NO_ID);
			View mainView = stub.inflate();
			if (mainView == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView textView = (TextView) mainView.findViewById(R.id.track_title);
				if (textView != null) {
					try {
						textView.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}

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

		View shuffleIndicatorBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleIndicatorBox != null) {
			shuffleIndicatorBox.setOnClickListener(this);
		}

		View repeatIndicatorBox = findViewById(R.id.indicator_repeat_box);
		if (repeatIndicatorBox != null) {
			repeatIndicatorBox.setOnClickListener(this);
		}

		if (themeId == -1) {
			themeId = ThemeUtils.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeUtils.applyActionBar(actionBar, false, themer.getSettings(this, "classic"));
			ThemeUtils.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio95640_background_image);
		}

		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7f333333);
		}

		boolean hasInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBad7Html = savedInstanceState.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + lastBad7Html;
			gettingTrackInfo = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			hasInfo = gettingTrackInfo != null || showingTrackInfo;
			trackTitle = savedInstanceState.getString("TrackInfoTitle");
			trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackArtist = savedInstanceState.getString("TrackInfoArtist");
			trackYear = savedInstanceState.getString("TrackInfoYear");
			trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needsRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		autoPlayPending = false;
		if (!Audio95640_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio95640_track_types, R.array.Audio95640_track_files);
			if (playlistExpandable) {
				needsRefresh = true;
				long maxAge = (showingTrackInfo || hasInfo ? 0 : DateUtils.DAY_IN_MILLIS); // 1 day
				loadPlaylist(maxAge);
			} else {
				PlaylistExpander expander = new PlaylistExpander(this);

				playlist = expander.setId("Audio95640/playlist_493761_503402_95640")
						.fromResources(this, R.array.Audio95640_track_files, R.array.Audio95640_track_titles, R.array.Audio95640_track_descriptions, R.array.Audio95640_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlayOrder(getPlayOrder())
						.setRepeatMode(getRepeatMode())
						.setOwner(this.getClass().getName())
						.build();
				updateListAdapter(listView);
				updateModeIcons(this);
			}
		} else {
			// After recreation the saved flags are kept; a fresh start works them out from the
			// resources.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio95640_track_types, R.array.Audio95640_track_files);
				needsRefresh = playlistExpandable;
			}
			if (Audio95640_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
	    AnalyticsTracker.attach(this, contentLayout);
	    AppTracker.init(this);

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Adds entries only for a valid playlist index. Each entry's item id is the row position, so
	 * onContextItemSelected can add indexOffset back. Track info is offered only when the item is
	 * non-null.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		int index = info.position + indexOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);

			if (item != null) {
				menu.setHeaderTitle(item.getTitle());

				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && isPhoneDevice()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}

			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}

			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}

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

	/**
	 * Dialog 0 is the about box. Dialog 2 shows track info around a view kept in trackInfoView,
	 * and dialog 3 is an indeterminate progress dialog shown while fetching. The activity creates
	 * each managed dialog once and reuses it, so per-show content is set in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
			case 0:
				dialog = AboutDialogs.createAboutDialog(this);
				break;
			case 2:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
						.setOnCancelListener(new TrackInfoCancelListener(this))
						.create();
				break;
			case 3:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new GettingTrackInfoCancelListener(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	/**
	 * Attaches a share provider loaded with the current share intent and keeps it in shareProvider
	 * so the receiver can update it. The refresh item is kept only when needsRefresh is set, and a
	 * spinner requested earlier is shown now that the item exists.
	 */
	@Override	
	public boolean onCreateOptionsMenu(Menu menu) {		
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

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

		refreshItem = null;
		if (needsRefresh) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}	

	/**
	 * Cancels any metadata task and drops the service and background image references.
	 */
	@Override
	protected void onDestroy() {
		AnalyticsTracker.onDestroy(this); 
		
		super.onDestroy();
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		gettingTrackInfo = null;
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * A tap plays the row; a negative index is ignored.
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		int index = indexOffset + position;
		
		if (index >= 0) {
			playTrack(index);
		}

		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * Refresh saves the scroll position first, so the list reopens where it was after expanding.
	 * The shuffle items leave handled false, so ThemeUtils and super also see them. The repeat
	 * items count as handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				handled = true;
				break;

			case R.id.refresh:
				saveListState();
				expandPlaylist();
				handled = true;
				break;

			case R.id.share:
				startActivity(createShareIntent());
				handled = true;
				break;

			case R.id.shuffle_mode_on:
				setPlayOrder(PlayOrder.SHUFFLE, null);
				break;

			case R.id.shuffle_mode_off:
				setPlayOrder(PlayOrder.SEQUENTIAL, null);
				break;

			case R.id.repeat_mode_off:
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
				if (isPlayingPlaylist() && audioService.getState() != PlaybackState.Stopped) {
					getListView().setSelection(playlist.getCurrentIndex() - indexOffset);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				handled = true;
				break;
		}

		return handled || ThemeUtils.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Saves the scroll position and playback state that updateListAdapter reads back, and lowers
	 * retaining.
	 */
	@Override
	protected void onPause() {
	    AnalyticsTracker.onPause(this);
		super.onPause();
		saveListState();

		retaining = false;
	}

	/**
	 * For dialog 2, the artist, album, year, shoutcast and description each show their heading,
	 * divider and text only when non-empty, and a missing title shows track_has_no_title. For
	 * dialog 3 it starts the fetch. A live stream queries stream metadata unless its URL matches
	 * lastBad7Html. An asset is read through an asset descriptor, and any other track loads from
	 * its URI. Failures post an error runnable, and a null item posts a no-info runnable.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == 2) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (titleTextView != null) {
						if (trackTitle != null && trackTitle.length() > 0) {
							titleTextView.setText(trackTitle);
						} else {
							titleTextView.setText(getString(R.string.track_has_no_title));
						}
					}

					View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
					View artistLineView = trackInfoView.findViewById(R.id.artist_line);
					TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);

					if (trackArtist != null && trackArtist.length() > 0) {
						if (artistHeadingView != null) {
							artistHeadingView.setVisibility(View.VISIBLE);
						}
						if (artistLineView != null) {
							artistLineView.setVisibility(View.VISIBLE);
						}
						if (artistTextView != null) {
							artistTextView.setText(trackArtist);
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

					View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
					View albumLineView = trackInfoView.findViewById(R.id.album_line);
					TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);

					if (trackAlbum != null && trackAlbum.length() > 0) {
						if (albumHeadingView != null) {
							albumHeadingView.setVisibility(View.VISIBLE);
						}
						if (albumLineView != null) {
							albumLineView.setVisibility(View.VISIBLE);
						}
						if (albumTextView != null) {
							albumTextView.setText(trackAlbum);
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

					View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
					View yearLineView = trackInfoView.findViewById(R.id.year_line);
					TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);

					if (trackYear != null && trackYear.length() > 0) {
						if (yearHeadingView != null) {
							yearHeadingView.setVisibility(View.VISIBLE);
						}
						if (yearLineView != null) {
							yearLineView.setVisibility(View.VISIBLE);
						}
						if (yearTextView != null) {
							yearTextView.setText(trackYear);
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

					View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackShoutcast != null && trackShoutcast.length() > 0) {
						if (shoutcastHeadingView != null) {
							shoutcastHeadingView.setVisibility(View.VISIBLE);
						}
						if (shoutcastLineView != null) {
							shoutcastLineView.setVisibility(View.VISIBLE);
						}
						if (shoutcastTextView != null) {
							shoutcastTextView.setText(trackShoutcast);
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

					View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackDescription != null && trackDescription.length() > 0) {
						if (descriptionHeadingView != null) {
							descriptionHeadingView.setVisibility(View.VISIBLE);
						}
						if (descriptionLineView != null) {
							descriptionLineView.setVisibility(View.VISIBLE);
						}
						if (descriptionTextView != null) {
							descriptionTextView.setText(trackDescription);
							descriptionTextView.setVisibility(View.VISIBLE);

							ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// Posted so the saved scroll offset is applied once the dialog's
								// views have been laid out.
								scrollView.post(new ScrollRestorer(this, scrollView));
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
		} else if (id == 3) {
			final AudioItem currentItem = gettingTrackInfo;
			if (currentItem != null) {
				if (currentItem.getTrackType().isLiveStream()) {
					String url = currentItem.getUri();
					// A null URL, or one equal to lastBad7Html, skips the fetch and shows the item
					// without a stream source.
					if (differsFromLastHtml(url)) {
						gettingTrackInfo = currentItem;

						MetadataCallback metadataCallback = new MetadataCallback(this, currentItem);

						MetadataFetchTask task = new MetadataFetchTask(metadataCallback);
						infoTask = task;
						task.execute(url);
					} else {
						postInfoTask(currentItem, StreamSource.none());
					}
				} else {
					gettingTrackInfo = currentItem;

					Audio95640TrackInfoCallback callback = new Audio95640TrackInfoCallback(this, currentItem);

					if (currentItem.isAsset()) {
						MetadataLoader assetMetadataTask = new MetadataLoader(callback);
						infoTask = assetMetadataTask;

						try {
							String streamUrl = currentItem.getUri();
							// Asset paths are relative to the playlist folder; an empty folder,
							// or no playlist yet (still loading), means the asset root.
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								streamUrl = folder + "/" + streamUrl;
							}

							// openFd throws IOException when the asset cannot be opened. The catch
							// clears both markers and posts an error runnable.
							AssetFileDescriptor afd = getAssets().openFd(streamUrl);
							assetMetadataTask.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							infoTask = null;
							gettingTrackInfo = null;
							if (handler != null) {
								handler.post(new TrackInfoErrorRunnable(this, currentItem));
							}
						}
					} else {
						UrlMetadataTask urlMetadataTask = new UrlMetadataTask(callback);
						infoTask = urlMetadataTask;

						urlMetadataTask.execute(currentItem.getUri());
					}
				}
			} else {
				if (handler != null) {
					handler.post(new NoTrackInfoRunnable(this));
				}
			}
		}
	}

	/**
	 * Each time the menu opens, checks the submenu items that match the stored order and repeat
	 * mode.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu shuffleMenu = shuffleItem.getSubMenu();
			if (shuffleMenu != null) {
				PlayOrder playOrder = getPlayOrder();
				MenuItem shuffleModeItem = shuffleMenu.findItem(playOrder == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on);
				if (shuffleModeItem != null) {
					shuffleModeItem.setChecked(true);
				}
			}
		}

		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu repeatMenu = repeatItem.getSubMenu();
			if (repeatMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				MenuItem repeatModeItem = null;

				int id = R.id.repeat_mode_off;
				switch (repeatMode) {
					case OFF:
						id = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						id = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						id = R.id.repeat_mode_all;
						break;
				}
				repeatModeItem = repeatMenu.findItem(id);
				if (repeatModeItem != null) {
					repeatModeItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Reloads an expandable playlist according to the manager's saved status. EXPANDED expands
	 * again, SAVED loads the JSON with a one-day limit, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AnalyticsTracker.onRestart();
			PlaylistStatus playlistStatus = Audio95640_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS); // 1 day
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);

		// Kept until onResume applies it to the list view and clears it.
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (listState != null) {
			ListView list = getListView();
			list.onRestoreInstanceState(listState);
			listState = null;
		}
		
		AnalyticsTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retaining = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves everything onCreate reads back: the list scroll, the track-info fields, the refresh
	 * flags and the status text. GettingTrackInfo is written only when it is set. The dialog's
	 * scroll offset is written only while track info is showing; otherwise no offset is written
	 * and onCreate reads 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (gettingTrackInfo != null) {
			outState.putParcelable("GettingTrackInfo", gettingTrackInfo);
		}
		outState.putString("LastBad7Html", lastBad7Html);

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackTitle);
		outState.putString("TrackInfoAlbum", trackAlbum);
		outState.putString("TrackInfoArtist", trackArtist);
		outState.putString("TrackInfoYear", trackYear);
		outState.putString("TrackInfoShoutcast", trackShoutcast);
		outState.putString("TrackInfoDescription", trackDescription);

		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needsRefresh);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service with a START action and the cache service unless it is already bound
	 * or binding, registers the four receivers, and then calls updateSeekBar. That call fills the
	 * bar only if audioService is already known and playing this list.
	 */
	@Override
	protected void onStart() {
		super.onStart();		
		AnalyticsTracker.onStart(this);

		ActionBar actionBar = getSupportActionBar();
		ThemeUtils.applyActionBarTheme(actionBar, themeId);

		playerType = PodcastPreferences.getPlayerType(this);

		if (!bound && !binding) {
			binding = true;

			Intent intent = new Intent("com.velreNo.MaherZain2016.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.velreNo.MaherZain2016.extra.PLAYER_TYPE", 0);
			bindService(intent, serviceConnection, BIND_AUTO_CREATE);
		}
		// The cache connection sets cacheBound once it is bound.
		if (!cacheBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}

		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.velreNo.MaherZain2016.broadcast.STATE_CHANGED");
			filter.addAction("com.velreNo.MaherZain2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.velreNo.MaherZain2016.broadcast.POSITION_CHANGED");
			filter.addAction("com.velreNo.MaherZain2016.broadcast.TRACK_CHANGED");
			filter.addAction("com.velreNo.MaherZain2016.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioReceiver = new Audio95640$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.velreNo.MaherZain2016.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.velreNo.MaherZain2016.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Audio95640$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.velreNo.MaherZain2016.Audio95640.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.velreNo.MaherZain2016.Audio95640.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.velreNo.MaherZain2016.Audio95640.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.velreNo.MaherZain2016.Audio95640.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.velreNo.MaherZain2016.Audio95640.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new Audio95640$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.velreNo.MaherZain2016.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.velreNo.MaherZain2016.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			cacheReceiver = new Audio95640$AudioCacheServiceReceiver(this);
			registerReceiver(cacheReceiver, filter);
		}

		updateSeekBar();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
	 * task, unbinds both services and unregisters every receiver. Cached views are dropped so
	 * updateSeekBar and setTrackTitle look them up again, and the refresh spinner is hidden with
	 * its pending request cleared.
	 */
	@Override
	protected void onStop() {
		super.onStop();
        
		if (playlistExpandable && !Audio95640_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (task != null) {
			task.cancel(true);
			task = null;
		}

		// Unbinds if bound or still binding, and clears binding so the next onStart binds again.
		if (bound || binding) {
			unbindService(serviceConnection);
			bound = false;
			binding = false;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
		}

		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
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

		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();
		
		AnalyticsTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		// Nothing to do when the user leaves the screen.
	}
}
