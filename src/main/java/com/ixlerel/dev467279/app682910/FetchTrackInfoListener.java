/*
 * Passes stream metadata for one AudioItem to the player's showTrackInfo; on error it keeps the
 * HTML in player.lastBadHtml only for codes -3 and -1 and ignores all other codes.
 */
package com.ixlerel.dev467279.app682910;

final class FetchTrackInfoListener implements StreamInfoTask.LoadListener {

    final Audioplayer_1587329617_749bac6a2c player;
    final AudioItem item;
    
    FetchTrackInfoListener(
        Audioplayer_1587329617_749bac6a2c player,
        AudioItem item) {
        this.player = player;
        this.item = item;
    }
    
    @Override
    public final void onLoaded(StreamMetadata info) {
        player.showTrackInfo(item, info);
    }
    
    @Override
    public final void onError(String htmlStr, int errorCode) {
        if (errorCode == -3 || errorCode == -1) {
            player.lastBadHtml = htmlStr;
        }
    }
    
}
