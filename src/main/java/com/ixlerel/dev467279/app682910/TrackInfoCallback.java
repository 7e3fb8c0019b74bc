package com.ixlerel.dev467279.app682910;

/**
 * Shows track info for item. Shoutcast is always cleared, and description always comes from item.
 */
final class TrackInfoCallback implements TrackInfoListener {
    
    final Audioplayer_1589072750_f75b0eb8a7 audioplayer;
    final AudioItem item;

    TrackInfoCallback(Audioplayer_1589072750_f75b0eb8a7 audioplayer, AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Removes dialog 3 before showing dialog 2.
        audioplayer.removeDialog(3);
        audioplayer.clearTrackInfo();
        audioplayer.trackInfoTitle = this.item.title;
        if(null != trackInfo) {
            audioplayer.trackInfoArtist = trackInfo.artist;
            audioplayer.trackInfoAlbum = trackInfo.album;
            audioplayer.trackInfoYear = trackInfo.year;
        } else {
            // A null trackInfo blanks these fields instead of leaving earlier values.
            audioplayer.trackInfoArtist = "";
            audioplayer.trackInfoAlbum = "";
            audioplayer.trackInfoYear = "";
        }
        audioplayer.trackInfoShoutcast = "";
        audioplayer.trackInfoDescription = this.item.description;
        audioplayer.updateTrackInfoLabels();
        audioplayer.showingTrackInfo = true;
        audioplayer.refreshTrackInfoView();
        audioplayer.showDialog(2);
    }
}
