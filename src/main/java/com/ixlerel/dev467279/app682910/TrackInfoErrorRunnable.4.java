/*
 * Run when a track-info lookup fails: it removes dialog 3 and shows a long toast with the
 * unable-to-get-track-info message. Unlike the success paths, it leaves trackInfoTask and
 * trackInfoItem unchanged.
 */
package com.ixlerel.dev467279.app682910;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {

    final Audioplayer_1589072750_f75b0eb8a7 audioplayer;
    
    TrackInfoErrorRunnable(Audioplayer_1589072750_f75b0eb8a7 audioplayer) {
        this.audioplayer = audioplayer;
    }
    
    @Override
    public final void run() {
        audioplayer.removeDialog(3);
        Toast.makeText(
                this.audioplayer,
                R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG
        ).show();
    }
}
