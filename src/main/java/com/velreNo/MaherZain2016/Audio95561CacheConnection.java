/*
 * Binds the host to the cache service: on connect it stores the service, sets cacheBound and
 * queues an operation on Audio95561_cache.dat; on disconnect it only clears cacheBound.
 */
package com.velreNo.MaherZain2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio95561CacheConnection implements ServiceConnection {
    final Audio95561 audio;

    Audio95561CacheConnection(Audio95561 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder rawBinder) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, or the casts
        // throw ClassCastException.
        this.audio.audioCacheService = (AudioCacheService) ((ServiceBinder) rawBinder).getService();
        this.audio.cacheBound = true;
        this.audio.audioCacheService.queueCacheOperation("Audio95561_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // The service saves its cache map itself in onDestroy.
        this.audio.cacheBound = false;
    }
}
