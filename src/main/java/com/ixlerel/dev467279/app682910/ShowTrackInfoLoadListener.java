/*
 * Forwards stream metadata loaded for an AudioItem to the player's onAudioInfoReceived. On errors
 * it only keeps the returned HTML in some cases.
 */
package com.ixlerel.dev467279.app682910;

final class ShowTrackInfoLoadListener implements StreamInfoTask.LoadListener
{

    ShowTrackInfoLoadListener(final Audioplayer_1607202356_7b52ecb0a4 player, final AudioItem item)
    {

        this.player = player; this.item = item;

    }

    @Override public final void onLoaded(StreamMetadata metadata)
    {

        player.onAudioInfoReceived(item, metadata);

    }

    @Override public final void onError(String html, int exceptionType)
    {

        // The HTML is stored in player.lastBadHtml only for exception types -3 and -1, and all
        // other errors are ignored.
        if(exceptionType == -3 || exceptionType == -1)
            player.lastBadHtml = html;

    }

    final AudioItem item;
    final Audioplayer_1607202356_7b52ecb0a4 player;

}
