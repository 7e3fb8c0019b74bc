/*
 * Track-info callback for one AudioItem that closes dialog 3, fills the owner's trackInfo fields
 * and then opens dialog 2 with showingTrackInfo set.
 */
package com.ixlerel.dev467279.app682910;

final class Audioplayer_1607202435_534b3bae5b$17
  implements TrackInfoListener
{
  final Audioplayer_1607202435_534b3bae5b this$0;
  final AudioItem item;

  Audioplayer_1607202435_534b3bae5b$17(Audioplayer_1607202435_534b3bae5b paramAudioplayer_1607202435_534b3bae5b, AudioItem paramAudioItem)
  {
    this.this$0 = paramAudioplayer_1607202435_534b3bae5b;
    this.item = paramAudioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    this.this$0.removeDialog(3);
    Audioplayer_1607202435_534b3bae5b.access$5300(this.this$0);
    this.this$0.trackInfoTitle = this.item.title;
    // A null TrackInfo still shows the dialog, with artist, album and year set to empty strings;
    // title and description always come from the item.
    if (paramTrackInfo != null)
    {
      this.this$0.trackInfoArtist = paramTrackInfo.artist;
      this.this$0.trackInfoAlbum = paramTrackInfo.album;
      this.this$0.trackInfoYear = paramTrackInfo.year;
    }
    else
    {
      this.this$0.trackInfoArtist = "";
      this.this$0.trackInfoAlbum = "";
      this.this$0.trackInfoYear = "";
    }
    // The shoutcast field is cleared in both cases.
    this.this$0.trackInfoShoutcast = "";
    this.this$0.trackInfoDescription = this.item.description;
    Audioplayer_1607202435_534b3bae5b.access$5100(this.this$0);
    this.this$0.showingTrackInfo = true;
    Audioplayer_1607202435_534b3bae5b.access$5500(this.this$0);
    this.this$0.showDialog(2);
  }
}
