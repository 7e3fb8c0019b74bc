/*
 * Passes stream metadata loaded for an AudioItem to the owning activity's fetchTrackInfo, and on
 * error keeps the error text in lastBadHtml.
 */
package com.ixlerel.dev467279.app682910;

import com.ixlerel.dev467279.app682910.StreamInfoTask.LoadListener;

final class StreamLoadListener implements LoadListener {
    final Audioplayer_1587328045_b44cabd3b6 owner;
    final AudioItem item;
    StreamLoadListener(Audioplayer_1587328045_b44cabd3b6 paramAudioActivity, AudioItem paramAudioItem) {
        owner = paramAudioActivity;
        item = paramAudioItem;
    }

    @Override
    public final void onLoaded(StreamMetadata paramStreamMetadata) {
        owner.fetchTrackInfo(item, paramStreamMetadata);
    }

    @Override
    public final void onError(String paramString, int code) {
        // Only codes -3 and -1 store the text; any other code drops it and leaves the earlier
        // lastBadHtml unchanged.
        if ((code == -3) || (code == -1)) {
            owner.lastBadHtml = paramString;
        }
    }
}
