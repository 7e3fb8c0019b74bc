/*
 * Removes dialog 3 from the owning activity and shows a long toast saying that track info could
 * not be fetched.
 */
package com.ixlerel.dev467279.app682910;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1587328045_b44cabd3b6 owner;
    TrackInfoErrorRunnable(Audioplayer_1587328045_b44cabd3b6 paramAudioActivity) {
        owner = paramAudioActivity;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        // The activity serves as the toast's Context.
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
