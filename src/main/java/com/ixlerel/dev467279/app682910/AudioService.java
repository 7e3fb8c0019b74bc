package com.ixlerel.dev467279.app682910;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Plays a Playlist. (Outline: the playback service is being written; this holds what the
 * PlaylistManagers and the model already need.)
 */
public class AudioService extends Service {

    /** The player's state, sent by name in the STATE_CHANGED broadcast. */
    public enum PlaybackState {
        Preparing, Playing, Paused, Stopped
    }

    /** A PlaylistManager read a fresh playlist file. */
    public static void onPlaylistLoaded(Playlist playlist) {
    }

    /** A PlaylistManager expanded a playlist (the argument is the playlist before expansion). */
    public static void onPlaylistExpanded(Playlist playlist) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<>(this);
    }
}
