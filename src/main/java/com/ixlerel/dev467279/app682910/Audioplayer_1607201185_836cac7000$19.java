/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a toast.
 */
package com.ixlerel.dev467279.app682910;

import android.widget.Toast;

final class Audioplayer_1607201185_836cac7000$19 implements Runnable {
	final Audioplayer_1607201185_836cac7000 p;

	Audioplayer_1607201185_836cac7000$19(Audioplayer_1607201185_836cac7000 player) {
		p = player;
	}

	@Override
	public final void run() {
		p.removeDialog(3);
		// The duration 1 is the value of Toast.LENGTH_LONG.
		Toast.makeText(p, R.string.unable_to_get_track_info, 1).show();
	}
}
