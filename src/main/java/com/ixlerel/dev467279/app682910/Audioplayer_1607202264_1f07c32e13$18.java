/*
 * Shows the track-info dialog for an AudioItem without fetched details: it removes dialog 3,
 * clears and refreshes the view, takes title and description from the item, blanks artist, album,
 * year and shoutcast, then rebuilds the text and shows dialog 2.
 */
package com.ixlerel.dev467279.app682910;

final class Audioplayer_1607202264_1f07c32e13$18 implements Runnable {
    final Audioplayer_1607202264_1f07c32e13 outer;
    final AudioItem item;

    Audioplayer_1607202264_1f07c32e13$18(Audioplayer_1607202264_1f07c32e13 outer, AudioItem item) {
        super();
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Audioplayer_1607202264_1f07c32e13.clearTrackInfo(this.outer);
        // The refresh happens here, before the fields are filled and before showingTrackInfo is
        // set.
        Audioplayer_1607202264_1f07c32e13.refreshTrackInfoView(this.outer);
        this.outer.trackTitle = this.item.title;
        this.outer.trackInfoArtist = "";
        this.outer.trackInfoAlbum = "";
        this.outer.trackInfoYear = "";
        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = this.item.description;
        Audioplayer_1607202264_1f07c32e13.updateTrackInfoText(this.outer);
        this.outer.showingTrackInfo = true;
        this.outer.showDialog(2);
    }
}
