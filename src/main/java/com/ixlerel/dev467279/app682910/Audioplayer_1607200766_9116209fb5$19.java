/*
 * When run, removes dialog 3 on the player and shows a long toast with the
 * unable_to_get_track_info string, using the player as the toast's context.
 */
package com.ixlerel.dev467279.app682910;

import android.widget.Toast;

final class Audioplayer_1607200766_9116209fb5$19 implements Runnable {

    final Audioplayer_1607200766_9116209fb5 player;

    Audioplayer_1607200766_9116209fb5$19(Audioplayer_1607200766_9116209fb5 player) {
        this.player = player;
    }

    @Override public final void run() {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
