/*
 * Removes dialog 3 and shows a long toast, with the player as its context, saying the track info
 * could not be obtained.
 */
package com.ixlerel.dev467279.app682910;

import android.widget.Toast;

final class Audioplayer_1607200979_b8b0280e1d$19 implements Runnable {
    final Audioplayer_1607200979_b8b0280e1d player;

    Audioplayer_1607200979_b8b0280e1d$19(Audioplayer_1607200979_b8b0280e1d player)
    {
        this.player = player;
    }

    @Override
    public final void run()
    {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
