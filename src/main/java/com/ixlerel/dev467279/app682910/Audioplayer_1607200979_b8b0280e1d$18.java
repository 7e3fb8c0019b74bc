/*
 * Shows track info for the captured item without tag data: it removes dialog 3, refreshes the
 * guide visibility and starts the album-art fetch. It blanks the artist, album, year and Shoutcast
 * fields, keeps the item's title and description, and then shows dialog 2.
 */
package com.ixlerel.dev467279.app682910;

final class Audioplayer_1607200979_b8b0280e1d$18 implements Runnable {
    final Audioplayer_1607200979_b8b0280e1d player;
    final AudioItem item;

    Audioplayer_1607200979_b8b0280e1d$18(Audioplayer_1607200979_b8b0280e1d player, AudioItem item)
    {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run()
    {
        player.removeDialog(3);
        player.setGuideTrackInfoVisibility();
        player.startFetchingAlbumArt();
        player.trackInfoTitle = item.title;
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.description;
        // Refreshes the dialog with the fields set above before it is shown.
        player.updateInfoDialog();
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
