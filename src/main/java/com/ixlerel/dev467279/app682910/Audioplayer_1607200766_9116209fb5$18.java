/*
 * Shows the player's item info dialog when no track details are available. It removes dialog 3 and
 * the loading state, prepares the dialog, and sets only the title and album art from the item,
 * with all other fields blank. It then applies the fields and shows dialog 2.
 */
package com.ixlerel.dev467279.app682910;

final class Audioplayer_1607200766_9116209fb5$18 implements Runnable {

    final Audioplayer_1607200766_9116209fb5 player;

    final AudioItem item;
    
    Audioplayer_1607200766_9116209fb5$18 (Audioplayer_1607200766_9116209fb5 player, AudioItem audioItem)
    {
        this.player = player;
        item = audioItem;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        player.dismissLoadingState ();
        player.prepareItemInfoDialog ();
        player.infoTitle = item.title;
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoYear = "";
        player.infoGenre = "";
        player.infoAlbumArt = item.albumArt;
        player.applyItemInfo ();
        player.showingItemInfo = true;
        player.showDialog(2);
    }
}
