/*
 * When track info is received for an audio item, this callback removes dialog 3 and calls the
 * activity's access$5300 helper. It then fills the activity's track-info fields and shows dialog
 * 2. A null trackInfo leaves artist, album and year as empty strings, while title and description
 * come from the audio item in either case.
 */
package com.ixlerel.dev467279.app682910;

/**
 * Shows the track info dialog for an audio item with the track info that was received.
 */
final class Audioplayer_1587331035_47b33164f1$17 implements TrackInfoCallback {

  final Audioplayer_1587331035_47b33164f1 activity;
  final AudioItem item;

  Audioplayer_1587331035_47b33164f1$17(Audioplayer_1587331035_47b33164f1 activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    activity.removeDialog(3);
    Audioplayer_1587331035_47b33164f1.access$5300(activity);
    activity.trackInfoTitle = item.title;
    // The Shoutcast field is cleared in both cases. trackInfoShowing is set to true before
    // access$5500 and showDialog(2) run.
    if (trackInfo != null) {
      activity.trackInfoArtist = trackInfo.artist;
      activity.trackInfoAlbum = trackInfo.album;
      activity.trackInfoYear = trackInfo.year;
    } else {
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoYear = "";
    }
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.description;
    Audioplayer_1587331035_47b33164f1.access$5100(activity);
    activity.trackInfoShowing = true;
    Audioplayer_1587331035_47b33164f1.access$5500(activity);
    activity.showDialog(2);
  }
}
