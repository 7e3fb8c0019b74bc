/*
 * Runnable that closes dialog 3 on the given activity and then shows the unable_to_get_track_info
 * string as a long toast.
 */
package com.ixlerel.dev467279.app682910;

import android.widget.Toast;

final class Audioplayer_1607201861_d16968d156$19 implements Runnable{
final Audioplayer_1607201861_d16968d156 activity;
	Audioplayer_1607201861_d16968d156$19(Audioplayer_1607201861_d16968d156 activity) {
		this.activity = activity;
	}
	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
