package com.ixlerel.dev467279.app682910;

import android.os.Environment;
import android.webkit.URLUtil;

import com.ixlerel.dev467279.app682910.CacheItem.CacheState;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The offline cache's entries, keyed by track uri: state, cached flag, file and position. It holds
 * at most maxSize entries; adding one more drops the entry used longest ago and deletes its file,
 * reporting the deletion to deleteCallback. Each state set is reported to statusListener.
 * AudioCacheService sets both listeners. The entries are read from the service's thread, a screen's
 * background task and the index services, so every access is synchronized.
 */
public class AudioCacheMap {

    /**
     * Told when a dropped entry's file was deleted: path is the entry's uri, filename its file.
     */
    public interface DeleteCallback {
        void onDeleted(String path, String filename, boolean success);
    }

    /** A map with no entries, used as a "no map yet" marker. */
    public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    StatusListener statusListener;
    DeleteCallback deleteCallback;

    private final LinkedHashMap<String, CacheItem> items;

    public AudioCacheMap(final int size, DeleteCallback deleteCallback) {
        this.deleteCallback = deleteCallback;
        // Access order: the eldest entry is the one used longest ago.
        this.items = new LinkedHashMap<String, CacheItem>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
                if (size() <= size) {
                    return false;
                }
                deleteFileOf(eldest.getKey(), eldest.getValue());
                return true;
            }
        };
    }

    /**
     * The cached files live in "audio_cache" in the app's own folder on external storage
     * (Android/data/<package>/files, what Context.getExternalFilesDir(null) gives on the primary
     * storage). The map is built without a Context (AudioCacheService creates one in a field
     * initializer, before it has one), so the folder is built from Environment.
     */
    public String getCacheDir() {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.ixlerel.dev467279.app682910/files/audio_cache").getAbsolutePath();
    }

    /**
     * A new file path in the cache dir for the uri: the file name the URL suggests, prefixed by
     * the uri's hash so that two URLs ending in the same name do not share a file.
     */
    public String createFilePath(String uri) {
        String name = Integer.toHexString(uri.hashCode()) + "_" + URLUtil.guessFileName(uri, null, null);
        return new File(getCacheDir(), name).getAbsolutePath();
    }

    public synchronized boolean contains(String key) {
        return items.containsKey(key);
    }

    /**
     * A copy of the entry, or an empty entry when the uri is unknown.
     */
    public synchronized CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        return item != null ? item.copy() : CacheItem.empty();
    }

    public synchronized CacheState getStatus(String key) {
        CacheItem item = items.get(key);
        return item != null ? item.state : CacheState.NONE;
    }

    public synchronized boolean isCached(String key) {
        CacheItem item = items.get(key);
        return item != null && item.cached;
    }

    public synchronized String getFileName(String key) {
        CacheItem item = items.get(key);
        return item != null ? item.fileName : "";
    }

    /**
     * The full path of the entry's file in the cache dir, or "" when it has none.
     */
    public synchronized String getFilePath(String key) {
        CacheItem item = items.get(key);
        if (item == null || item.fileName == null || item.fileName.length() <= 0) {
            return "";
        }
        return new File(getCacheDir(), item.fileName).getAbsolutePath();
    }

    /**
     * Sets the entry's file. Only the name is kept: paths come from createFilePath, inside the
     * cache dir.
     */
    public synchronized void setPath(String key, String path) {
        itemFor(key).fileName = new File(path).getName();
    }

    public synchronized void setCached(String key, boolean cached) {
        itemFor(key).cached = cached;
    }

    public synchronized void setPosition(String key, int position) {
        itemFor(key).position = position;
    }

    public synchronized void setStatus(String key, CacheState state) {
        itemFor(key).state = state;
        if (statusListener != null) {
            statusListener.onStatusChanged(key, state);
        }
    }

    public synchronized void setStatus(String key, int position, CacheState state) {
        itemFor(key).position = position;
        setStatus(key, state);
    }

    /**
     * Copies every entry of other into this map; other's entries replace this map's for the same
     * uri.
     */
    public void merge(AudioCacheMap other) {
        Map<String, CacheItem> entries = other.getItems();
        synchronized (this) {
            items.putAll(entries);
        }
    }

    /**
     * Copies of the entries, the one used longest ago first (for AudioCacheSaver).
     */
    synchronized Map<String, CacheItem> getItems() {
        Map<String, CacheItem> copy = new LinkedHashMap<>();
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            copy.put(entry.getKey(), entry.getValue().copy());
        }
        return copy;
    }

    /**
     * Adds or replaces an entry as it was read from an index file (for AudioCacheLoader).
     */
    synchronized void putItem(String key, CacheItem item) {
        items.put(key, item);
    }

    private CacheItem itemFor(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = CacheItem.empty();
            items.put(key, item);
        }
        return item;
    }

    private void deleteFileOf(String key, CacheItem item) {
        if (item.fileName == null || item.fileName.length() <= 0) {
            return;
        }
        File file = new File(getCacheDir(), item.fileName);
        if (file.exists()) {
            boolean success = file.delete();
            if (deleteCallback != null) {
                deleteCallback.onDeleted(key, file.getAbsolutePath(), success);
            }
        }
    }
}
