/*
 * Connects Audio95640 to AudioCacheService: on connection it stores the service, sets cacheBound
 * and queues a cache operation for a fixed file name; on disconnection only cacheBound is cleared.
 */
package com.velreNo.MaherZain2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio95640CacheConnection implements ServiceConnection {
    final Audio95640 audio;

    Audio95640CacheConnection(Audio95640 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder binder) {
        // As in the audio connection, the binder is cast to ServiceBinder, so a binder of any
        // other type throws ClassCastException.
        audio.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        audio.cacheBound = true;
        // A cache operation on this fixed file name is queued right after binding.
        audio.cacheService.queueCacheOperation("Audio95640_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        // Only the flag is cleared; the cacheService reference is kept. AudioCacheService saves its
        // map itself in onDestroy.
        audio.cacheBound = false;
    }
}
