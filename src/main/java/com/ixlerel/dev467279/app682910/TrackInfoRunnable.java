/*
 * Replaces dialog 3 with dialog 2, filling the track-info fields from the item's title and
 * description only and clearing artist, album, year and the shoutcast field. Unlike
 * TrackInfoLoadCallback, it takes no loaded data. showingTrackInfo is set before showDialog runs.
 */
package com.ixlerel.dev467279.app682910;

final class TrackInfoRunnable
  implements Runnable
{
  final Audioplayer_1587330681_32013bd041 outer;
  final AudioItem item;
  
  TrackInfoRunnable(Audioplayer_1587330681_32013bd041 activity, AudioItem audioItem)
  {
    this.outer = activity;
    this.item = audioItem;
  }
  
  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    this.outer.resetTrackInfo();
    this.outer.refreshTrackInfoViews();
    this.outer.trackInfoTitle = this.item.title;
    this.outer.trackInfoArtist = "";
    this.outer.trackInfoAlbum = "";
    this.outer.trackInfoYear = "";
    this.outer.trackInfoShoutcast = "";
    this.outer.trackInfoDescription = this.item.description;
    this.outer.prepareTrackInfoDialog();
    this.outer.showingTrackInfo = true;
    this.outer.showDialog(2);
  }
}
