package com.velreNo.MaherZain2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds to AudioCacheService and queues this screen's cache file when the connection is made.
 */
final class AltCacheServiceConnection
implements ServiceConnection
{
	
	final Audio95563 audio;
	
	AltCacheServiceConnection(final Audio95563 audio)
	{
		super();
		this.audio = audio;
	}
	
	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder service)
	{
		// We've bound to AudioCacheService, cast the IBinder and get the AudioCacheService instance
		this.audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		this.audio.cacheBound = true;
		// cacheBound is set before the cache operation is queued. The cache file name is tied to this
		// activity, so Audio95562 uses its own file.
		this.audio.cacheService.queueCacheOperation("Audio95563_cache.dat");
	}
	
	@Override
	public final void onServiceDisconnected(final ComponentName className)
	{
		// On disconnect only cacheBound is cleared; AudioCacheService saves its map itself in onDestroy.
		this.audio.cacheBound = false;
	}
}
