/*
 * Runnable that closes dialog 3, clears earlier track info and saved HTML, then opens dialog 2 for
 * one item showing just its title and description, with artist, album, year and shoutcast fields
 * blank.
 */
package com.ixlerel.dev467279.app682910;

final class Audioplayer_1607201861_d16968d156$18 implements Runnable {
final Audioplayer_1607201861_d16968d156 activity;
	final AudioItem item;
	Audioplayer_1607201861_d16968d156$18(Audioplayer_1607201861_d16968d156 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.resetTrackInfo();
		activity.resetLastBadHtml();
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.displayTrackInfoDialog();
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
