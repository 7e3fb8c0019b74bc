/*
 * Receives fetched TrackInfo for an AudioItem and shows it in the player's track info dialog. The
 * title and description come from the item and the artist, album and year from the received info.
 * It removes dialog 3, then fills in the texts and opens dialog 2.
 */
package com.ixlerel.dev467279.app682910;

final class ShowTrackInfoCallback implements TrackInfoCallback
{

    ShowTrackInfoCallback(final Audioplayer_1607202356_7b52ecb0a4 player, final AudioItem item)
    {

        this.player = player; this.item = item;

    }

    @Override public final void onTrackInfoReceived(TrackInfo trackInfo)
    {

        player.removeDialog(3); player.stopDialogAnimation();
        player.trackInfoTitle = item.title;
        // A null result still opens the dialog, with artist, album and year left blank.
        if(trackInfo != null)
        {

            player.trackInfoArtist = trackInfo.artist; player.trackInfoAlbum = trackInfo.album; player.trackInfoYear = trackInfo.year;

        }
        else { player.trackInfoArtist = ""; player.trackInfoAlbum = ""; player.trackInfoYear = ""; }
        player.trackInfoShoutcast = ""; player.trackInfoDescription = item.description; player.showTrackInfoDialog();
        player.showingTrackInfo = true; player.populateTrackInfoTexts();
        player.showDialog(2);

    }

    final AudioItem item;
    final Audioplayer_1607202356_7b52ecb0a4 player;

}
