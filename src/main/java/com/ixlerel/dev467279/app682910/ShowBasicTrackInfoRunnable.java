/*
 * Shows the track info dialog using only what the AudioItem holds: the title and description are
 * set and artist, album, year and shoutcast are cleared. Before that it removes dialog 3 and stops
 * the dialog animation, and afterwards it marks track info as showing and opens dialog 2.
 */
package com.ixlerel.dev467279.app682910;

final class ShowBasicTrackInfoRunnable implements Runnable
{

    ShowBasicTrackInfoRunnable(final Audioplayer_1607202356_7b52ecb0a4 player, final AudioItem item)
    {

        this.player = player; this.item = item;

    }

    @Override public final void run()
    {

        player.removeDialog(3); player.stopDialogAnimation();
        player.populateTrackInfoTexts(); player.trackInfoTitle = item.title; player.trackInfoArtist = ""; player.trackInfoAlbum = "";
        player.trackInfoYear = ""; player.trackInfoShoutcast = ""; player.trackInfoDescription = item.description;
        player.showTrackInfoDialog(); player.showingTrackInfo = true; player.showDialog(2);

    }

    final AudioItem item;

    private final Audioplayer_1607202356_7b52ecb0a4 player;

}
