/*
 * Passes StreamInfoTask results to the activity. Loaded metadata goes to showTrackInfo together
 * with the item. Content reported with code -3 or -1 is kept in lastBadHtml, and other codes are
 * ignored.
 */
package com.ixlerel.dev467279.app682910;

final class TrackInfoLoadListener
  implements StreamInfoTask.LoadListener
{
  final Audioplayer_1587330681_32013bd041 outer;
  final AudioItem item;
  
  TrackInfoLoadListener(Audioplayer_1587330681_32013bd041 activity, AudioItem audioItem)
  {
    this.outer = activity;
    this.item = audioItem;
  }
  
  @Override
  public final void onStatus(String content, int code)
  {
    if ((code == -3) || (code == -1)) {
      this.outer.lastBadHtml = content;
    }
  }
  
  @Override
  public final void onLoaded(StreamMetadata metadata)
  {
    this.outer.showTrackInfo(this.item, metadata);
  }
}
