/*
 * Handles a failed track info lookup by removing dialog 3 and showing a long toast with the
 * unable_to_get_track_info message.
 */
package com.ixlerel.dev467279.app682910;

import android.widget.Toast;

final class ShowTrackInfoErrorRunnable implements Runnable
{

    ShowTrackInfoErrorRunnable(final Audioplayer_1607202356_7b52ecb0a4 player)
    {

        this.player = player;

    }

    @Override public final void run()
    {

        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();

    }

    private final Audioplayer_1607202356_7b52ecb0a4 player;

}
