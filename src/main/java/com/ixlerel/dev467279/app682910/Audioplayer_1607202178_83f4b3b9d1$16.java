/*
 * Passes the result of one track download back to the audio player it was built with, together
 * with the item the download was started for, so the player can match the result to that item.
 */
package com.ixlerel.dev467279.app682910;

/**
 * Receives the result of a track download for the audio player.
 */
final class Audioplayer_1607202178_83f4b3b9d1$16
    implements TrackDownloader.DownloadListener {

        Audioplayer_1607202178_83f4b3b9d1$16
                (Audioplayer_1607202178_83f4b3b9d1 audioplayer, AudioItem audioitem)
        {
            this.audioplayer = audioplayer;
            item = audioitem;
        }

        @Override
        public final void onError(String s, int i)
        {
            // The text is stored in lastBadHtml only for codes -3 and -1; any other code is
            // ignored.
            if (i == -3 || i == -1)
                audioplayer.lastBadHtml = s;
        }

        @Override
        public final void onDownloaded(TrackResult result)
        {
            audioplayer.handleTrackResult(item, result);
        }

        final Audioplayer_1607202178_83f4b3b9d1 audioplayer;
        final AudioItem item;
}
