package com.ixlerel.dev467279.app682910;

/**
 * One entry of the offline cache, keyed by the track's uri in an AudioCacheMap: its state, whether
 * a finished download is on disk, the name of that file in the cache dir and a saved position.
 */
public class CacheItem {

    /**
     * The states a cache entry goes through. AudioCacheService sets the download states
     * (READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR); the player screens set the
     * playback states (NONE, PLAYING, STREAMING, PAUSED, STOPPED).
     */
    public enum CacheState {
        NONE,
        READY,
        QUEUED,
        DOWNLOADING,
        DOWNLOADED,
        CANCELLED,
        ERROR,
        PLAYING,
        STREAMING,
        PAUSED,
        STOPPED
    }

    public CacheState state = CacheState.NONE;
    /** True while the downloaded file is kept in the cache. */
    public boolean cached;
    /** The file's name inside the cache dir; "" until a download target is set. */
    public String fileName = "";
    public int position;

    /**
     * A new entry with no state, no file and position 0.
     */
    public static CacheItem empty() {
        return new CacheItem();
    }

    /**
     * A copy, so that a caller holding it does not see or make later changes to the map's entry.
     */
    CacheItem copy() {
        CacheItem item = new CacheItem();
        item.state = state;
        item.cached = cached;
        item.fileName = fileName;
        item.position = position;
        return item;
    }
}
