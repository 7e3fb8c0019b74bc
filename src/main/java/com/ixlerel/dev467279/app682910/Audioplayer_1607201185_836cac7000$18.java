/*
 * Opens dialog 2 for one audio item with empty name, artist, album and extra info, after removing
 * dialog 3.
 */
package com.ixlerel.dev467279.app682910;

final class Audioplayer_1607201185_836cac7000$18 implements Runnable {
	final Audioplayer_1607201185_836cac7000 p;
	final AudioItem item;

	Audioplayer_1607201185_836cac7000$18(Audioplayer_1607201185_836cac7000 player, AudioItem audioItem) {
		p = player;
		item = audioItem;
	}

	@Override
	public final void run() {
		p.removeDialog(3);
		Audioplayer_1607201185_836cac7000.access$5300(p);
		// In the track-info callback access$5500 runs after showInfo is set; here it runs before
		// any field is filled.
		Audioplayer_1607201185_836cac7000.access$5500(p);
		p.itemPath = item.path;
		p.infoName = "";
		p.infoArtist = "";
		p.infoAlbum = "";
		p.infoExtra = "";
		p.itemExtra = item.extra;
		Audioplayer_1607201185_836cac7000.access$5100(p);
		p.showInfo = true;
		p.showDialog(2);
	}
}
