/*
 * Stream-info callback for the captured item: success shows its track info, and errors with code
 * -3 or -1 keep the returned HTML in the player's lastBadHtml while other codes are ignored.
 */
package com.ixlerel.dev467279.app682910;

final class Audioplayer_1607200979_b8b0280e1d$16 implements StreamInfoTask.LoadListener {
    final Audioplayer_1607200979_b8b0280e1d player;
    final AudioItem item;

    Audioplayer_1607200979_b8b0280e1d$16(Audioplayer_1607200979_b8b0280e1d player, AudioItem item)
    {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onLoaded(StreamMetadata metadata)
    {
        player.showTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String html, int code)
    {
        if(code == -3 || code == -1)
        {
            player.lastBadHtml = html;
        }
    }
}
