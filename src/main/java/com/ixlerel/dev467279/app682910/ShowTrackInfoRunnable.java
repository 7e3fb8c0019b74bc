/*
 * Shows track info for an AudioItem without a lookup result: only the item's title and description
 * are filled and the other fields are cleared. Unlike ShowTrackInfoCallback, it shows the buttons
 * before setting the fields.
 */
package com.ixlerel.dev467279.app682910;

final class ShowTrackInfoRunnable implements Runnable {

    final Audioplayer_1587329617_749bac6a2c player;
    final AudioItem item;
    
    ShowTrackInfoRunnable(
        Audioplayer_1587329617_749bac6a2c player,
        AudioItem item) {
        this.player = player;
        this.item = item;
    }
    
    @Override
    public final void run() {
        player.removeDialog(3);
        player.resetTrackInfo();
        player.showTrackInfoButtons();
        player.trackInfoTitle = item.title;
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.description;
        // Runs after every field is assigned, so the views display this item's values.
        player.updateTrackInfoViews();
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
    
}
