package com.ixlerel.dev467279.app682910;

import android.app.PendingIntent;

/**
 * What AudioCacheService offers a bound client: the cache entries by uri, downloads into the
 * cache, deleting cached files, and the cache index file in use.
 */
public interface AudioCacheApi {
    /** The folder the cached files are written to. */
    String getCacheDirPath();

    boolean contains(String uri);

    void cancelDownload(String uri);

    /** The full path of the uri's cached file, or "". */
    String getFilePath(String uri);

    /** The name of the uri's cached file in the cache folder, or "". */
    String getFileName(String uri);

    CacheItem getItem(String uri);

    /** True when the uri's download finished and is kept. */
    boolean isCached(String uri);

    boolean queueDownload(String uri);

    boolean download(String uri, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent);

    /** Loads the index file, merges it into the one in use and deletes it. */
    void mergeCacheFile(String filename);

    /** Makes filename the index file in use, saving the one it replaces. */
    void switchCacheFile(String filename);

    boolean deleteCachedFile(String uri);
}
