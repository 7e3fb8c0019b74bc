/*
 * Removes dialog 3 and shows a message that the track info could not be fetched.
 */
package com.ixlerel.dev467279.app682910;

import android.widget.Toast;

final class Audioplayer_1607202178_83f4b3b9d1$19
    implements Runnable {

        Audioplayer_1607202178_83f4b3b9d1$19
                (Audioplayer_1607202178_83f4b3b9d1 audioplayer)
        {
            this.audioplayer = audioplayer;
        }

        @Override
        public final void run()
        {
            audioplayer.removeDialog(3);
            // A duration of 1 equals Toast.LENGTH_LONG.
            Toast.makeText(audioplayer, R.string.unable_to_get_track_info, 1).show();
        }

        final Audioplayer_1607202178_83f4b3b9d1 audioplayer;
}
