/*
 * Fills the activity's track-info fields from a TrackInfo result and the item's own title and
 * description, then shows dialog 2 in place of dialog 3. The fields are set before access$5100 and
 * showDialog run, and showingTrackInfo is set before access$5500.
 */
package com.ixlerel.dev467279.app682910;

final class Audioplayer_1607201363_89764e7bed$17
  implements TrackInfoCallback
{
  final Audioplayer_1607201363_89764e7bed activity;
  final AudioItem item;
  
  Audioplayer_1607201363_89764e7bed$17(Audioplayer_1607201363_89764e7bed activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    activity.removeDialog(3);
    Audioplayer_1607201363_89764e7bed.access$5300(activity);
    activity.trackInfoTitle = item.title;
    // A null result blanks artist, album and year, so the dialog shows only the item's title and
    // description.
    if (trackInfo != null)
    {
      activity.trackInfoArtist = trackInfo.artist;
      activity.trackInfoAlbum = trackInfo.album;
      activity.trackInfoYear = trackInfo.year;
    }
    else
    {
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoYear = "";
    }
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.description;
    Audioplayer_1607201363_89764e7bed.access$5100(activity);
    activity.showingTrackInfo = true;
    Audioplayer_1607201363_89764e7bed.access$5500(activity);
    activity.showDialog(2);
  }
}
