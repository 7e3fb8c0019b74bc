/*
 * Fills the player's track-info fields from a TrackInfo result for one AudioItem, then removes
 * dialog 3 and shows dialog 2.
 */
package com.ixlerel.dev467279.app682910;

final class ShowTrackInfoCallback implements TrackInfoCallback {
    
    final Audioplayer_1587329617_749bac6a2c player;
    final AudioItem item;
    
    ShowTrackInfoCallback(
        Audioplayer_1587329617_749bac6a2c player,
        AudioItem item) {
        this.player = player;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo info) {
        player.removeDialog(3);
        player.resetTrackInfo();
        player.trackInfoTitle = item.title;
        // A null result leaves artist, album and year empty, while the title and description
        // always come from the item.
        if (info != null) {
            player.trackInfoArtist = info.artist;
            player.trackInfoAlbum = info.album;
            player.trackInfoYear = info.year;
        } else {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.description;
        // Views are refreshed after every field is set and before the buttons and dialog are
        // shown.
        player.updateTrackInfoViews();
        player.showingTrackInfo = true;
        player.showTrackInfoButtons();
        player.showDialog(2);
    }
    
}
