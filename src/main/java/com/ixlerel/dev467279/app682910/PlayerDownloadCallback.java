/*
 * Listens for the result of a StreamInfoTask for one AudioItem. On success it passes the metadata
 * and the item to the player's fetchTrackInfo. On error it keeps the returned HTML in the player's
 * lastBadHtml only for codes -3 and -1; any other code is ignored.
 */
package com.ixlerel.dev467279.app682910;

final class PlayerDownloadCallback implements StreamInfoTask.LoadListener {
    
    final Audioplayer_1589072750_f75b0eb8a7 audioplayer;
    final AudioItem item;
    
    PlayerDownloadCallback(Audioplayer_1589072750_f75b0eb8a7 audioplayer, AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public final void onLoaded(StreamMetadata metadata) {
        audioplayer.fetchTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String html, int retcode) {
        if (retcode == -3 || retcode == -1) {
            audioplayer.lastBadHtml = html;
        }
    }
}
