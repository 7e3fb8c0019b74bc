/*
 * Passes stream metadata loader callbacks to the player for one audio item: status codes -3 and -1
 * store the message as the player's lastMetadataError, any other code is ignored, and loaded
 * metadata goes to onStreamMetadataLoaded together with the item it was requested for.
 */
package com.ixlerel.dev467279.app682910;

final class Audioplayer_1607200766_9116209fb5$16 implements StreamMetadataLoader.LoadListener {

    final Audioplayer_1607200766_9116209fb5 player;

    final AudioItem item;
    
    Audioplayer_1607200766_9116209fb5$16 (Audioplayer_1607200766_9116209fb5 player, AudioItem audioitem)
    {
        this.player = player;
        item = audioitem;
    }

	@Override public final void onStatusChanged(String message, int code) {
		if (code == -3 || code == -1) {
			player.lastMetadataError = message;
		}
	}

	@Override public final void onMetadataLoaded(StreamMetadata metadata) {
		player.onStreamMetadataLoaded(item, metadata);
	}
}
