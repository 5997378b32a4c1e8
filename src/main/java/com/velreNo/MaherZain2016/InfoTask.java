/*
 * Lets the screens hold and cancel any of the track-info tasks through a single type.
 */
package com.velreNo.MaherZain2016;

/**
 * A running track-info task (MetadataLoader, UrlMetadataTask, MetadataFetchTask), held by the
 * screens so that it can be cancelled. AsyncTask.cancel implements it.
 */
interface InfoTask {
    boolean cancel(boolean mayInterruptIfRunning);
}
