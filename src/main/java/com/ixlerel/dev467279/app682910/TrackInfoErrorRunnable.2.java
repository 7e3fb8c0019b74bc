/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string, using the
 * player as the Toast's Context.
 */
package com.ixlerel.dev467279.app682910;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {

    final Audioplayer_1587329617_749bac6a2c player;
    
    TrackInfoErrorRunnable(Audioplayer_1587329617_749bac6a2c player) {
        this.player = player;
    }
    
    @Override
    public final void run() {
        player.removeDialog(3);
        Toast.makeText(player,
                R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
    
}
