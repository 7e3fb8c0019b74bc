package com.ixlerel.dev467279.app682910;

final class Audioplayer_1607201861_d16968d156$17 implements TrackInfoTask.Listener {
final Audioplayer_1607201861_d16968d156 activity;
	final AudioItem item;
	Audioplayer_1607201861_d16968d156$17(Audioplayer_1607201861_d16968d156 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	@Override
	public final void onTrackInfo(String title, String artist, String album, String year) {
		activity.removeDialog(3);
		// Cleared first so a track with no tags shows empty artist, album and year rather than values
		// left from an earlier item. The fields are filled before the dialog calls.
		activity.resetTrackInfo();
		activity.trackInfoTitle = item.title;
		if (title != null || artist != null || album != null || year != null) {
			activity.trackInfoArtist = artist;
			activity.trackInfoAlbum = album;
			activity.trackInfoYear = year;
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.displayTrackInfoDialog();
		activity.showingTrackInfo = true;
		activity.resetLastBadHtml();
		activity.showDialog(2);
	}
}
