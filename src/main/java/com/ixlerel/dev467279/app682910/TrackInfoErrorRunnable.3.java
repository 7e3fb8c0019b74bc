/*
 * Removes the activity's managed dialog with id 3 and shows a toast reporting that track info
 * could not be obtained.
 */
package com.ixlerel.dev467279.app682910;

import android.widget.Toast;

final class TrackInfoErrorRunnable
  implements Runnable
{
  final Audioplayer_1587330681_32013bd041 outer;
  
  TrackInfoErrorRunnable(Audioplayer_1587330681_32013bd041 activity)
  {
    this.outer = activity;
  }
  
  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
  }
}
