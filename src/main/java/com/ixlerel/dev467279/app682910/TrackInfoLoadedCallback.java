/*
 * Once track info arrives, fills the owning activity's track-info fields from both the TrackInfo
 * and the AudioItem. It then removes dialog 3, dismisses menus, shows the track-info view,
 * refreshes the controls and opens dialog 2.
 */
package com.ixlerel.dev467279.app682910;

final class TrackInfoLoadedCallback implements TrackInfoCallback {
    final Audioplayer_1587328045_b44cabd3b6 owner;
    final AudioItem item;
    TrackInfoLoadedCallback(Audioplayer_1587328045_b44cabd3b6 paramAudioActivity, AudioItem paramAudioItem) {
        owner = paramAudioActivity;
        item = paramAudioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo paramTrackInfo) {
        
        owner.removeDialog(3);

        owner.dismissMenus();


        owner.trackInfoTitle = item.title;

        // A null TrackInfo still opens the dialog, with title and description from the item and
        // empty artist, album and year.
        if (paramTrackInfo != null) {
            owner.trackInfoArtist = paramTrackInfo.artist;
            owner.trackInfoAlbum = paramTrackInfo.album;
            owner.trackInfoYear = paramTrackInfo.year;
        }
        else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        // The shoutcast field is always blank on this path, whatever the TrackInfo holds.
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;

        owner.showTrackInfoView();

        owner.showingTrackInfo = true;

        owner.updateControls();

        owner.showDialog(2);
    }
}
