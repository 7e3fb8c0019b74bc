/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast.
 */
package com.ixlerel.dev467279.app682910;

import android.widget.Toast;

final class Audioplayer_1607199998_37efd055e1$19 implements Runnable {
	Audioplayer_1607199998_37efd055e1$19(Audioplayer_1607199998_37efd055e1 owner) {
		this.owner = owner;
	}

	final Audioplayer_1607199998_37efd055e1 owner;

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
