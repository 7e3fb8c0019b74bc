/*
 * Listens for a stream-info request made for one AudioItem: loaded metadata is passed with that
 * item to the owner through access$3300, while an error only records the failing URL in the
 * owner's lastFailedStreamUrl.
 */
package com.ixlerel.dev467279.app682910;

final class Audioplayer_1607201755_404399b2b1$16 implements StreamInfoTask.LoadListener {
    final Audioplayer_1607201755_404399b2b1 owner;
    final AudioItem item;

    Audioplayer_1607201755_404399b2b1$16(final Audioplayer_1607201755_404399b2b1 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onStreamInfoLoaded(final StreamMetadata streamInfo) {
        Audioplayer_1607201755_404399b2b1.access$3300(this.owner, this.item, streamInfo);
    }

    @Override
    public final void onStreamInfoError(final String url, final int responseCode) {
        // Only response codes -3 and -1 record the URL; any other code leaves lastFailedStreamUrl
        // unchanged.
        if (responseCode == -3 || responseCode == -1) {
            this.owner.lastFailedStreamUrl = url;
        }
    }
}
