/*
 * Runs playlist jobs in the background: LOAD reads a cached playlist file and keeps it only if it
 * is within a max age, EXPAND builds a new playlist from the current one plus tracks from
 * string-array resources, and SAVE writes the current playlist to a file. Intents are processed
 * one at a time on the IntentService worker thread, while CANCEL is intercepted in onStartCommand
 * on the main thread and reaches the running job through volatile fields. Status changes are held
 * in a field and persisted to a private preference file, which the static is* helpers poll. Its
 * action names, broadcasts and preference file use the Audio95562 prefix, so its status is kept
 * apart from Audio95561_PlaylistManager's, though the extra keys are shared. A static
 * currentPlaylist feeds EXPAND and SAVE.
 */
package com.velreNo.MaherZain2016;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio95562_PlaylistManager extends IntentService
{	
	/**
	 * Cache of the load or save in progress, replaced by each one; a field so the main thread can
	 * mark it cancelled during onStartCommand or onDestroy.
	 */
	private volatile PlaylistCache storage;
	/**
	 * Builder of the expansion in progress; it is not cleared when the job ends, so a later LOAD
	 * in this instance also treats its cancelled state as a cancel.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * Set by CANCEL and never reset in this class, so it affects every intent this instance
	 * handles afterwards.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Last status written by updateStatus; the error and not-loaded broadcasts carry it, so
	 * callers set it before sending them.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;	


	/**
	 * One value per class, shared by all callers; replaced after a successful LOAD or EXPAND or by
	 * setCurrentPlaylist, and used as EXPAND's template and SAVE's input.
	 */
	private static Playlist currentPlaylist;
	
	
	
	public Audio95562_PlaylistManager()
	{
		super("Audio95562_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	/**
	 * Hands back the playlist only when it loads and is fresh. Otherwise returns null, leaving
	 * STALE, NOT_FOUND or ERROR_LOADING in status, or leaving status as it was if the cache
	 * reports a cancel.
	 */
	private Playlist loadPlaylist(String filename, long max_age_milisecs)
	{
		Playlist playlist = null;
		
		storage = new PlaylistCache();
		
		if (storage != null)
		{
			try
			{
				// Captured before the load, so the file's age is measured from the start of
				// loading.
				long now = System.currentTimeMillis();
				
				storage.load(this, filename);
				
				// On cancel no status is written here, so the status stays as the caller last set
				// it. A cache error without an exception is ERROR_LOADING.
				if ((!storage.isCancelled()) && (!storage.isFailed()))
				{
					long age = now - storage.timestamp;
					
					// A max age of 0 or less turns expiry off. A negative age means timestamp is in
					// the future, and that counts as stale. Example: with the default 86400000 ms
					// (24 h), a file saved 25 h ago is stale.
					if ((max_age_milisecs <= 0) || ((age >= 0) && (age <= max_age_milisecs)))
					{
						playlist = storage.readPlaylist(this);
						
						updateStatus(PlaylistStatus.FRESH);
					} 
					else
					{
						// If the playlist is stale, we do not return it and leave it to the caller to decide what to do about it:
						updateStatus(PlaylistStatus.STALE);
					}
				} 
				else if (storage.isFailed())
				{
					updateStatus(PlaylistStatus.ERROR_LOADING);
				}
				
			}
			catch (FileNotFoundException fnf_exp)
			{
				// Missing files are NOT_FOUND, not errors; this catch must precede the IOException
				// one since FileNotFoundException extends it.
				updateStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}		
		
		return playlist;		
	}

	
	/**
	 * Works from any component with a Context because it reads the persisted value. Gives UNKNOWN
	 * when no status was ever stored; valueOf throws IllegalArgumentException for text that
	 * matches no PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus temp_status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = context.getSharedPreferences("com.velreNo.MaherZain2016.Audio95562.PlaylistManager", Context.MODE_PRIVATE);
		
		if ((prefs != null) && (prefs.contains("STATUS")))
		{
			String status_name = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			
			temp_status = PlaylistStatus.valueOf(status_name);					
		}		
		
		return temp_status;
	};

	
	static void setCurrentPlaylist(Playlist candidate)
	{
		currentPlaylist = candidate;
	}
	
	
	/**
	 * A non-null playlist and a non-empty filename are required. On success the status becomes
	 * SAVED and PLAYLIST_SAVED is broadcast; every failure path, including an IOException, ends in
	 * ERROR_SAVING plus an ERROR broadcast.
	 */
	private void savePlaylist(Playlist candidate, String filename)
	{
		// If a playlist was loaded and filename is not bogus
		if ((candidate != null) && ((filename != null) && !("".equals(filename))))
		{
			// onDestroy skips cancelling the cache while the status is SAVING, so a save can
			// finish after the service is told to stop.
			updateStatus(PlaylistStatus.SAVING);
			
			storage = new PlaylistCache(candidate);
			
			if (storage != null)
			{
				try
				{
					storage.save(this, filename);
					
					updateStatus(PlaylistStatus.SAVED);
					
					Intent saved_intent = new Intent();
					
					saved_intent.setAction("com.velreNo.MaherZain2016.Audio95562.PlaylistManager.broadcast.PLAYLIST_SAVED");
					
					saved_intent.addCategory(Intent.CATEGORY_DEFAULT);
					
					saved_intent.putExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.FILENAME", filename);
					
					sendBroadcast(saved_intent);
					
					return;
				} catch (IOException e)
				{
					e.printStackTrace();
				}				
			}				
		} 
		
		updateStatus(PlaylistStatus.ERROR_SAVING);			
		
		broadcastError(filename, null);			
	}


	/**
	 * The field changes first, then commit() writes the name synchronously, so static is* checks
	 * made afterwards see it.
	 */
	private void updateStatus(PlaylistStatus candidate)
	{
		status = candidate;
		
		SharedPreferences prefs = getSharedPreferences("com.velreNo.MaherZain2016.Audio95562.PlaylistManager", Context.MODE_PRIVATE);
		
		if (prefs != null)
		{
			SharedPreferences.Editor prefsEditor = prefs.edit();
			
			if (prefsEditor != null)
			{
				prefsEditor.putString("STATUS", candidate.name());
				
				prefsEditor.commit();
			}
		}
	}
	
	
	/**
	 * The broadcast carries the status field as it is now; filename and playlist id are attached
	 * only when non-null, so receivers may find either one absent.
	 */
	private void broadcastError(String filename, String playlist_id)
	{
		Intent error_intent = new Intent();
		
		error_intent.setAction("com.velreNo.MaherZain2016.Audio95562.PlaylistManager.broadcast.ERROR");
		
		error_intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		error_intent.putExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.STATUS", status.name());
		
		if (filename != null)
			error_intent.putExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.FILENAME", filename);
		
		if (playlist_id != null)
			error_intent.putExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.PLAYLIST_ID", playlist_id);
		
		sendBroadcast(error_intent);
	}
	
	
	static boolean isExpanding(ContextWrapper context)
	{
		boolean result = false;
		
		PlaylistStatus temp_status = readStatus(context);
		
		if (temp_status == PlaylistStatus.EXPANDING)
		{
			result = true;
		}
		
		return result;
	}
	
	
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		boolean result = false;
		
		PlaylistStatus temp_status = readStatus(context);
		
		if ((temp_status == PlaylistStatus.LOADING) || (temp_status == PlaylistStatus.EXPANDING))
		{
			result = true;
		}
		
		return result;
	}
	
	
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		boolean result = false;
		
		PlaylistStatus temp_status = readStatus(context);
		
		if ((temp_status == PlaylistStatus.SAVING) || (temp_status == PlaylistStatus.EXPANDING))
		{
			result = true;
		}
		
		return result;
	}
	
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	
	@Override
	public void onDestroy()
	{
		// Cancel a running cache load or save, unless the service is in the middle of saving:
		if ((status != PlaylistStatus.SAVING) && (storage != null) && ((storage.isPending()) || (storage.isRunning())))
		{
			storage.cancelState = CancelState.CANCELLED;			
		}
		
		if ((expander != null) && ((expander.isPending() || (expander.isRunning()))))
		{
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	/**
	 * Picks the job by action string; a null intent or an unknown action is ignored.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null) 
		{
			final String action = intent.getAction();
			
			if ("com.velreNo.MaherZain2016.Audio95562.PlaylistManager.action.LOAD".equals(action)) 
			{
				// Written first, so isLoadingOrExpanding is true throughout the load.
				updateStatus(PlaylistStatus.LOADING);
				
				String filename = intent.getStringExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.FILENAME");
				
				long max_age_millisecs = intent.getLongExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
				
				if ((filename != null) && !"".equals(filename))
				{
					Playlist playlist = loadPlaylist(filename, max_age_millisecs);
					
					// Any of three cancel signals counts, including a cancelled expander left from
					// an earlier EXPAND; then the loaded playlist, if any, is discarded.
					if (!cancelled && (storage == null || !storage.isCancelled()) && (expander == null || !expander.isCancelled()))
					{
						if (playlist != null) // Everything went as we hoped...
						{
							if (playlist != null)
							{
								Intent loaded_intent = new Intent();
								
								loaded_intent.setAction("com.velreNo.MaherZain2016.Audio95562.PlaylistManager.broadcast.PLAYLIST_LOADED");
								
								loaded_intent.addCategory(Intent.CATEGORY_DEFAULT);
								
								// Assigned before the broadcast so receivers calling
								// getCurrentPlaylist see the new playlist.
								currentPlaylist = playlist;
								
								loaded_intent.putExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.FILENAME", filename);
								
								sendBroadcast(loaded_intent);
							}
						}
						else // No playlist was loaded (stale, not found or failed):
						{
							Intent empty_playlist_intent = new Intent();
							
							empty_playlist_intent.setAction("com.velreNo.MaherZain2016.Audio95562.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							
							empty_playlist_intent.addCategory(Intent.CATEGORY_DEFAULT);
							
							// Carries whichever status loadPlaylist left: STALE, NOT_FOUND or
							// ERROR_LOADING.
							empty_playlist_intent.putExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.STATUS", status.name());
							
							empty_playlist_intent.putExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.FILENAME", filename);
							
							sendBroadcast(empty_playlist_intent);								
						}
					}
					else // The operation was cancelled
					{
						// loadPlaylist writes nothing on cancel, so LOADING is replaced here
						// before broadcastError reads the status.
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						
						broadcastError(filename, null);						
					}								
				} else // No filename was given:
				{
					updateStatus(PlaylistStatus.ERROR_LOADING);
					
					broadcastError(filename, null);		
				}
			} 
			else if ("com.velreNo.MaherZain2016.Audio95562.PlaylistManager.action.EXPAND".equals(action))
			{
				updateStatus(PlaylistStatus.EXPANDING);
				
				// Copied to a local once, so a concurrent setCurrentPlaylist cannot change the
				// template mid-build.
				Playlist template = currentPlaylist;
				if (template != null)
				{
					// The playlist id of the template, used for error reports:
					String template_id = template.getId();
					
					// Missing extras give 0; getStringArray throws Resources.NotFoundException
					// when an id names no string-array, and this method does not catch it.
					int files_res_id = intent.getIntExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.FILES_RES_ID", 0);
					int titles_res_id = intent.getIntExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptions_res_id = intent.getIntExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);					
					int track_types_res_id = intent.getIntExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					
					String filename = intent.getStringExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.FILENAME");
					
					// Only an empty filename blocks the save request; a null one passes, and
					// savePlaylist then fails with ERROR_SAVING.
					boolean save_after_expanding = false;
					if (!("".equals(filename)))
					{
						save_after_expanding = intent.getBooleanExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}
					
					
					Playlist playlist = null;						
					
					if (cancelled)
					{
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						broadcastError(null, template.getId());				
					} 
					else if (template != null)
					{
						Resources resources = getResources();
						
						if (resources != null)
						{
							expander = new PlaylistExpander(template.getId(),template.getOwner());
							
							if (expander != null)
							{
								String[] file_names = resources.getStringArray(files_res_id);
								String[] track_titles = resources.getStringArray(titles_res_id);
								String[] track_descriptions = resources.getStringArray(descriptions_res_id);
								String[] track_types = resources.getStringArray(track_types_res_id);
								
								// The result takes the template's load mode, play order and repeat
								// mode, with the template's tracks first and the resource tracks
								// appended.
								playlist =  expander.setLoadMode(template.getLoadMode()).setPlayOrder(template.getPlayOrder()).setRepeatMode(template.getRepeatMode()).addTracks(template.getTracks()).addTracks(file_names, track_titles, track_descriptions, track_types).build();
							}								
						}				
					}

					// Tested before the result, so a cancel during building is reported even if
					// build produced a playlist.
					if ((expander != null) && (expander.isCancelled()))
					{
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);

						broadcastError(null, template_id);						
					}
					else if (playlist != null) // Everything went as we hoped...
					{
						updateStatus(PlaylistStatus.EXPANDED);
						
						if (playlist != null)
						{
							Intent expanded_intent = new Intent();
							
							expanded_intent.setAction("com.velreNo.MaherZain2016.Audio95562.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							
							expanded_intent.addCategory(Intent.CATEGORY_DEFAULT);							
							
							currentPlaylist = playlist;
							
							expanded_intent.putExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							
							sendBroadcast(expanded_intent);
						}							
						
						// Happens after PLAYLIST_EXPANDED is sent, so that broadcast comes first,
						// followed by PLAYLIST_SAVED or an ERROR with ERROR_SAVING.
						if (save_after_expanding)
						{
							savePlaylist(playlist,filename);
						}
					} 
					// A cancel before the build, with no expander made, was reported above.
					else if (!cancelled || (expander != null)) // Unable to expand because of some error
					{
						updateStatus(PlaylistStatus.ERROR_EXPANDING);

						broadcastError(null, template_id);						
					}
				} 
				else // There was no valid template to use for expanding
				{
					updateStatus(PlaylistStatus.ERROR_EXPANDING);

					broadcastError(null, null);						
				}
			}			
			else if ("com.velreNo.MaherZain2016.Audio95562.PlaylistManager.action.SAVE".equals(action))
			{
				updateStatus(PlaylistStatus.SAVING);

				savePlaylist(currentPlaylist, intent.getStringExtra("com.velreNo.MaherZain2016.PlaylistManager.extra.FILENAME"));
			}
			else if ("com.velreNo.MaherZain2016.Audio95562.PlaylistManager.action.CANCEL".equals(action))
			{
				// Cancelling is handled in onStartCommand.
			}
		}
	}

	
	/**
	 * Runs on the main thread ahead of the queue, so a CANCEL can stop the job running now instead
	 * of waiting its turn. It flags the volatile fields the worker checks, calls stopSelf(), and
	 * super still queues the intent, which onHandleIntent then ignores.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{		
		if ((intent != null) && ("com.velreNo.MaherZain2016.Audio95562.PlaylistManager.action.CANCEL".equals(intent.getAction())))
		{
			cancelled = true;
			
			if (storage != null)
			{
				storage.cancelState = CancelState.CANCELLED;
			}
			
			if (expander != null)
			{
				expander.cancel();
			}
						
			stopSelf();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
}
