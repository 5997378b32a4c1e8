/*
 * Runs a bound and started service that owns the in-memory audio cache map and exposes it through
 * the CacheStore methods. It hands work to three helper services, a cache loader, a cache saver
 * and a file downloader, by sending intents through startService. Their results come back as
 * broadcasts to the three receivers registered in onCreate, which update the fields this class
 * shares with them. Those fields order persistence: switching to another cache file first saves
 * the current one, and the new file loads once that save ends. Changes are announced to clients as
 * AudioCache broadcasts.
 */
package com.velreNo.MaherZain2016;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements CacheStore {
	private final Handler handler = new Handler();
	/**
	 * This is the delegate for every CacheStore method. It is null after onDestroy, so each
	 * accessor checks it and returns a neutral value or does nothing.
	 */
	CacheStore cache = new AudioCacheMap();
	CacheListener listener;
	/**
	 * Holds the file a save is running for. A second save to that name is skipped, and the saver
	 * receiver accepts only replies that name it.
	 */
	String savingFile;
	/**
	 * Holds the file a load is running for. A second load of that name is skipped, and the loader
	 * receiver accepts only replies that name it.
	 */
	String loadingFile;
	/**
	 * Holds a file whose load waits for a save to finish; it is empty when nothing waits.
	 */
	String pendingLoadFile = "";
	/**
	 * Holds the file the current cache was loaded from and is saved back to; the loader receiver
	 * sets it.
	 */
	String pendingSaveFile = "";
	boolean saving;
	boolean loading;

	private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
	private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
	private AudioCacheService$FileDownloaderReceiver downloaderReceiver;

	private void saveCache(String filename) {
		// The cast requires the cache to be an AudioCacheMap, because the map is handed to the
		// saver as an intent extra and the loader reads it back with getParcelableExtra.
		if (filename != null && filename.length() > 0 && cache != null && !filename.equals(savingFile)) {
			final Intent intent = new Intent(this, AudioCacheSaver.class);
			intent.putExtra("com.velreNo.MaherZain2016.extra.AUDIO_CACHE", (AudioCacheMap) cache);
			intent.putExtra("com.velreNo.MaherZain2016.extra.FILENAME", filename);
			saving = true;
			savingFile = filename;
			startService(intent);
		}
	}

	/**
	 * This method is package-visible so the saver receiver can start a deferred load. It skips a
	 * blank name and a name already in loadingFile.
	 */
	final void loadCache(String filename) {
		if (filename != null && filename.length() > 0 && cache != null && !filename.equals(loadingFile)) {
			final Intent intent = new Intent(this, AudioCacheLoader.class);
			intent.putExtra("com.velreNo.MaherZain2016.extra.FILENAME", filename);
			loading = true;
			loadingFile = filename;
			startService(intent);
			// Starting the deferred file here uses up the deferral, so the saver receiver will not
			// start the same load a second time.
			if (filename.equals(pendingLoadFile))
				pendingLoadFile = "";
		}
	}

	/**
	 * This is the entry point for switching cache files. For example, with pendingSaveFile "a", a
	 * request for "b" sets pendingLoadFile to "b" and saves "a", and the saver receiver loads "b"
	 * afterwards. A request for "a" itself only clears any deferral. When there is no
	 * pendingSaveFile, the load starts at once.
	 */
	public final void queueCacheOperation(String filename) {
		if (filename != null && filename.length()>0) {
			if (pendingSaveFile == null || pendingSaveFile.length()==0)
				loadCache(filename);
			else {
				if (!filename.equals(pendingSaveFile)) {
					// save the current cache first, the new one is loaded once saving ends
					pendingLoadFile = filename;
					saveCache(pendingSaveFile);
				}
				else {
					pendingLoadFile = "";
				}
			}
		}
	}

	/**
	 * Only sends a cancel request to the downloader; the status becomes CANCELLED once the
	 * downloader's CANCELLED broadcast reaches the receiver.
	 */
	public final void cancelDownload(String uri) {
		if (cache!=null && uri!=null && uri.length()>0) {
			final DownloadStatus status = cache.getStatus(uri);
			// Only an item that is QUEUED or DOWNLOADING gets a cancel request. Any other status is
			// left untouched.
			if (status == DownloadStatus.QUEUED || status == DownloadStatus.DOWNLOADING) {
				final Intent intent = new Intent("com.velreNo.MaherZain2016.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
				intent.putExtra("com.velreNo.MaherZain2016.extra.FROM_URI", uri);
				startService(intent);
			}
		}
	}

	/**
	 * Returns false for a blank uri, when no network is available, or when the item is not cached.
	 * Otherwise it returns true, including when the stored path is empty and nothing else is done.
	 */
	public final boolean deleteCached(String uri) {
		if (cache==null || uri==null || uri.length()<=0  || !NetworkUtils.isAvailable() || !cache.isCached(uri)) {
			return false;
		}
		String filename = cache.getFilePath(uri);
		if (filename!=null && filename.length()>0 ) {
            File file = new File(filename);
            if (file.exists()) {
				// An existing file is handed to a FileCheckTask whose PlaybackCallback gets this
				// service, the uri and the path.
				FileCheckTask task = new FileCheckTask(new PlaybackCallback(this, uri, filename));
				task.execute(new String[]{filename});
            }
            else {
                // the file is gone, mark the item as not downloaded
                cache.setCompleted(uri, false);
                cache.setStatus(uri, DownloadStatus.READY);
            }
        }
        return true;
	}

	/**
	 * Returns the item matching the given uri.
	 */
	@Override
	public final CacheItem getItem(String uri) {
		// With no cache, this returns CacheItem.empty() instead of null; the other accessors below
		// likewise fall back to false, NONE or an empty string.
		return (cache!=null) ? cache.getItem(uri) : CacheItem.empty();
	}
	
	/**
	 * Returns true if the given uri is in the cache.
	 */	
	@Override
	public final boolean contains(String uri) {
		return cache != null ? cache.contains(uri) : false;
	}
	
	/**
	 * Returns true if the given uri is cached.
	 */
	@Override
	public final boolean isCached(String uri) {
		return cache != null ? cache.isCached(uri) : false;
	}
	
	@Override
	public final void setCompleted(String uri, boolean completed) {
		if (cache != null) cache.setCompleted(uri, completed);
	}
	
	/**
	 * Gets the status of the given item.
	 */
	@Override
	public final DownloadStatus getStatus(String uri) {
		return cache != null ? cache.getStatus(uri) : DownloadStatus.NONE;
	}
		
	/**
	 * Sets the status value of the given item.
	 */
	@Override
	public final void setStatus(String uri, DownloadStatus status) {
		if (cache != null) cache.setStatus(uri, status);
	}

	@Override
	public final void setPriorityStatus(String uri, int newPriority, DownloadStatus status) {
		if (cache!= null) cache.setPriorityStatus(uri, newPriority, status);
	}
	
	/**
	 * Returns the temporary path for the given uri.
	 */
	@Override
	public final String getTempPath(String uri) {
		return cache != null ? cache.getTempPath(uri) : "";
	}
	
	/**
	 * Returns the file path of the item with the given uri.
	 */
	@Override
	public final String getFilePath(String uri) {
		return cache != null ? cache.getFilePath(uri) : "";
	}
	
	/**
	 * Allocates a path for the given uri and returns the allocated path.
	 */
	@Override
	public final String allocatePath(String uri) {
		return cache != null ? cache.allocatePath(uri) : "";
	}
	
	/**
	 * Sets the file path of the item matching the given uri.
	 */
	@Override
	public final void setFilePath(String uri, String path) {
		if (cache != null) cache.setFilePath(uri, path);
	}
	
	@Override
	public final String getCacheDirPath() {
		return (cache != null ? cache.getCacheDirPath() : "");
	}
	
	/**
	 * Sets the priority of the item matching the given uri.
	 */
	@Override
	public final void setPriority(String uri, int priority) {
		if (cache != null) cache.setPriority(uri, priority);
	}
	
	/**
	 * Returns true when the cached file is already on disk, which is announced with
	 * ALREADY_IN_CACHE and needs no download, or when a download was queued. Returns false for a
	 * blank uri or no network. For example, with overwrite false and a cached item whose file was
	 * deleted, the method falls through to a fresh download.
	 */
	public final boolean startDownload(String uri, boolean overwrite, boolean autoplay) {
		if (cache==null || uri==null || uri.length()<=0 ) {
			return false;
		}
		else {
			if ((!overwrite) && cache.isCached(uri)) {
				String filename = cache.getFilePath(uri);
				File file = new File(filename);
				if (file.exists()) {
					cache.setStatus(uri, DownloadStatus.READY);
					Intent intent = new Intent();
					intent.setAction("com.velreNo.MaherZain2016.AudioCache.broadcast.ALREADY_IN_CACHE");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.velreNo.MaherZain2016.extra.FROM_URI", uri);
					intent.putExtra("com.velreNo.MaherZain2016.extra.TO_PATH", filename);
					intent.putExtra("com.velreNo.MaherZain2016.extra.AUTOPLAY", autoplay);
					sendBroadcast(intent);
					return true;
				}
			}
			if (NetworkUtils.isAvailable()) {
				cache.setStatus(uri, DownloadStatus.QUEUED);
				// Makes sure the cache directory exists before a path inside it is allocated and
				// given to the downloader.
				File file = new File(cache.getCacheDirPath());
	        	file.mkdirs();
				String filename = cache.allocatePath(uri);
				cache.setFilePath(uri, filename);
				final Intent intent = new Intent(this, FileDownloader.class);
				intent.putExtra("com.velreNo.MaherZain2016.extra.FROM_URI", uri);
				intent.putExtra("com.velreNo.MaherZain2016.extra.TO_PATH", cache.getFilePath(uri));
				intent.putExtra("com.velreNo.MaherZain2016.extra.ACCEPT_HEADER", "audio/*");
				intent.putExtra("com.velreNo.MaherZain2016.extra.AUTOPLAY", autoplay);
				// The caller's overwrite flag only decides whether the cached-file shortcut above
				// is skipped; the downloader is always sent false.
				intent.putExtra("com.velreNo.MaherZain2016.extra.OVERWRITE", false);
				// HTML responses are rejected
		        final ArrayList<String> unacceptableMimeTypes = new ArrayList<String>();
		        unacceptableMimeTypes.add("text/html");
		        intent.putStringArrayListExtra("com.velreNo.MaherZain2016.extra.UNACCEPTABLE_MIME_TYPES" , unacceptableMimeTypes);
				startService(intent);
				return true;
			}
			else {
				return false;
			}
		}	
	}
	
	/**
	 * Sets the listener that will be notified when cache item is updated.
	 */
	@Override
	public final void setListener(CacheListener listener) {
		this.listener = listener;
	}

	/**
	 * Each broadcast helper adds CATEGORY_DEFAULT, so a client's IntentFilter must list that
	 * category to receive these broadcasts.
	 */
	final void broadcastDownloaded(String uri, String filename,  boolean autoplay) {
		Intent intent = new Intent();
		intent.setAction("com.velreNo.MaherZain2016.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.velreNo.MaherZain2016.extra.FROM_URI", uri);
		intent.putExtra("com.velreNo.MaherZain2016.extra.TO_PATH", filename);
		intent.putExtra("com.velreNo.MaherZain2016.extra.AUTOPLAY", autoplay);
		sendBroadcast(intent);
	}

	final void broadcastDeleted(String uri, String filename) {
		Intent intent = new Intent();
		intent.setAction("com.velreNo.MaherZain2016.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.velreNo.MaherZain2016.extra.FROM_URI", uri);
		intent.putExtra("com.velreNo.MaherZain2016.extra.TO_PATH", filename);
		sendBroadcast(intent);
	}
	
	final void broadcastDownloading(String uri, String filename) {
		Intent intent = new Intent();
		intent.setAction("com.velreNo.MaherZain2016.AudioCache.broadcast.DOWNLOADING");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.velreNo.MaherZain2016.extra.FROM_URI", uri);
		intent.putExtra("com.velreNo.MaherZain2016.extra.TO_PATH", filename);
		sendBroadcast(intent);
	}
	
	/**
	 * The error helpers share one ERROR action. Here the FILE extra carries the message.
	 * broadcastError sends FILE empty, and broadcastErrorMessage puts the uri in FILE and the text
	 * in ERROR_MESSAGE.
	 */
	final void broadcastFileError(String msg) {
		Intent intent = new Intent();
		intent.setAction("com.velreNo.MaherZain2016.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.velreNo.MaherZain2016.extra.FILE", msg);
		sendBroadcast(intent);
	}

	final void broadcastError() {
		Intent intent = new Intent();
		intent.setAction("com.velreNo.MaherZain2016.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.velreNo.MaherZain2016.extra.FILE", "");
		sendBroadcast(intent);
	}

    final void broadcastErrorMessage(String uri, String errorMessage) {
        final Intent intent = new Intent();
        intent.setAction("com.velreNo.MaherZain2016.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.velreNo.MaherZain2016.extra.ERROR_MESSAGE", errorMessage);
        intent.putExtra("com.velreNo.MaherZain2016.extra.FILE", uri);
        sendBroadcast(intent);
    }
    
    final void broadcastStatusChange(String uri, DownloadStatus status) {
        final Intent intent = new Intent();
        intent.setAction("com.velreNo.MaherZain2016.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status is sent as the enum constant's name, so receivers can turn it back with
        // DownloadStatus.valueOf.
        intent.putExtra("com.velreNo.MaherZain2016.extra.STATUS", status.name());
        intent.putExtra("com.velreNo.MaherZain2016.extra.FILE", uri);
        sendBroadcast(intent);
    }

    final void broadcastLoaded(String filename) {
        final Intent intent = new Intent();
        intent.setAction("com.velreNo.MaherZain2016.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.velreNo.MaherZain2016.extra.FILENAME", filename);
        sendBroadcast(intent);
    } 
    
    final void broadcastSaved(String filename) {
        final Intent intent = new Intent();
        intent.setAction("com.velreNo.MaherZain2016.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.velreNo.MaherZain2016.extra.FILENAME", filename);
        sendBroadcast(intent);
    }   
    
    final void broadcastCancelled(String filename) {
        final Intent intent = new Intent();
        intent.setAction("com.velreNo.MaherZain2016.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.velreNo.MaherZain2016.extra.FILENAME", filename);
        sendBroadcast(intent);
    }   	
	
	
	@Override
	public IBinder onBind(Intent intent) {
		// Each bind returns a new ServiceBinder that wraps this service.
		return new ServiceBinder(this);
	}
	
	@Override
	public void onCreate() {
		// Points the static AudioCacheMap.cacheRoot at an audio folder under the app cache
		// directory, and gives NetworkUtils the application context.
		AudioCacheMap.cacheRoot = new File(getCacheDir(), "audio").getPath();
		NetworkUtils.context = getApplicationContext();
		// Replaces a null cache or the shared EMPTY map with a new map, so writes never land in
		// AudioCacheMap.EMPTY.
		if(cache==null || cache == AudioCacheMap.EMPTY) {
			cache = new AudioCacheMap();
		}
		cache.setListener(new CacheMapListener(this));
		
		// Each receiver is created and registered only while its field is null; onDestroy
		// unregisters it and sets the field back to null.
		if (downloaderReceiver==null) {
			IntentFilter filter = new IntentFilter("com.velreNo.MaherZain2016.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.velreNo.MaherZain2016.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.velreNo.MaherZain2016.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.velreNo.MaherZain2016.FileDownloader.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
			if (downloaderReceiver != null) registerReceiver(downloaderReceiver, filter);
		}
		
		if (saverReceiver==null) {
			IntentFilter filter = new IntentFilter("com.velreNo.MaherZain2016.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.velreNo.MaherZain2016.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.velreNo.MaherZain2016.AudioCacheSaver.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
			if (saverReceiver != null) {
				registerReceiver(saverReceiver, filter);
				// Resets the in-flight markers so the first save is not skipped as a duplicate of
				// a stale name.
				saving = false;
				savingFile = "";
			}
		}	
		
		if (loaderReceiver==null) {
			IntentFilter filter = new IntentFilter("com.velreNo.MaherZain2016.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.velreNo.MaherZain2016.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.velreNo.MaherZain2016.AudioCacheLoader.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
			if (loaderReceiver != null) {
				registerReceiver(loaderReceiver, filter);
				// Resets the in-flight markers so the first load is not skipped as a duplicate of
				// a stale name.
				loading = false;
				loadingFile = "";
			}
		}		
	}	
	
    @Override
    public void onDestroy() {
    	if (downloaderReceiver!=null) {
    		unregisterReceiver(downloaderReceiver);
    		downloaderReceiver = null;
    	}
		if (saverReceiver!=null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFile = "";
		}		
		if (loaderReceiver!=null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFile = "";
		}		
		
		// This runs after the receivers are unregistered, so its outcome is not observed here. It
		// must come before cache is set to null, because saveCache needs the map, and it does
		// nothing if no file was ever loaded.
		saveCache(pendingSaveFile);
		
    	if (cache != null) {
    		cache.setListener(null);
    	}
    	cache = null;
    	
    }
	
    /**
     * Returning true makes the system call onRebind rather than onBind when clients bind again
     * later.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        // All clients have unbound with unbindService()
    	return true;		
    }    
    
    
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String action = intent.getAction();
		if (action.equals("com.velreNo.MaherZain2016.AudioCache.action.START")) {

		} else if (action.equals("com.velreNo.MaherZain2016.AudioCache.action.SAVE_CACHE")) {
			String file = intent.getStringExtra("com.velreNo.MaherZain2016.extra.FILENAME");
			// A missing or empty name falls back to one default file, and the load branch below
			// uses the same default.
			if (file==null || file.length()==0) file = "com.velreNo.MaherZain2016_cache.dat";
			saveCache(file);
		} else if (action.equals("com.velreNo.MaherZain2016.AudioCache.action.LOAD_CACHE")) {
			String file = intent.getStringExtra("com.velreNo.MaherZain2016.extra.FILENAME");
			if (file==null || file.length()==0) file = "com.velreNo.MaherZain2016_cache.dat";
			loadCache(file);			
		} else if (action.equals("com.velreNo.MaherZain2016.AudioCache.action.SET_ITEM")) {
			
		} else if (action.equals("com.velreNo.MaherZain2016.AudioCache.action.DOWNLOAD")) {
			String uri = intent.getStringExtra("com.velreNo.MaherZain2016.extra.FROM_URI");
			boolean overwrite = intent.getBooleanExtra("com.velreNo.MaherZain2016.extra.OVERWRITE", false);
			boolean autoplay = intent.getBooleanExtra("com.velreNo.MaherZain2016.extra.AUTOPLAY", false);
			startDownload(uri, overwrite, autoplay);
		} else if (action.equals("com.velreNo.MaherZain2016.AudioCache.action.DELETE")) {
			String uri = intent.getStringExtra("com.velreNo.MaherZain2016.extra.FROM_URI");			
			deleteCached(uri);
		}
		
		// With START_NOT_STICKY, the system does not restart the service after killing it unless
		// new start requests are pending, so onStartCommand is never given a null intent from a
		// restart.
		return START_NOT_STICKY;
	}

	
}
