/*
 * Fills the owning activity's track-info fields from the AudioItem alone, with artist, album, year
 * and shoutcast left blank. It then removes dialog 3, dismisses menus, refreshes the controls and
 * opens dialog 2 showing the track-info view.
 */
package com.ixlerel.dev467279.app682910;

final class DefaultTrackInfoRunnable implements Runnable {
    final Audioplayer_1587328045_b44cabd3b6 owner;
    final AudioItem item;
    DefaultTrackInfoRunnable(Audioplayer_1587328045_b44cabd3b6 paramAudioActivity, AudioItem paramAudioItem) {
        owner = paramAudioActivity;
        item = paramAudioItem;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);

        owner.dismissMenus();

        owner.updateControls();

        owner.trackInfoTitle = item.title;
        // These fields are cleared so that values left from an earlier track are not shown.
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;

        owner.showTrackInfoView();

        // The flag is set before showDialog so that the state is already recorded when the dialog
        // is created.
        owner.showingTrackInfo = true;

        owner.showDialog(2);
    }
}
