/*
 * Receives fetched TrackInfo for one AudioItem and displays it: removes dialog 3, fills the
 * owner's track-info fields, sets showingTrackInfo and shows dialog 2. Title and description
 * always come from the AudioItem; only artist, album and year come from the TrackInfo, and
 * shoutcast is always blank.
 */
package com.ixlerel.dev467279.app682910;

final class TrackInfoCallbackImpl
    implements TrackInfoCallback {
    final Audioplayer_1607201096_aa32bfc34f owner;
    final AudioItem item;
    
    TrackInfoCallbackImpl(
        Audioplayer_1607201096_aa32bfc34f audioplayer_1607201096_aa32bfc34f,
        AudioItem audioitem) {
        owner = audioplayer_1607201096_aa32bfc34f;
        item = audioitem;
    }
 
    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        owner.removeDialog(3);
        Audioplayer_1607201096_aa32bfc34f.access$5300(owner);
        owner.trackInfoTitle = item.title;
        // A null TrackInfo still opens the dialog, with artist, album and year set to empty
        // strings.
        if (trackinfo != null) {
            owner.trackInfoArtist = trackinfo.artist;
            owner.trackInfoAlbum = trackinfo.album;
            owner.trackInfoYear = trackinfo.year;
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        Audioplayer_1607201096_aa32bfc34f.access$5100(owner);
        owner.showingTrackInfo = true;
        Audioplayer_1607201096_aa32bfc34f.access$5500(owner);
        owner.showDialog(2);
      
    }
}
