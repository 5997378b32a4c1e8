/*
 * AsyncTask that reads an asset's media tags with MediaMetadataRetriever on a background thread
 * and hands the TrackMetadata to the consumer on the main thread. Cancelling drops the consumer,
 * so a cancelled task delivers nothing.
 */
package com.velreNo.MaherZain2016;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataLoader extends AsyncTask<AssetFileDescriptor, Void, TrackMetadata> implements InfoTask {
    private TrackInfoListener consumer;

    public MetadataLoader(TrackInfoListener consumer) {
        this.consumer = consumer;
    }

    /** The tags of the retriever's source; UrlMetadataTask reads a URL's tags with it too. */
    static TrackMetadata readTags(MediaMetadataRetriever retriever) {
        // When the artist tag is missing, the album-artist tag is used instead. Any other tag that
        // is missing is passed to the builder as null.
        return new TrackMetadataBuilder().setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                .setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                .setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                .setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                .build();
    }

    /**
     * Only the first descriptor is read. A null first descriptor gives TrackMetadata.empty().
     */
    private static TrackMetadata extractMetadata(AssetFileDescriptor... params) {
    try {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // An empty array fails here with an ArrayIndexOutOfBoundsException; the outer catch
        // rethrows it unchanged.
        if (params[0] != null) {
            try {
                AssetFileDescriptor afd = params[0];
                // The start offset and length limit reading to the asset's own region of the file
                // behind the descriptor.
                retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                return readTags(retriever);
            } catch (IllegalArgumentException e) {
                // A source the retriever rejects is printed and ends in empty metadata instead of
                // an exception.
                e.printStackTrace();
            } catch(RuntimeException e) {
            	e.printStackTrace();
            } finally {
                // The retriever is released after tags are read and after a failure alike.
                retriever.release();
            }
        }
        return TrackMetadata.empty();
    } catch (Throwable throwable) {
        throw rethrowUnchecked(throwable);
    }
 }

@Override
protected final TrackMetadata doInBackground(AssetFileDescriptor[] descriptors) {
    return extractMetadata(descriptors);
 }

@Override
protected final void onCancelled() {
    // With the consumer cleared, onPostExecute has no one to notify even if it still runs.
    consumer = null;
 }

@Override
protected final void onPostExecute(TrackMetadata result) {
    // The result is delivered only when the task was not cancelled and the consumer is still set.
    if (!isCancelled() && consumer != null) {
        consumer.onInfoLoaded(result);
    }
}

    // Rethrows any throwable without declaring it as checked.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is erased, so the cast checks nothing and the original throwable is thrown as it is;
        // the RuntimeException return type only lets callers write "throw".
        throw (T) thrown;
    }
}
