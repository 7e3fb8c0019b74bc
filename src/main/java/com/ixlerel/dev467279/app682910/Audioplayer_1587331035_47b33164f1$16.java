package com.ixlerel.dev467279.app682910;

/**
 * This class is used to report the result of {@link StreamInfoTask} for an audio item.
 */
final class Audioplayer_1587331035_47b33164f1$16 implements StreamInfoTask.LoadListener {

  final Audioplayer_1587331035_47b33164f1 activity;
  final AudioItem item;

  Audioplayer_1587331035_47b33164f1$16(Audioplayer_1587331035_47b33164f1 activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onStreamInfoLoaded(StreamMetadata streamInfo) {
    Audioplayer_1587331035_47b33164f1.access$3300(activity, item, streamInfo);
  }

  @Override
  public final void onLoadStatus(String html, int statusCode) {
    // The HTML is kept only for status codes -3 and -1. Other codes are ignored.
    if (statusCode == -3 || statusCode == -1) {
      activity.lastBadHtml = html;
    }
  }
}
