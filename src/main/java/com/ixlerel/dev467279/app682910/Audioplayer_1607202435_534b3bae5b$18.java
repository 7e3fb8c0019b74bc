/*
 * Shows dialog 2 for one AudioItem with only its title and description, after closing dialog 3 and
 * clearing artist, album, year and shoutcast.
 */
package com.ixlerel.dev467279.app682910;

final class Audioplayer_1607202435_534b3bae5b$18
  implements Runnable
{
  final Audioplayer_1607202435_534b3bae5b this$0;
  final AudioItem item;

  Audioplayer_1607202435_534b3bae5b$18(Audioplayer_1607202435_534b3bae5b paramAudioplayer_1607202435_534b3bae5b, AudioItem paramAudioItem)
  {
    this.this$0 = paramAudioplayer_1607202435_534b3bae5b;
    this.item = paramAudioItem;
  }

  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    Audioplayer_1607202435_534b3bae5b.access$5300(this.this$0);
    // Unlike the TrackInfo callback, access$5500 runs here before the fields are filled rather
    // than after access$5100.
    Audioplayer_1607202435_534b3bae5b.access$5500(this.this$0);
    this.this$0.trackInfoTitle = this.item.title;
    this.this$0.trackInfoArtist = "";
    this.this$0.trackInfoAlbum = "";
    this.this$0.trackInfoYear = "";
    this.this$0.trackInfoShoutcast = "";
    this.this$0.trackInfoDescription = this.item.description;
    Audioplayer_1607202435_534b3bae5b.access$5100(this.this$0);
    this.this$0.showingTrackInfo = true;
    this.this$0.showDialog(2);
  }
}
