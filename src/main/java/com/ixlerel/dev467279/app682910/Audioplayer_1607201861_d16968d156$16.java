/*
 * Listener for a StreamInfoTask bound to one activity and item: on success it hands the metadata
 * to showTrackInfo; on error it keeps the returned HTML only for codes -3 and -1.
 */
package com.ixlerel.dev467279.app682910;

final class Audioplayer_1607201861_d16968d156$16 implements StreamInfoTask.LoadListener {
final Audioplayer_1607201861_d16968d156 activity;
	final AudioItem item;
	Audioplayer_1607201861_d16968d156$16(Audioplayer_1607201861_d16968d156 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	@Override
	public final void onLoaded(StreamMetadata metadata) {
		activity.showTrackInfo(item, metadata);
	}

	@Override
	public final void onError(String html, int summary) {
		// keep the response only for these two status codes
		if (summary == -3 || summary == -1) {
			activity.lastBadHtml = html;
		}
	}
	
}
