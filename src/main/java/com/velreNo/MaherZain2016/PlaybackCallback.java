/*
 * Applies the outcome of a cached-file delete to an AudioCacheService entry, with the uri as the
 * entry key, and tells listeners.
 */
package com.velreNo.MaherZain2016;

/**
 * The result of deleteCached's FileCheckTask. A deleted file leaves its entry not completed and
 * READY and is broadcast as DELETED; a file that could not be deleted is broadcast as an error.
 */
final class PlaybackCallback {
	private final AudioCacheService service;
	private final String uri;
	private final String filePath;

	PlaybackCallback(AudioCacheService service, String uri, String filePath) {
		this.service = service;
		this.uri = uri;
		this.filePath = filePath;
	}

	void onFileChecked(boolean deleted) {
		if (deleted) {
			// The entry is reset before the broadcast, so it already reads not completed and READY
			// when DELETED goes out.
			service.setCompleted(uri, false);
			service.setStatus(uri, DownloadStatus.READY);
			service.broadcastDeleted(uri, filePath);
		} else {
			service.broadcastErrorMessage(uri, "Cannot delete " + filePath);
		}
	}
}
