/*
 * Shows track info for an AudioItem without fetched metadata: it removes dialog 3, calls two owner
 * helpers, takes title and description from the item, blanks artist, album, year and shoutcast,
 * sets showingTrackInfo and shows dialog 2.
 */
package com.ixlerel.dev467279.app682910;

final class ShowTrackInfoRunnable implements Runnable
{ 
    final Audioplayer_1607201096_aa32bfc34f owner;
    final AudioItem item;
    
    ShowTrackInfoRunnable(
        Audioplayer_1607201096_aa32bfc34f audioplayer_1607201096_aa32bfc34f
      , AudioItem audioitem)
    {
        owner = audioplayer_1607201096_aa32bfc34f;
        item = audioitem;
    }
    
    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Audioplayer_1607201096_aa32bfc34f.access$5300(owner);
        Audioplayer_1607201096_aa32bfc34f.access$5500(owner);
        owner.trackInfoTitle = item.title;
        // Blanked because these owner fields are shared, so values from a previously shown track
        // would otherwise remain.
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        Audioplayer_1607201096_aa32bfc34f.access$5100(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);        
    }
}
