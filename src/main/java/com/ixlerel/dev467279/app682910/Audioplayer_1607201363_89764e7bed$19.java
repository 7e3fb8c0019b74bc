/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched; duration 1 is
 * Toast.LENGTH_LONG.
 */
package com.ixlerel.dev467279.app682910;

import android.widget.Toast;

final class Audioplayer_1607201363_89764e7bed$19
  implements Runnable
{
  final Audioplayer_1607201363_89764e7bed activity;
  
  Audioplayer_1607201363_89764e7bed$19(Audioplayer_1607201363_89764e7bed activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void run()
  {
    activity.removeDialog(3);
    Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
  }
}
