/*
 * Takes the track info loaded for one audio item and shows it in the player's info dialog. It
 * removes dialog 3 and the loading state, and fills artist, album and year from the TrackInfo, or
 * with empty strings when it is null. Genre is always blank, and title and album art always come
 * from the item. It then applies the fields, prepares the dialog and shows dialog 2.
 */
package com.ixlerel.dev467279.app682910;

final class Audioplayer_1607200766_9116209fb5$17 implements TrackInfoCallback {

    final Audioplayer_1607200766_9116209fb5 player;

    final AudioItem item;
    
    Audioplayer_1607200766_9116209fb5$17 (Audioplayer_1607200766_9116209fb5 player, AudioItem audioItem)
    {
        this.player = player;
        item = audioItem;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo t) {
        player.removeDialog (3);
        player.dismissLoadingState ();
        player.infoTitle = item.title;
        
        if (t != null) {
	        player.infoArtist = t.artist;
	        player.infoAlbum = t.album;
	        player.infoYear = t.year;
        }
        else {
        	player.infoArtist = "";
        	player.infoAlbum = "";
        	player.infoYear = "";
        }
        
        player.infoGenre = "";
        player.infoAlbumArt = item.albumArt;
        player.applyItemInfo ();
        player.showingItemInfo = true;
        player.prepareItemInfoDialog ();
        player.showDialog (2);
    }
}
