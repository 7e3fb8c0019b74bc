/*
 * Callback that, when a track-info lookup finishes, removes dialog 3, fills the owner's track-info
 * fields from the item and from the returned info, sets showingTrackInfo, and shows dialog 2.
 */
package com.ixlerel.dev467279.app682910;

final class TrackInfoCompleteCallback implements TrackInfoCallback {
    final Audioplayer_1607202057_72d018d289 owner;
    final AudioItem item;

    TrackInfoCompleteCallback(Audioplayer_1607202057_72d018d289 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        owner.removeDialog(3);
        Audioplayer_1607202057_72d018d289.access$5300(owner);
        owner.trackInfoTitle = item.title;
        // A null result clears artist, album and year to empty strings, so no values from an
        // earlier lookup remain.
        if (trackInfo != null) {
            owner.trackInfoArtist = trackInfo.artist;
            owner.trackInfoAlbum = trackInfo.album;
            owner.trackInfoYear = trackInfo.year;
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        Audioplayer_1607202057_72d018d289.access$5100(owner);
        owner.showingTrackInfo = true;
        Audioplayer_1607202057_72d018d289.access$5500(owner);
        owner.showDialog(2);
    }
}
