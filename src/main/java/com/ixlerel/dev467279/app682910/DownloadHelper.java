package com.ixlerel.dev467279.app682910;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * Fetches a URL into a file over HTTP(S), reporting progress to a ProgressListener.
 */
public class DownloadHelper {

    /**
     * Follows one download: it is told the total size first, is asked for the buffer size, then is
     * told the bytes copied so far after each buffer; returning true from onProgress stops the
     * download.
     */
    public interface ProgressListener {
        int getBufferSize();

        boolean onProgress(long bytes);

        void setTotalBytes(long bytes);
    }

    /**
     * GETs fromUri with the given Accept header and writes the body to target. A response that is
     * not 2xx, or whose content type is one of unacceptableMimeTypes (a server's error page, say),
     * throws IOException. The body is written to "target.part" and renamed to target only when it
     * is complete, so a failed or stopped download leaves no file that looks finished.
     */
    public static void download(String fromUri, File target, String acceptHeader, Collection<String> unacceptableMimeTypes, ProgressListener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
        try {
            if (acceptHeader != null) {
                connection.setRequestProperty("Accept", acceptHeader);
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage() + ": " + fromUri);
            }
            String contentType = connection.getContentType();
            if (contentType != null && unacceptableMimeTypes != null) {
                String mimeType = contentType.split(";")[0].trim();
                for (String unacceptable : unacceptableMimeTypes) {
                    if (unacceptable.equalsIgnoreCase(mimeType)) {
                        throw new IOException("Unacceptable content type " + mimeType + ": " + fromUri);
                    }
                }
            }

            listener.setTotalBytes(connection.getContentLength());
            byte[] buffer = new byte[listener.getBufferSize()];

            File part = new File(target.getPath() + ".part");
            boolean complete = false;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                long copied = 0;
                boolean stopped = false;
                while (!stopped) {
                    // Fill the buffer before writing and reporting, so progress comes once a buffer.
                    int filled = 0;
                    int read = 0;
                    while (filled < buffer.length && (read = in.read(buffer, filled, buffer.length - filled)) != -1) {
                        filled += read;
                    }
                    if (filled > 0) {
                        out.write(buffer, 0, filled);
                        copied += filled;
                        stopped = listener.onProgress(copied);
                    }
                    if (read == -1) {
                        complete = !stopped;
                        break;
                    }
                }
            } finally {
                out.close();
                in.close();
                if (!complete) {
                    part.delete();
                }
            }
            if (complete && !part.renameTo(target)) {
                part.delete();
                throw new IOException("Unable to write " + target);
            }
        } finally {
            connection.disconnect();
        }
    }
}
