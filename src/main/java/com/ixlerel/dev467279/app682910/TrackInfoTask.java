package com.ixlerel.dev467279.app682910;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Base of the tasks that fetch what the track info dialog shows. A screen keeps its running task
 * in one field of this type and stops it with cancel(true); a cancelled task calls no listener.
 */
abstract class TrackInfoTask<Params, Result> extends AsyncTask<Params, Void, Result> {

    /**
     * Gets the tags that AssetInfoTask or UrlInfoTask read, on the main thread. A tag the track
     * lacks, or every tag of a track that could not be read, is null.
     */
    interface Listener {
        void onTrackInfo(String title, String artist, String album, String year);
    }

    /**
     * Title, artist, album and year from a retriever whose data source is set.
     */
    static String[] readTags(final MediaMetadataRetriever retriever) {
        return new String[]{
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE),
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)};
    }

    static void release(final MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }
}
