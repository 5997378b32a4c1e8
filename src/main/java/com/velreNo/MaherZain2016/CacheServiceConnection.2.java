package com.velreNo.MaherZain2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds to AudioCacheService and saves the cache when that connection drops.
 */
final class CacheServiceConnection
implements ServiceConnection
{
	
	final Audio95562 audio;
	
	CacheServiceConnection(final Audio95562 audio)
	{
		super();
		this.audio = audio;
	}
	
	@Override
	public final void onServiceConnected(final ComponentName arg0, final IBinder arg1)
	{
		// We've bound to AudioCacheService, cast the IBinder and get the AudioCacheService instance
		this.audio.cacheService = (AudioCacheService) ((ServiceBinder) arg1).getService();
		this.audio.ready = true;
		// ready is set before the cache operation is queued. The cache file name is tied to this
		// activity, so Audio95563 uses its own file.
		this.audio.cacheService.queueCacheOperation("Audio95562_cache.dat");
	}
	
	@Override
	public final void onServiceDisconnected(final ComponentName arg0)
	{
		this.audio.ready = false;
		// On disconnect, ready is cleared and the cache is saved.
		this.audio.saveCache();
	}
}
