/*
 * Shows track info built only from the item's title and description, leaving the other fields
 * empty, and replaces dialog 3 with dialog 2. Unlike the TrackInfoCallback path,
 * prepareTrackInfoDialog runs here before the fields are filled.
 */
package com.ixlerel.dev467279.app682910;

final class Audioplayer_1607199998_37efd055e1$18 implements Runnable {
	Audioplayer_1607199998_37efd055e1$18(Audioplayer_1607199998_37efd055e1 owner, AudioItem audioItem) {
		this.owner = owner;
				this.audioItem = audioItem;
	}

	final Audioplayer_1607199998_37efd055e1 owner;
	final AudioItem audioItem;

	@Override
	public final void run() {
		owner.removeDialog(3);
		Audioplayer_1607199998_37efd055e1.resetTrackInfo(owner);
		Audioplayer_1607199998_37efd055e1.prepareTrackInfoDialog(owner);
		owner.trackInfoTitle = audioItem.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = audioItem.description;
		Audioplayer_1607199998_37efd055e1.updateTrackInfoViews(owner);
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}
