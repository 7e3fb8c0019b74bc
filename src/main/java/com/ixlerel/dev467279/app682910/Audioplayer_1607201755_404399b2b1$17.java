/*
 * Callback for a track-info lookup on one AudioItem that closes dialog 3, fills the owner's info
 * fields and then opens dialog 2. Title and description always come from the item, while artist,
 * album and genre come from the loaded TrackInfo, or are blanked when it is null; the comment is
 * always cleared. infoDialogShown is set to true before access$5500 and showDialog run.
 */
package com.ixlerel.dev467279.app682910;

final class Audioplayer_1607201755_404399b2b1$17 implements TrackInfoCallback {
    final Audioplayer_1607201755_404399b2b1 owner;
    final AudioItem item;

    Audioplayer_1607201755_404399b2b1$17(final Audioplayer_1607201755_404399b2b1 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(final TrackInfo trackInfo) {
        this.owner.removeDialog(3);
        Audioplayer_1607201755_404399b2b1.access$5300(this.owner);
        this.owner.infoTitle = this.item.title;
        if (trackInfo != null) {
            this.owner.infoArtist = trackInfo.artist;
            this.owner.infoAlbum = trackInfo.album;
            this.owner.infoGenre = trackInfo.genre;
        } else {
            this.owner.infoArtist = "";
            this.owner.infoAlbum = "";
            this.owner.infoGenre = "";
        }
        this.owner.infoComment = "";
        this.owner.infoDescription = this.item.description;
        Audioplayer_1607201755_404399b2b1.access$5100(this.owner);
        this.owner.infoDialogShown = true;
        Audioplayer_1607201755_404399b2b1.access$5500(this.owner);
        this.owner.showDialog(2);
    }
}
