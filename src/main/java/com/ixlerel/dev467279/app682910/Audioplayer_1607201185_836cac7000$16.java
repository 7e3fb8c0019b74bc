/*
 * Forwards loaded stream metadata, together with its audio item, to the player; on error it
 * records the message in lastError only for codes -3 and -1 and ignores every other code.
 */
package com.ixlerel.dev467279.app682910;

final class Audioplayer_1607201185_836cac7000$16 implements StreamInfoTask.LoadListener {
	final Audioplayer_1607201185_836cac7000 p;
	final AudioItem item;

	Audioplayer_1607201185_836cac7000$16(Audioplayer_1607201185_836cac7000 player, AudioItem audioItem) {
		p = player;
		item = audioItem;
	}

	@Override
	public final void onLoaded(StreamMetadata metadata) {
		Audioplayer_1607201185_836cac7000.access$3300(p, item, metadata);
	}

	@Override
	public final void onError(String message, int code) {
		if ((code != -3) && (code != -1))
			return;
		p.lastError = message;
	}
}
