/*
 * Listener that passes loaded stream metadata, with its item, to the owner. On error codes -3 or
 * -1 it keeps the returned HTML in owner.lastBadHtml and ignores all other codes.
 */
package com.ixlerel.dev467279.app682910;

final class TrackInfoLoadListener implements StreamMetadataLoader.LoadListener {
    final Audioplayer_1607202057_72d018d289 owner;
    final AudioItem item;

    TrackInfoLoadListener(Audioplayer_1607202057_72d018d289 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onLoaded(StreamMetadata metadata) {
        Audioplayer_1607202057_72d018d289.access$3300(owner, item, metadata);
    }

    @Override
    public final void onError(String html, int errorCode) {
        if (errorCode == -3 || errorCode == -1) {
            owner.lastBadHtml = html;
        }
    }
}
