package com.ixlerel.dev467279.app682910;

import android.widget.Toast;

/**
 * Tells the user that the track info could not be retrieved.
 */
final class Audioplayer_1587331035_47b33164f1$19 implements Runnable {

  final Audioplayer_1587331035_47b33164f1 activity;

  Audioplayer_1587331035_47b33164f1$19(Audioplayer_1587331035_47b33164f1 activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    // Dialog 3 is removed in this failure path too, as in the paths that show dialog 2.
    activity.removeDialog(3);
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
