/*
 * Fills the owner's track-info fields from the audio item and the lookup result, refreshes the
 * views, then removes dialog 3 and shows dialog 2.
 */
package com.ixlerel.dev467279.app682910;

final class Audioplayer_1607199998_37efd055e1$17 implements TrackInfoCallback {
	Audioplayer_1607199998_37efd055e1$17(Audioplayer_1607199998_37efd055e1 owner, AudioItem audioItem) {
		this.owner = owner;
				this.audioItem = audioItem;
	}

	final Audioplayer_1607199998_37efd055e1 owner;
	final AudioItem audioItem;

	@Override
	public final void onTrackInfo(TrackInfo ti) {
		owner.removeDialog(3);
		Audioplayer_1607199998_37efd055e1.resetTrackInfo(owner);
		owner.trackInfoTitle = audioItem.title;
		// A null result clears artist, album and year to empty strings, so values from an earlier
		// track are not left on screen.
		if (ti != null) {
			owner.trackInfoArtist = ti.artist;
			owner.trackInfoAlbum = ti.album;
			owner.trackInfoYear = ti.year;
		} else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = audioItem.description;
		Audioplayer_1607199998_37efd055e1.updateTrackInfoViews(owner);
		owner.showingTrackInfo = true;
		Audioplayer_1607199998_37efd055e1.prepareTrackInfoDialog(owner);
		owner.showDialog(2);
	}
}
