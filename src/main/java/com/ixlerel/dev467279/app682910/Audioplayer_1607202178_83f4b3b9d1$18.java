/*
 * Shows dialog 2 with only the item's own title and description, after removing dialog 3 and
 * stopping the lookup; the artist, album, year and Shoutcast fields are set to empty strings.
 */
package com.ixlerel.dev467279.app682910;

final class Audioplayer_1607202178_83f4b3b9d1$18
    implements Runnable {

        Audioplayer_1607202178_83f4b3b9d1$18
                (Audioplayer_1607202178_83f4b3b9d1 audioplayer, AudioItem audioitem)
        {
            this.audioplayer = audioplayer;
            item = audioitem;
        }

        @Override
        public final void run()
        {
            audioplayer.removeDialog(3);
            audioplayer.stopTrackInfoLookup();
            // Here the controls are refreshed before showingTrackInfo becomes true, the reverse of
            // the order used by the TrackInfoListener callback.
            audioplayer.refreshControls();
            audioplayer.trackInfoTitle = item.title;
            audioplayer.trackInfoArtist = "";
            audioplayer.trackInfoAlbum = "";
            audioplayer.trackInfoYear = "";
            audioplayer.trackInfoShoutcast = "";
            audioplayer.trackInfoDescription = item.description;
            audioplayer.updateTrackInfo();
            audioplayer.showingTrackInfo = true;
            audioplayer.showDialog(2);
        }

        final Audioplayer_1607202178_83f4b3b9d1 audioplayer;
        final AudioItem item;
}
