/*
 * Closes dialog 3 and shows a long toast (duration 1 is Toast.LENGTH_LONG) with the
 * unable_to_get_track_info text, leaving the trackInfo fields untouched.
 */
package com.ixlerel.dev467279.app682910;

import android.widget.Toast;

final class Audioplayer_1607202435_534b3bae5b$19
  implements Runnable
{
  final Audioplayer_1607202435_534b3bae5b this$0;

  Audioplayer_1607202435_534b3bae5b$19(Audioplayer_1607202435_534b3bae5b paramAudioplayer_1607202435_534b3bae5b)
  {
    this.this$0 = paramAudioplayer_1607202435_534b3bae5b;
  }

  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
