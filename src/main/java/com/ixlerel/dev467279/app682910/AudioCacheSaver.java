package com.ixlerel.dev467279.app682910;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.AtomicFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Writes a cache index file: the AudioCacheMap that AudioCacheService registered under the
 * FILENAME extra goes to that file in the app's files dir, and SAVED (or ERROR) is broadcast back.
 * The file is plain JSON, an array with one object per entry:
 * {"uri", "state" (a CacheState name), "cached", "fileName", "position"}.
 * Started in the foreground by AudioCacheService, so it shows a notification while it runs.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(R.id.audio_cache_save_notification, savingNotification(this));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.ixlerel.dev467279.app682910.extra.FILENAME");
        AudioCacheMap cacheMap = AudioCacheService.getCacheMap(filename);
        String action = "com.ixlerel.dev467279.app682910.AudioCacheSaver.broadcast.ERROR";
        if (cacheMap != null) {
            try {
                write(this, filename, cacheMap);
                action = "com.ixlerel.dev467279.app682910.AudioCacheSaver.broadcast.SAVED";
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }
        Intent reply = new Intent(action);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra("com.ixlerel.dev467279.app682910.extra.FILENAME", filename);
        LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
    }

    /**
     * The notification the index services show while they run, on AudioCacheService's channel.
     */
    static Notification savingNotification(Context context) {
        return new NotificationCompat.Builder(context, "audio_cache")
                .setContentTitle(context.getString(R.string.status_saving_cache))
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .build();
    }

    /**
     * Writes the map to filename in the app's files dir, replacing the file only once the whole
     * index is written.
     */
    static void write(Context context, String filename, AudioCacheMap cacheMap) throws IOException, JSONException {
        JSONArray entries = new JSONArray();
        for (Map.Entry<String, CacheItem> entry : cacheMap.getItems().entrySet()) {
            CacheItem item = entry.getValue();
            JSONObject json = new JSONObject();
            json.put("uri", entry.getKey());
            json.put("state", item.state.name());
            json.put("cached", item.cached);
            json.put("fileName", item.fileName);
            json.put("position", item.position);
            entries.put(json);
        }
        AtomicFile file = new AtomicFile(context.getFileStreamPath(filename));
        FileOutputStream out = file.startWrite();
        try {
            out.write(entries.toString().getBytes("UTF-8"));
            file.finishWrite(out);
        } catch (IOException e) {
            file.failWrite(out);
            throw e;
        }
    }
}
