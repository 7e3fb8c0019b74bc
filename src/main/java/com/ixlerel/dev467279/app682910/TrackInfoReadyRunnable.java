/*
 * Runnable that removes dialog 3 and shows dialog 2 with only the item's title and description,
 * clearing the artist, album, year and shoutcast fields. Unlike TrackInfoCompleteCallback, it
 * calls access$5500 before these fields are filled rather than after.
 */
package com.ixlerel.dev467279.app682910;

final class TrackInfoReadyRunnable implements Runnable {
    final Audioplayer_1607202057_72d018d289 owner;
    final AudioItem item;

    TrackInfoReadyRunnable(Audioplayer_1607202057_72d018d289 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Audioplayer_1607202057_72d018d289.access$5300(owner);
        Audioplayer_1607202057_72d018d289.access$5500(owner);
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        Audioplayer_1607202057_72d018d289.access$5100(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
