package com.ixlerel.dev467279.app682910;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.AtomicFile;

import com.ixlerel.dev467279.app682910.CacheItem.CacheState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Reads a cache index file (the JSON AudioCacheSaver writes) named by the FILENAME extra from the
 * app's files dir, registers the map with AudioCacheService.putCacheMap under that name and
 * broadcasts LOADED; FILE_NOT_FOUND when there is no such file, ERROR when it cannot be read.
 * Each reply echoes FILENAME and MERGE_AND_DELETE.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.FILENAME");
        boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev467279.app682910.extra.MERGE_AND_DELETE", false);
        String action;
        if (!getFileStreamPath(filename).exists()) {
            action = "com.ixlerel.dev467279.app682910.AudioCacheLoader.broadcast.FILE_NOT_FOUND";
        }
        else {
            try {
                AudioCacheService.putCacheMap(filename, read(this, filename));
                action = "com.ixlerel.dev467279.app682910.AudioCacheLoader.broadcast.LOADED";
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                action = "com.ixlerel.dev467279.app682910.AudioCacheLoader.broadcast.ERROR";
            }
        }
        Intent reply = new Intent(action);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra("com.ixlerel.dev467279.app682910.extra.FILENAME", filename);
        reply.putExtra("com.ixlerel.dev467279.app682910.extra.MERGE_AND_DELETE", mergeAndDelete);
        LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
    }

    /**
     * Reads the index file filename from the app's files dir into a new map.
     */
    static AudioCacheMap read(Context context, String filename) throws IOException, JSONException {
        AtomicFile file = new AtomicFile(context.getFileStreamPath(filename));
        JSONArray entries = new JSONArray(new String(file.readFully(), "UTF-8"));
        AudioCacheMap cacheMap = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
        for (int i = 0; i < entries.length(); i++) {
            JSONObject json = entries.getJSONObject(i);
            CacheItem item = CacheItem.empty();
            item.state = CacheState.valueOf(json.getString("state"));
            item.cached = json.getBoolean("cached");
            item.fileName = json.getString("fileName");
            item.position = json.getInt("position");
            cacheMap.putItem(json.getString("uri"), item);
        }
        return cacheMap;
    }
}
