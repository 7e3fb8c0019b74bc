/*
 * Task that shows the track-info dialog with no fetched details. It swaps dialog 3 for dialog 2
 * and fills only the item's title and description, blanking the other fields.
 */
package com.ixlerel.dev467279.app682910;

final class Audioplayer_1607201363_89764e7bed$18
  implements Runnable
{
  final Audioplayer_1607201363_89764e7bed activity;
  final AudioItem item;
  
  Audioplayer_1607201363_89764e7bed$18(Audioplayer_1607201363_89764e7bed activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void run()
  {
    activity.removeDialog(3);
    Audioplayer_1607201363_89764e7bed.access$5300(activity);
    // Unlike the TrackInfoCallback path, access$5500 runs here before the fields are filled and
    // showingTrackInfo is set.
    Audioplayer_1607201363_89764e7bed.access$5500(activity);
    activity.trackInfoTitle = item.title;
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.description;
    Audioplayer_1607201363_89764e7bed.access$5100(activity);
    activity.showingTrackInfo = true;
    activity.showDialog(2);
  }
}
