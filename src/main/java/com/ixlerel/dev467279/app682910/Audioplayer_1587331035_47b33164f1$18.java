/*
 * Used when no track info is available: it removes dialog 3, runs the activity's access$5300 and
 * access$5500 helpers, and then sets title and description from the item. Artist, album, year and
 * Shoutcast are blanked before dialog 2 is shown.
 */
package com.ixlerel.dev467279.app682910;

/**
 * Shows the track info dialog for an audio item without any received track info.
 */
final class Audioplayer_1587331035_47b33164f1$18 implements Runnable {

  final Audioplayer_1587331035_47b33164f1 activity;
  final AudioItem item;

  Audioplayer_1587331035_47b33164f1$18(Audioplayer_1587331035_47b33164f1 activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run() {
    activity.removeDialog(3);
    Audioplayer_1587331035_47b33164f1.access$5300(activity);
    // Unlike the callback in $17, access$5500 runs here before the fields are filled and before
    // trackInfoShowing is set.
    Audioplayer_1587331035_47b33164f1.access$5500(activity);
    activity.trackInfoTitle = item.title;
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.description;
    Audioplayer_1587331035_47b33164f1.access$5100(activity);
    activity.trackInfoShowing = true;
    activity.showDialog(2);
  }
}
