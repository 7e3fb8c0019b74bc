/*
 * Download callback for one AudioItem: a finished download hands the item and its TrackResult to
 * access$3300 on the owner, while an error with code -3 or -1 only stores the message in
 * lastBadHtml, and any other code is ignored.
 */
package com.ixlerel.dev467279.app682910;

final class Audioplayer_1607202435_534b3bae5b$16
  implements Downloader.DownloadListener
{
  final Audioplayer_1607202435_534b3bae5b this$0;
  final AudioItem item;

  Audioplayer_1607202435_534b3bae5b$16(Audioplayer_1607202435_534b3bae5b this$0, AudioItem paramAudioItem)
  {
    this.this$0 = this$0;
    this.item = paramAudioItem;
  }

  @Override
  public final void onDownloaded(TrackResult paramTrackResult)
  {
    Audioplayer_1607202435_534b3bae5b.access$3300(this.this$0, this.item, paramTrackResult);
  }

  @Override
  public final void onError(String paramString, int paramInt)
  {
    if ((paramInt == -3) || (paramInt == -1))
      this.this$0.lastBadHtml = paramString;
  }
}
