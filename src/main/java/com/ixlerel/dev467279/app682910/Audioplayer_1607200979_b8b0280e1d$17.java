/*
 * Receives tag data for the captured item, removes dialog 3, clears the player's pending task and
 * item, and fills the player's track-info fields before showing dialog 2.
 */
package com.ixlerel.dev467279.app682910;

final class Audioplayer_1607200979_b8b0280e1d$17 implements TrackInfoTask.Listener {
    final Audioplayer_1607200979_b8b0280e1d player;
    final AudioItem item;

    Audioplayer_1607200979_b8b0280e1d$17(Audioplayer_1607200979_b8b0280e1d player, AudioItem item)
    {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(String title, String artist, String album, String year)
    {
        player.removeDialog(3);
        player.metadataTask = null;
        player.pendingItem = null;
        // The title and description always come from the item, not from the tag arguments.
        player.trackInfoTitle = item.title;
        // Missing tags blank artist, album and year so values from an earlier track do not
        // remain.
        if(artist != null || album != null || year != null)
        {
            player.trackInfoArtist = artist;
            player.trackInfoAlbum = album;
            player.trackInfoYear = year;
        } else
        {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        // The Shoutcast text and scroll position are reset so the dialog opens at the top with no
        // leftover stream text from an earlier item.
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.description;
        player.trackInfoScrollY = 0;
        // Set before showDialog so code reacting to the dialog sees that track info is showing.
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
