/*
 * Runs each intent on the IntentService worker thread. onHandleIntent reads the track, its
 * playlist folder and the sound type from the extras. open supplies the track's bytes, save stores
 * them as a MediaStore sound and returns the new entry's uri, and that uri becomes the default
 * sound of the type. The input stream is closed in onHandleIntent once save returns or throws,
 * while copy closes only the output stream. Any IOException or RuntimeException on that path
 * leaves the outcome as ERROR, and the outcome goes out as one local broadcast.
 */
package com.ixlerel.dev467279.app682910;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sets a track as the default ringtone, notification sound or alarm sound: copies it (an asset
 * from the APK, or a remote file) into the public Ringtones, Notifications or Alarms folder as a
 * MediaStore sound of that kind and makes it the default of its kind.
 * Reports with a local RINGTONE_SET or ERROR broadcast (category DEFAULT).
 */
public class SetRingtoneService extends IntentService {

    private static final String TAG = "SetRingtoneService";
    /**
     * Extra keys and broadcast actions share this prefix, so they cannot collide with other
     * components' names in the same local broadcast manager.
     */
    private static final String PREFIX = "com.ixlerel.dev467279.app682910.SetRingtoneService.";

    static final String EXTRA_AUDIO_ITEM = PREFIX + "AUDIO_ITEM";
    static final String EXTRA_AUDIO_FOLDER = PREFIX + "AUDIO_FOLDER";
    static final String EXTRA_RINGTONE_TYPE = PREFIX + "RINGTONE_TYPE";
    static final String BROADCAST_RINGTONE_SET = PREFIX + "RINGTONE_SET";
    static final String BROADCAST_ERROR = PREFIX + "ERROR";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        final AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        final String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
        // With no type extra the track becomes the ringtone; save also treats any type other than
        // notification or alarm as a ringtone when it picks the folder.
        final int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        // Starts as ERROR and switches only after the default sound is set, so a throw at any
        // earlier step reports an error.
        String result = BROADCAST_ERROR;
        try {
            final InputStream in = open(item, folder);
            final Uri uri;
            try {
                final String name = item.isAsset() ? new File(item.uri).getName()
                        : Uri.parse(item.uri).getLastPathSegment();
                uri = save(in, name != null ? name : "ringtone", item.title, type);
            } finally {
                // Closing in finally releases the asset or HTTP stream even when save throws,
                // before the exception reaches the catch below.
                in.close();
            }
            // Setting the default is a settings write, so a RuntimeException such as a
            // SecurityException ends in the ERROR broadcast.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
            result = BROADCAST_RINGTONE_SET;
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Cannot set " + item.uri + " as sound of type " + type, e);
        }
        final Intent broadcast = new Intent(result);
        // Every category of an intent must appear in a receiver's filter, so receivers of these
        // broadcasts have to list CATEGORY_DEFAULT.
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    /** The track's bytes: the asset (under the playlist folder) or the remote file. */
    private InputStream open(final AudioItem item, final String folder) throws IOException {
        if (item.isAsset()) {
            // Folder "music" and uri "a.wav" open "music/a.wav"; a null or empty folder opens the
            // uri as it is.
            return getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + item.uri : item.uri);
        }
        final HttpURLConnection connection = (HttpURLConnection) new URL(item.uri).openConnection();
        // Times are in ms: 15 s to connect and 30 s per read. A stalled server fails with an
        // IOException instead of holding the worker thread.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        final int code = connection.getResponseCode();
        // Only 200 counts as success. Any other code, even another 2xx, is a failure.
        if (code != HttpURLConnection.HTTP_OK) {
            // The caller gets no stream it could close on this path, so the connection is dropped
            // here.
            connection.disconnect();
            throw new IOException(item.uri + ": HTTP " + code);
        }
        return connection.getInputStream();
    }

    /**
     * Stores the sound in the public Ringtones, Notifications or Alarms folder, registered with
     * MediaStore as that kind of sound, and returns its MediaStore uri. From Android 10 MediaStore
     * creates the file (RELATIVE_PATH); before, the file is written and then registered by path.
     */
    private Uri save(final InputStream in, final String name, final String title, final int type)
            throws IOException {
        final String dirName = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
        final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(name));
        final ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, title != null && title.length() > 0 ? title : name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/*");
        // For the three known types exactly one flag is true. IS_MUSIC false keeps the sound out
        // of music listings.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        final ContentResolver resolver = getContentResolver();
        final Uri uri;
        // From API 29 the insert reserves the file under RELATIVE_PATH and MediaStore owns it.
        // DATA, the absolute path, is set only on the older branch.
        if (Build.VERSION.SDK_INT >= 29) {
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, dirName);
            uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                throw new IOException("MediaStore did not take " + name);
            }
            try {
                // copy closes the stream MediaStore opened, which completes the write.
                copy(in, resolver.openOutputStream(uri));
            } catch (IOException | RuntimeException e) {
                // Deleting the row removes the half-written file, so no broken sound remains
                // listed.
                resolver.delete(uri, null, null);
                throw e;
            }
        } else {
            final File dir = Environment.getExternalStoragePublicDirectory(dirName);
            // mkdirs runs only when the folder is missing; it fails when the path cannot be
            // created.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Cannot create " + dir);
            }
            // A file of the same name in that folder is overwritten.
            final File file = new File(dir, name);
            copy(in, new FileOutputStream(file));
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            // The content uri is chosen from the path, so the row lands on the storage volume that
            // holds the file.
            uri = resolver.insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
            if (uri == null) {
                throw new IOException("MediaStore did not take " + file);
            }
        }
        return uri;
    }

    /**
     * Reads until end of stream. It closes out even on failure but leaves in to its owner.
     */
    private static void copy(final InputStream in, final OutputStream out) throws IOException {
        try {
            final byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
    }
}
