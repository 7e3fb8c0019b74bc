package com.ixlerel.dev467279.app682910;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's Shoutcast status page, scheme://host:port/7.html of the stream's uri,
 * whose body is CURRENTLISTENERS,STATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,BITRATE,
 * SONGTITLE.
 */
final class StreamInfoTask extends TrackInfoTask<String, StreamMetadata> {

    /**
     * Gets the result on the main thread. A failed fetch calls onError with the page text (or the
     * failure's message when there is no page) and a code, then onLoaded with null. Codes: -1 the
     * server answered with an error status (text: its error page), -2 no page could be read, -3
     * the page is not a status line (text: the page).
     * <p>
     * A LoadListener may also be handed to AssetInfoTask or UrlInfoTask: it has no use for tags,
     * so it gets onLoaded(StreamMetadata.empty()), which the screens show as title and
     * description only.
     */
    interface LoadListener extends TrackInfoTask.Listener {
        void onLoaded(StreamMetadata metadata);

        default void onError(final String html, final int code) {
        }

        @Override
        default void onTrackInfo(final String title, final String artist, final String album,
                final String year) {
            onLoaded(StreamMetadata.empty());
        }
    }

    private final LoadListener listener;
    private String errorHtml;
    private int errorCode;

    StreamInfoTask(final LoadListener listener) {
        this.listener = listener;
    }

    @Override
    protected StreamMetadata doInBackground(final String... uris) {
        HttpURLConnection connection = null;
        try {
            final URL stream = new URL(uris[0]);
            final URL page = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(),
                    "/7.html");
            connection = (HttpURLConnection) page.openConnection();
            // Shoutcast serves the stream itself, not the page, to clients that are not browsers.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                final InputStream error = connection.getErrorStream();
                errorHtml = error != null ? read(error) : "";
                errorCode = -1;
                return null;
            }
            final String html = read(connection.getInputStream());
            final StreamMetadata metadata = parse(html);
            if (metadata == null) {
                errorHtml = html;
                errorCode = -3;
            }
            return metadata;
        } catch (final IOException e) {
            errorHtml = e.toString();
            errorCode = -2;
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(final StreamMetadata metadata) {
        if (metadata == null) {
            listener.onError(errorHtml, errorCode);
        }
        listener.onLoaded(metadata);
    }

    /**
     * The seven fields between body tags; the song title is the rest of the line, commas and all.
     * Null when the page is not such a line.
     */
    private static StreamMetadata parse(final String html) {
        final int start = html.indexOf("<body>");
        final int end = html.indexOf("</body>");
        if (start < 0 || end < start) {
            return null;
        }
        final String[] f = html.substring(start + "<body>".length(), end).split(",", 7);
        if (f.length < 7) {
            return null;
        }
        try {
            return new StreamMetadata(Integer.parseInt(f[0].trim()), Integer.parseInt(f[1].trim()),
                    Integer.parseInt(f[2].trim()), Integer.parseInt(f[3].trim()),
                    Integer.parseInt(f[4].trim()), Integer.parseInt(f[5].trim()), f[6]);
        } catch (final NumberFormatException e) {
            return null;
        }
    }

    private static String read(final InputStream in) throws IOException {
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
