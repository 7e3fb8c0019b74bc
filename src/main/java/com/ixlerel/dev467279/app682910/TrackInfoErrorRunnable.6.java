/*
 * Runnable that removes dialog 3 and shows a long toast reporting that track info could not be
 * obtained.
 */
package com.ixlerel.dev467279.app682910;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1607202057_72d018d289 owner;

    TrackInfoErrorRunnable(Audioplayer_1607202057_72d018d289 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
