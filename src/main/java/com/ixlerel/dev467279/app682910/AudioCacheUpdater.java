package com.ixlerel.dev467279.app682910;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ixlerel.dev467279.app682910.CacheItem.CacheState;

import org.json.JSONException;

import java.io.IOException;

/**
 * Records a download that finished after AudioCacheService moved on to another index file: marks
 * KEY as downloaded at PATH in the index AUDIO_CACHE_FILENAME (the registered map if there is one,
 * else the file itself) and saves that file. SAVED carries the request's extras on (AUTOPLAY,
 * AUTOPLAY_INTENT, KEY, PATH); ERROR carries them too. Started in the foreground.
 */
public class AudioCacheUpdater extends IntentService {

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(R.id.audio_cache_save_notification, AudioCacheSaver.savingNotification(this));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.KEY");
        String path = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.PATH");
        String action = "com.ixlerel.dev467279.app682910.AudioCacheUpdater.broadcast.ERROR";
        try {
            AudioCacheMap cacheMap = AudioCacheService.getCacheMap(filename);
            if (cacheMap == null) {
                if (getFileStreamPath(filename).exists()) {
                    cacheMap = AudioCacheLoader.read(this, filename);
                }
                else {
                    cacheMap = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
                }
            }
            cacheMap.setPath(key, path);
            cacheMap.setCached(key, true);
            cacheMap.setStatus(key, CacheState.DOWNLOADED);
            AudioCacheSaver.write(this, filename, cacheMap);
            action = "com.ixlerel.dev467279.app682910.AudioCacheUpdater.broadcast.SAVED";
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        Intent reply = new Intent(action);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtras(intent.getExtras());
        LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
    }
}
