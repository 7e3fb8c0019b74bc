/*
 * Fills the outer object's track-info fields when a TrackInfo arrives, then removes dialog 3 and
 * shows dialog 2. Title and description always come from the AudioItem, artist, album and year
 * come from the info, and the shoutcast field is cleared.
 */
package com.ixlerel.dev467279.app682910;

final class Audioplayer_1607202264_1f07c32e13$17 implements TrackInfoCallback {
    final Audioplayer_1607202264_1f07c32e13 outer;
    final AudioItem item;

    Audioplayer_1607202264_1f07c32e13$17(Audioplayer_1607202264_1f07c32e13 outer, AudioItem item) {
        super();
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo info) {
        this.outer.removeDialog(3);
        Audioplayer_1607202264_1f07c32e13.clearTrackInfo(this.outer);
        this.outer.trackTitle = this.item.title;
        // A null info still shows the dialog, with empty artist, album and year.
        if(info != null) {
            this.outer.trackInfoArtist = info.artist;
            this.outer.trackInfoAlbum = info.album;
            this.outer.trackInfoYear = info.year;
        }
        else {
            this.outer.trackInfoArtist = "";
            this.outer.trackInfoAlbum = "";
            this.outer.trackInfoYear = "";
        }

        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = this.item.description;
        // The text is rebuilt only after every field is set, and refreshTrackInfoView runs after
        // showingTrackInfo becomes true, unlike the Runnable variant.
        Audioplayer_1607202264_1f07c32e13.updateTrackInfoText(this.outer);
        this.outer.showingTrackInfo = true;
        Audioplayer_1607202264_1f07c32e13.refreshTrackInfoView(this.outer);
        this.outer.showDialog(2);
    }
}
