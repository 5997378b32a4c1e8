/*
 * Relays the status changes of a cache map both to the service's broadcast and to the listener set
 * on the service.
 */
package com.velreNo.MaherZain2016;

/**
 * Attached to the service's cache map: broadcasts each status change as STATUS_CHANGE and hands it
 * on to the listener set on the service.
 */
final class CacheMapListener implements CacheListener {
	final AudioCacheService service;

	CacheMapListener(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onStatusChanged(String uri, DownloadStatus status) {
		service.broadcastStatusChange(uri, status);
		// The field is read once into a local, so a setListener(null) made between the check and
		// the call cannot lead to a call on null.
		final CacheListener listener = service.listener;
		if (listener != null) listener.onStatusChanged(uri, status);
	}
}
