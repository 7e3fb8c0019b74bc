/*
 * Listens for a metadata load for one AudioItem: on success it hands the item and metadata to
 * access$3300 on the outer player; on error types -3 or -1 it stores the URL in lastBadHtml, and
 * it ignores other error types.
 */
package com.ixlerel.dev467279.app682910;

final class Audioplayer_1607201625_000128d992$16 implements MetadataLoader.LoadListener {
    final Audioplayer_1607201625_000128d992 this$0;
    final AudioItem val$item;

    Audioplayer_1607201625_000128d992$16(Audioplayer_1607201625_000128d992 audioplayer_1607201625_000128d992, AudioItem audioItem) {
        this.this$0 = audioplayer_1607201625_000128d992;
        this.val$item = audioItem;
    }

    @Override
    public final void onLoaded(StreamMetadata metadata) {
        Audioplayer_1607201625_000128d992.access$3300(this.this$0, this.val$item, metadata);
    }

    @Override
    public final void onError(String url, int errorType) {
        if (errorType == -3 || errorType == -1) {
            this.this$0.lastBadHtml = url;
        }
    }
}
