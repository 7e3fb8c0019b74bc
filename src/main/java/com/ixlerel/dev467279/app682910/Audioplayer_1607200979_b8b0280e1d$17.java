package com.ixlerel.dev467279.app682910;

/**
 * Fills the track-info fields for one item and then shows dialog 2 in place of dialog 3.
 */
final class Audioplayer_1607200979_b8b0280e1d$17 implements TrackInfoCallback {
    final Audioplayer_1607200979_b8b0280e1d player;
    final AudioItem item;

    Audioplayer_1607200979_b8b0280e1d$17(Audioplayer_1607200979_b8b0280e1d player, AudioItem item)
    {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        player.removeDialog(3);
        player.setGuideTrackInfoVisibility();
        player.trackInfoTitle = item.title;
        // A null result blanks artist, album and year so values from an earlier track do not
        // remain.
        if(trackInfo != null)
        {
            player.trackInfoArtist = trackInfo.artist;
            player.trackInfoAlbum = trackInfo.album;
            player.trackInfoYear = trackInfo.year;
        } else
        {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.description;
        // The fields must be set before this so the dialog shows the current values.
        player.updateInfoDialog();
        player.showingTrackInfo = true;
        player.startFetchingAlbumArt();
        player.showDialog(2);
    }
}
