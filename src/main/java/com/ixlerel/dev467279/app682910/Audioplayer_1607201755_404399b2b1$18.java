/*
 * Runnable that opens dialog 2 for one AudioItem without looked-up metadata: it closes dialog 3,
 * calls the owner's access$5300 and access$5500, takes title and description from the item, blanks
 * artist, album, genre and comment, and sets infoDialogShown before showing the dialog. Unlike the
 * TrackInfoCallback in $17, it calls access$5500 before the fields are filled.
 */
package com.ixlerel.dev467279.app682910;

final class Audioplayer_1607201755_404399b2b1$18 implements Runnable {
    final Audioplayer_1607201755_404399b2b1 owner;
    final AudioItem item;

    Audioplayer_1607201755_404399b2b1$18(final Audioplayer_1607201755_404399b2b1 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Audioplayer_1607201755_404399b2b1.access$5300(this.owner);
        Audioplayer_1607201755_404399b2b1.access$5500(this.owner);
        this.owner.infoTitle = this.item.title;
        this.owner.infoArtist = "";
        this.owner.infoAlbum = "";
        this.owner.infoGenre = "";
        this.owner.infoComment = "";
        this.owner.infoDescription = this.item.description;
        Audioplayer_1607201755_404399b2b1.access$5100(this.owner);
        this.owner.infoDialogShown = true;
        this.owner.showDialog(2);
    }
}
