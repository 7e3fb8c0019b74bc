/*
 * Fills the player's info fields for one audio item from a track-info lookup, removes dialog 3,
 * marks info as shown and then opens dialog 2.
 */
package com.ixlerel.dev467279.app682910;

final class Audioplayer_1607201185_836cac7000$17 implements TrackInfoCallback {
	final Audioplayer_1607201185_836cac7000 p;
	final AudioItem item;

	Audioplayer_1607201185_836cac7000$17(Audioplayer_1607201185_836cac7000 player, AudioItem audioItem) {
		p = player;
		item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		p.removeDialog(3);
		Audioplayer_1607201185_836cac7000.access$5300(p);
		p.itemPath = item.path;
		// A null result still opens the dialog, with name, artist and album set to empty strings.
		if (trackInfo != null) {
			p.infoName = trackInfo.name;
			p.infoArtist = trackInfo.artist;
			p.infoAlbum = trackInfo.album;
		} else {
			p.infoName = "";
			p.infoArtist = "";
			p.infoAlbum = "";
		}
		p.infoExtra = "";
		p.itemExtra = item.extra;
		Audioplayer_1607201185_836cac7000.access$5100(p);
		p.showInfo = true;
		Audioplayer_1607201185_836cac7000.access$5500(p);
		p.showDialog(2);
	}
}
