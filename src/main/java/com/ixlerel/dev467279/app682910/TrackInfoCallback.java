/*
 * Fills in the player's track-info fields from an AudioItem and the tags a TrackInfoTask found,
 * then shows the info dialog. It clears trackInfoTask and trackInfoItem so the player no longer
 * sees a lookup in progress. The title and description always come from the item, not from the
 * tags.
 */
package com.ixlerel.dev467279.app682910;

final class TrackInfoCallback implements TrackInfoTask.Listener {
    
    final Audioplayer_1589072750_f75b0eb8a7 audioplayer;
    final AudioItem item;

    TrackInfoCallback(Audioplayer_1589072750_f75b0eb8a7 audioplayer, AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(String title, String artist, String album, String year) {
        // Dialog 3 is removed before dialog 2 is shown.
        audioplayer.removeDialog(3);
        audioplayer.trackInfoTask = null;
        audioplayer.trackInfoItem = null;
        audioplayer.trackInfoTitle = this.item.title;
        // If any one tag is present, all three are copied as given. For example artist "X" with
        // album and year null leaves album and year null, not blank.
        if(null != artist || null != album || null != year) {
            audioplayer.trackInfoArtist = artist;
            audioplayer.trackInfoAlbum = album;
            audioplayer.trackInfoYear = year;
        } else {
            // Without tags, the track blanks these fields instead of leaving earlier values.
            audioplayer.trackInfoArtist = "";
            audioplayer.trackInfoAlbum = "";
            audioplayer.trackInfoYear = "";
        }
        audioplayer.trackInfoShoutcast = "";
        audioplayer.trackInfoDescription = this.item.description;
        // Resets the scroll so the new info is shown from the top.
        audioplayer.trackInfoScrollY = 0;
        audioplayer.showingTrackInfo = true;
        audioplayer.showDialog(2);
    }
}
