/*
 * Reports that track info could not be obtained: removes the owner's dialog 3 and shows a toast
 * with the unable_to_get_track_info string.
 */
package com.ixlerel.dev467279.app682910;

import android.widget.Toast;

final class TrackInfoErrorRunnable
    implements Runnable
{

    final Audioplayer_1607201096_aa32bfc34f owner;

    TrackInfoErrorRunnable(Audioplayer_1607201096_aa32bfc34f audioplayer_1607201096_aa32bfc34f)
    {
        owner = audioplayer_1607201096_aa32bfc34f;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
    }
}
