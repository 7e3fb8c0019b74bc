/*
 * Reads the tags of one bundled asset track in the background, handing the four tags to the
 * listener when done; the retriever and the descriptor are closed whether or not the read
 * succeeds.
 */
package com.ixlerel.dev467279.app682910;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of a bundled asset track through its AssetFileDescriptor, which it closes.
 */
final class AssetInfoTask extends TrackInfoTask<AssetFileDescriptor, String[]> {

    private final TrackInfoTask.Listener listener;

    AssetInfoTask(final TrackInfoTask.Listener listener) {
        this.listener = listener;
    }

    @Override
    protected String[] doInBackground(final AssetFileDescriptor... afds) {
        // Only the first descriptor is read and closed.
        final AssetFileDescriptor afd = afds[0];
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The start offset and length limit reading to this asset's own bytes within its file.
            retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            return readTags(retriever);
        } catch (final RuntimeException e) {
            // Not a track the retriever can read: no tags.
            e.printStackTrace();
            // Four null tags, so that onPostExecute can still index 0 to 3.
            return new String[4];
        } finally {
            release(retriever);
            try {
                afd.close();
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPostExecute(final String[] tags) {
        listener.onTrackInfo(tags[0], tags[1], tags[2], tags[3]);
    }
}
