/*
 * Service connection for the cache service: on connect it stores the service taken from the
 * binder, marks it bound and queues the cache operation for "Audio95560_cache.dat". On disconnect
 * only the bound flag is cleared; the service reference stays set.
 */
package com.velreNo.MaherZain2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    final Audio95560 audio;

    CacheServiceConnection(Audio95560 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder binder) {
        // The binder is expected to be a ServiceBinder; any other binder type fails with a
        // ClassCastException.
        audio.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        audio.cacheServiceBound = true;
        audio.cacheService.queueCacheOperation("Audio95560_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        audio.cacheServiceBound = false;
    }
}
