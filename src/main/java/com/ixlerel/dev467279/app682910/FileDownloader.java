/*
 * Downloads one URI per queued intent to a file path and reports each stage as a local broadcast:
 * downloading, progress, downloaded, error or cancelled. Each broadcast carries the request's
 * extras so receivers can match it. onHandleIntent runs on the worker thread: it records fromUri
 * and timestamp, resolves the target file in downloadFile, then runs DownloadHelper.download under
 * a Wi-Fi lock with a ProgressReporter as listener. Cancel requests are checked in onStartCommand
 * before they are queued. They set the volatile flags shared with the worker thread, and the
 * worker reads them through the reporter and after the download returns.
 */
package com.ixlerel.dev467279.app682910;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

    /**
     * Set in onCreate, and every broadcast helper below uses it, so none of them may run before
     * onCreate.
     */
    LocalBroadcastManager broadcastManager;

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * fromUri and timestamp belong to the current request. The worker thread writes them and
     * onStartCommand reads them on the main thread, hence volatile.
     */
    private volatile String fromUri;
    private volatile long timestamp;
    /**
     * Service-wide cancel flag, set by a matching cancel or by onDestroy. Nothing in this class
     * clears it again.
     */
    private volatile boolean cancelled = false;

    /**
     * Replaced for each download before DownloadHelper runs, so a cancel arriving mid-download can
     * reach its flag.
     */
    volatile ProgressReporter activeDownload;

    /**
     * Listener handed to DownloadHelper. It turns each progress callback into a PROGRESS broadcast
     * and hands the cancel state back to DownloadHelper as the return value.
     */
    final class ProgressReporter implements DownloadHelper.ProgressListener {
        private long totalBytes;
        private String fromUri;
        private Intent requestIntent;

        /**
         * Written from the main thread by cancel or destroy and read on the worker thread during
         * onProgress.
         */
        volatile boolean cancelled = false;

        ProgressReporter(final String fromUri, final Intent requestIntent) {
            this.fromUri = fromUri;
            this.requestIntent = requestIntent;
        }

        // 5% of the total size, but at least 2 MiB
        @Override
        public final int getBufferSize() {
            // For example, 100 MiB total gives 5 MiB, while 10 MiB total gives 0.5 MiB, which is
            // raised to 2 MiB. Before setTotalBytes is called, totalBytes is 0, so the result is 2
            // MiB. The int cast saturates at Integer.MAX_VALUE for very large totals.
            return Math.max((int) (0.05 * totalBytes), 2 * 1024 * 1024);
        }

        @Override
        public final boolean onProgress(long bytes) {
            // Once cancelled, no further PROGRESS broadcasts are sent; true is returned instead.
            if (!cancelled) {
                FileDownloader.this.onProgress(this.fromUri, bytes, totalBytes, requestIntent);
            }
            return cancelled;
        }

        @Override
        public final void setTotalBytes(long bytes) {
            totalBytes = bytes;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Sets both flags so a download still running on the worker thread sees the stop through
        // the reporter's return value.
        cancelled = true;

        if (activeDownload != null) {
            activeDownload.cancelled = true;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null) {
                if (action.equals(ACTION_CANCEL)) {
                    String uri = intent.getStringExtra(EXTRA_FROM_URI);
                    long ts = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
                    // a cancel request older than the running download does not apply to it
                    boolean matchingTimestamp = true;
                    if (ts != 0 && timestamp != 0 && ts < timestamp) {
                        matchingTimestamp = false;
                    }
                    // A null URI cancels whatever is running. An empty URI never matches. Any
                    // other URI must equal the current fromUri and pass the timestamp check.
                    if (uri == null || (uri.length() > 0 && uri.equals(fromUri) && matchingTimestamp)) {
                        cancelled = true;
                        if (activeDownload != null) {
                            activeDownload.cancelled = true;
                        }
                        // Reports the running URI, which is null if nothing has started, together
                        // with the cancel intent's extras.
                        onCancelled(fromUri, intent);
                        stopSelf();
                    }
                }
            }
        }

        // The base call also queues the cancel intent for onHandleIntent, which discards it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Cancel intents were already handled in onStartCommand, so they take no worker time here.
        if (ACTION_CANCEL.equals(intent.getAction())) {
            return;
        }
        // Published before the download starts so onStartCommand can match cancels against this
        // request.
        fromUri = intent.getStringExtra(EXTRA_FROM_URI);
        timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
        String toPath = intent.getStringExtra(EXTRA_TO_PATH);
        String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
        ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
        // Without the extra, an existing file is downloaded again.
        boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);

        if (fromUri == null || toPath == null) {
            onError(fromUri, getString(R.string.error_invalid_parameters), intent);
            return;
        }

        File returned = downloadFile(fromUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite, intent);
        // Cancellation takes precedence: even if a file came back, only CANCELLED is broadcast.
        if (cancelled) {
            onCancelled(fromUri, intent);
            return;
        }

        // A null result means downloadFile has already sent ERROR.
        if (returned != null) {
            onDownloaded(fromUri, returned.getAbsolutePath(), intent);
        }
    }

    /**
     * Returns the target file on success or when a file exists and overwrite is off, and null
     * after an IOException or missing parameters. An unguessable file name escapes as
     * IllegalArgumentException.
     */
    private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite, Intent requestIntent) {
        if (fromUri == null || toPath == null) {
            return null;
        }

        File existingFile = new File(toPath);
        // A directory target gets a file name guessed from the URI, so "/sdcard/dl" with
        // ".../a.pdf" becomes "/sdcard/dl/a.pdf".
        if (existingFile.isDirectory()) {
            String fileName = URLUtil.guessFileName(fromUri, null, null);

            if (fileName == null) {
                throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
            }
            existingFile = new File(existingFile, fileName);
        }

        if (!overwrite) {
            // Returns the existing file without sending DOWNLOADING, and onHandleIntent then sends
            // DOWNLOADED for it.
            if (existingFile.exists()) {
                return existingFile;
            }
        }

        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiManager.WifiLock wifilock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");

        try {
            if (wifilock != null) {
                // With reference counting off, a single release undoes the acquire, however many
                // times acquire ran.
                wifilock.setReferenceCounted(false);
                try {
                    wifilock.acquire();
                } catch (UnsupportedOperationException e) {
                    // If the device refuses the lock, the download continues without it.
                    e.printStackTrace();
                }
            }

            String filePath = existingFile.getAbsolutePath();
            onDownloading(fromUri, filePath, requestIntent);

            // Each broadcast receives its own copy of the request intent.
            activeDownload = new ProgressReporter(fromUri, new Intent(requestIntent));
            DownloadHelper.download(fromUri, existingFile, acceptHeader, unacceptableMimeTypes, activeDownload);
            return existingFile;
        } catch (IOException e) {
            e.printStackTrace();
            onError(fromUri, e.getMessage(), requestIntent);
        } finally {
            // Releases only when held, which also covers an acquire that failed.
            if (wifilock != null && wifilock.isHeld()) {
                wifilock.release();
            }
        }

        return null;
    }

    private void onCancelled(String fromUri, Intent requestIntent) {
        Intent intent = new Intent();
        intent.setAction(ACTION_CANCELLED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (requestIntent != null) {
            // Copies extras from the intent itself, where the other helpers copy from getExtras().
            intent.putExtras(requestIntent);
        }
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        broadcastManager.sendBroadcast(intent);
    }

    private void onDownloading(String fromUri, String filePath, Intent requestIntent) {
        Intent intent = new Intent();
        // Like the helpers below it, this copies the request extras first, so the explicit extras
        // added afterwards overwrite same-named keys.
        intent.setAction(ACTION_DOWNLOADING);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (requestIntent != null) {
            intent.putExtras(requestIntent.getExtras());
        }
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_TO_PATH, filePath);
        broadcastManager.sendBroadcast(intent);
    }

    private void onProgress(String fromUri, long bytesCopied, long totalBytes, Intent requestIntent) {
        Intent intent = new Intent();
        // Sent once per DownloadHelper progress callback that arrives before cancellation.
        intent.setAction(ACTION_PROGRESS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (requestIntent != null) {
            intent.putExtras(requestIntent.getExtras());
        }
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_PROGRESS_BYTES, bytesCopied);
        intent.putExtra(EXTRA_TOTAL_BYTES, totalBytes);
        broadcastManager.sendBroadcast(intent);
    }

    private void onDownloaded(String fromUri, String filePath, Intent requestIntent) {
        Intent intent = new Intent();
        intent.setAction(ACTION_DOWNLOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (requestIntent != null) {
            intent.putExtras(requestIntent.getExtras());
        }
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_TO_PATH, filePath);
        broadcastManager.sendBroadcast(intent);
    }

    private void onError(String fromUri, String errorMessage, Intent requestIntent) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (requestIntent != null) {
            intent.putExtras(requestIntent.getExtras());
        }
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
        broadcastManager.sendBroadcast(intent);
    }


    /**
     * The only action this service acts on. The ACTION_ constants below it are actions of outgoing
     * broadcasts.
     */
    public static final String ACTION_CANCEL = "com.ixlerel.dev467279.app682910.FileDownloader.action.CANCEL";

    public static final String ACTION_CANCELLED = "com.ixlerel.dev467279.app682910.FileDownloader.broadcast.CANCELLED";
    public static final String ACTION_DOWNLOADING = "com.ixlerel.dev467279.app682910.FileDownloader.broadcast.DOWNLOADING";
    public static final String ACTION_PROGRESS = "com.ixlerel.dev467279.app682910.FileDownloader.broadcast.PROGRESS";
    public static final String ACTION_DOWNLOADED = "com.ixlerel.dev467279.app682910.FileDownloader.broadcast.DOWNLOADED";
    public static final String ACTION_ERROR = "com.ixlerel.dev467279.app682910.FileDownloader.broadcast.ERROR";

    /**
     * Keys shared by requests and broadcasts. Because broadcasts copy the request extras, FROM_URI
     * and TO_PATH can appear in both.
     */
    private static final String EXTRA_FROM_URI = "com.ixlerel.dev467279.app682910.extra.FROM_URI";
    private static final String EXTRA_TIMESTAMP = "com.ixlerel.dev467279.app682910.extra.TIMESTAMP";
    private static final String EXTRA_TO_PATH = "com.ixlerel.dev467279.app682910.extra.TO_PATH";
    private static final String EXTRA_ACCEPT_HEADER = "com.ixlerel.dev467279.app682910.extra.ACCEPT_HEADER";
    private static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.ixlerel.dev467279.app682910.extra.UNACCEPTABLE_MIME_TYPES";
    private static final String EXTRA_OVERWRITE = "com.ixlerel.dev467279.app682910.extra.OVERWRITE";
    private static final String EXTRA_PROGRESS_BYTES = "com.ixlerel.dev467279.app682910.extra.PROGRESS_BYTES";
    private static final String EXTRA_TOTAL_BYTES = "com.ixlerel.dev467279.app682910.extra.TOTAL_BYTES";
    private static final String EXTRA_ERROR_MESSAGE = "com.ixlerel.dev467279.app682910.extra.ERROR_MESSAGE";
}
