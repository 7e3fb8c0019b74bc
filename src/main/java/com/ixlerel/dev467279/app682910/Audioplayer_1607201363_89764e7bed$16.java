/*
 * Receives StreamInfoTask results for one item: success forwards the item and metadata to
 * access$3300 on the activity.
 */
package com.ixlerel.dev467279.app682910;

final class Audioplayer_1607201363_89764e7bed$16
  implements StreamInfoTask.LoadListener
{
  final Audioplayer_1607201363_89764e7bed activity;
  final AudioItem item;
  
  Audioplayer_1607201363_89764e7bed$16(Audioplayer_1607201363_89764e7bed activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onLoaded(StreamMetadata metadata)
  {
    Audioplayer_1607201363_89764e7bed.access$3300(activity, item, metadata);
  }
  
  @Override
  public final void onError(String html, int code)
  {
    // Only codes -3 and -1 keep the HTML in lastBadHtml; other errors are ignored.
    if ((code == -3) || (code == -1)) {
      activity.lastBadHtml = html;
    }
  }
}
