/*
 * Handles a StreamInfoTask result for one AudioItem: metadata goes with the item to the outer
 * class's showTrackInfo, and on error the returned html is kept in outer.lastBadHtml only for
 * codes -3 and -1.
 */
package com.ixlerel.dev467279.app682910;

final class Audioplayer_1607202264_1f07c32e13$16 implements StreamInfoTask.LoadListener {
    final Audioplayer_1607202264_1f07c32e13 outer;
    final AudioItem item;

    Audioplayer_1607202264_1f07c32e13$16(Audioplayer_1607202264_1f07c32e13 outer, AudioItem item) {
        super();
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onLoaded(StreamMetadata metadata) {
        Audioplayer_1607202264_1f07c32e13.showTrackInfo(this.outer, this.item, metadata);
    }

    @Override
    public final void onError(String html, int code) {
        // Any other code leaves lastBadHtml unchanged.
        if((code == -3 ? 1 : 0) != 0) {
            this.outer.lastBadHtml = html;
        }
        else if(code == -1) {
            this.outer.lastBadHtml = html;
        }
    }
}
