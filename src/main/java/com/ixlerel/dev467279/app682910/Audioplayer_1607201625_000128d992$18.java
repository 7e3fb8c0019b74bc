/*
 * Shows dialog 2 for one AudioItem with only its title and description, setting artist, album,
 * year and shoutcast to empty strings, after removing dialog 3. Unlike the TrackInfo callback, it
 * calls access$5500 before setting the fields and before showingTrackInfo becomes true.
 */
package com.ixlerel.dev467279.app682910;

final class Audioplayer_1607201625_000128d992$18 implements Runnable {
    final Audioplayer_1607201625_000128d992 this$0;
    final AudioItem val$item;

    Audioplayer_1607201625_000128d992$18(Audioplayer_1607201625_000128d992 audioplayer_1607201625_000128d992, AudioItem audioItem) {
        this.this$0 = audioplayer_1607201625_000128d992;
        this.val$item = audioItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Audioplayer_1607201625_000128d992.access$5300(this.this$0);
        Audioplayer_1607201625_000128d992.access$5500(this.this$0);
        this.this$0.trackInfoTitle = this.val$item.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        Audioplayer_1607201625_000128d992.access$5100(this.this$0);
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
