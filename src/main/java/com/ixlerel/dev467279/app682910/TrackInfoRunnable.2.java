/*
 * Shows track info for an item without looking up tags. It sets the same player fields as
 * TrackInfoCallback's no-tag path and clears the task and item references the same way. Artist,
 * album, year and shoutcast are left empty and the scroll position is reset before dialog 2 opens.
 */
package com.ixlerel.dev467279.app682910;

/**
 * Shows only item's title and description with the other fields blank.
 */
final class TrackInfoRunnable implements Runnable {

    final Audioplayer_1589072750_f75b0eb8a7 audioplayer;
    final AudioItem item;
    
    TrackInfoRunnable(Audioplayer_1589072750_f75b0eb8a7 audioplayer, AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public final void run() {
        audioplayer.removeDialog(3);
        audioplayer.trackInfoTask = null;
        audioplayer.trackInfoItem = null;
        audioplayer.trackInfoTitle = this.item.title;
        audioplayer.trackInfoArtist = "";
        audioplayer.trackInfoAlbum = "";
        audioplayer.trackInfoYear = "";
        audioplayer.trackInfoShoutcast = "";
        audioplayer.trackInfoDescription = this.item.description;
        audioplayer.trackInfoScrollY = 0;
        // The flag is set before showDialog so the dialog opens as track info.
        audioplayer.showingTrackInfo = true;
        audioplayer.showDialog(2);
    }
}
