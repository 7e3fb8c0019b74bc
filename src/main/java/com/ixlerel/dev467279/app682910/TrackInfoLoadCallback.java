/*
 * Fills the activity's track-info fields from the audio item and the loaded TrackInfo, then
 * replaces dialog 3 with dialog 2. A null TrackInfo blanks artist, album and year, while the title
 * and description always come from the item.
 */
package com.ixlerel.dev467279.app682910;

final class TrackInfoLoadCallback
  implements TrackInfoCallback
{
  final Audioplayer_1587330681_32013bd041 outer;
  final AudioItem item;
  
  TrackInfoLoadCallback(Audioplayer_1587330681_32013bd041 activity, AudioItem audioItem)
  {
    this.outer = activity;
    this.item = audioItem;
  }
  
  @Override
  public final void onTrackInfoLoaded(TrackInfo trackInfo)
  {
    this.outer.removeDialog(3);
    // Cleared first so the values set below are not wiped. All fields are set before the dialog is
    // prepared and shown.
    this.outer.resetTrackInfo();
    this.outer.trackInfoTitle = this.item.title;
    if (trackInfo != null)
    {
      this.outer.trackInfoArtist = trackInfo.artist;
      this.outer.trackInfoAlbum = trackInfo.album;
      this.outer.trackInfoYear = trackInfo.year;
    }
    else
    {
      this.outer.trackInfoArtist = "";
      this.outer.trackInfoAlbum = "";
      this.outer.trackInfoYear = "";
    }
    this.outer.trackInfoShoutcast = "";
    this.outer.trackInfoDescription = this.item.description;
    this.outer.prepareTrackInfoDialog();
    this.outer.showingTrackInfo = true;
    this.outer.refreshTrackInfoViews();
    this.outer.showDialog(2);
  }
}
