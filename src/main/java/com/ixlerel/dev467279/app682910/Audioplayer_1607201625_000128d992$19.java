/*
 * Removes dialog 3 and shows the unable_to_get_track_info message as a toast; the duration value 1
 * is Toast.LENGTH_LONG.
 */
package com.ixlerel.dev467279.app682910;

import android.widget.Toast;

final class Audioplayer_1607201625_000128d992$19 implements Runnable {
    final Audioplayer_1607201625_000128d992 this$0;

    Audioplayer_1607201625_000128d992$19(Audioplayer_1607201625_000128d992 audioplayer_1607201625_000128d992) {
        this.this$0 = audioplayer_1607201625_000128d992;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
