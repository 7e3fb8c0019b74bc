/*
 * Handles the answer to a track-info lookup: it removes dialog 3, stops the lookup, fills the
 * player's track-info fields, refreshes the controls and then shows dialog 2.
 */
package com.ixlerel.dev467279.app682910;

final class Audioplayer_1607202178_83f4b3b9d1$17
    implements TrackInfoListener {

        Audioplayer_1607202178_83f4b3b9d1$17
                (Audioplayer_1607202178_83f4b3b9d1 audioplayer, AudioItem audioitem)
        {
            this.audioplayer = audioplayer;
            item = audioitem;
        }

        @Override
        public final void onTrackInfo(TrackInfo trackinfo)
        {
            audioplayer.removeDialog(3);
            audioplayer.stopTrackInfoLookup();
            audioplayer.trackInfoTitle = item.title;
            // A null result still opens the dialog, with artist, album and year set to empty
            // strings so that no values from an earlier track are left behind.
            if (trackinfo != null)
            {
                audioplayer.trackInfoArtist = trackinfo.artist;
                audioplayer.trackInfoAlbum = trackinfo.album;
                audioplayer.trackInfoYear = trackinfo.year;
            } else
            {
                audioplayer.trackInfoArtist = "";
                audioplayer.trackInfoAlbum = "";
                audioplayer.trackInfoYear = "";
            }
            // The title, the description and the empty Shoutcast field always come from the item,
            // whatever the lookup returned.
            audioplayer.trackInfoShoutcast = "";
            audioplayer.trackInfoDescription = item.description;
            audioplayer.updateTrackInfo();
            audioplayer.showingTrackInfo = true;
            audioplayer.refreshControls();
            audioplayer.showDialog(2);
        }

        final Audioplayer_1607202178_83f4b3b9d1 audioplayer;
        final AudioItem item;
}
