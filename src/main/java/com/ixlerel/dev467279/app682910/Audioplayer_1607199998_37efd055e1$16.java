/*
 * Forwards stream metadata, together with the owner and the audio item, to fetchTrackInfo. On
 * error code -3 or -1 it stores the last HTML on the owner, and any other error code is ignored.
 */
package com.ixlerel.dev467279.app682910;

final class Audioplayer_1607199998_37efd055e1$16 implements StreamInfoTask.LoadListener {
	Audioplayer_1607199998_37efd055e1$16(Audioplayer_1607199998_37efd055e1 owner, AudioItem audioItem) {
		this.owner = owner;
				this.audioItem = audioItem;
	}

	final Audioplayer_1607199998_37efd055e1 owner;
	final AudioItem audioItem;

	@Override
	public final void onMetadata(StreamMetadata metadata) {
		Audioplayer_1607199998_37efd055e1.fetchTrackInfo(owner, audioItem, metadata);
	}

	@Override
	public final void onError(String lastHtml, int errorCode) {
		if (errorCode == -3
				|| errorCode == -1)
			owner.lastBadHtml = lastHtml;
	}
}
