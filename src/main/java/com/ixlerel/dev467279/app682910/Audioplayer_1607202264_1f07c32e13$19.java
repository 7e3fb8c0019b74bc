/*
 * Removes dialog 3 and shows a toast with the unable_to_get_track_info message.
 */
package com.ixlerel.dev467279.app682910;

import android.widget.Toast;

final class Audioplayer_1607202264_1f07c32e13$19 implements Runnable {
    final Audioplayer_1607202264_1f07c32e13 outer;

    Audioplayer_1607202264_1f07c32e13$19(Audioplayer_1607202264_1f07c32e13 outer) {
        super();
        this.outer = outer;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        // A duration of 1 equals Toast.LENGTH_LONG.
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
    }
}
