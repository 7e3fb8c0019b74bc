package com.ixlerel.dev467279.app682910;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * The tracks a screen plays, in playing order, with a cursor on the current track and the
 * shuffle and repeat modes that move it.
 *
 * A screen's playlist comes from its four string arrays (files, titles, descriptions, types).
 * The type of each entry is one of:
 * "asset" (a file in the APK's assets, under the playlist folder), "url" (a remote file),
 * "stream" (a live stream) or "playlist" (a URL of a playlist file: M3U, PLS or a plain list of
 * URLs, one a line; its entries replace it when the PlaylistManager expands the list).
 */
public class Playlist {

    public enum ShuffleMode {
        SEQUENTIAL, SHUFFLE
    }

    public enum RepeatMode {
        OFF, ONE_TRACK, ALL_TRACKS
    }

    /** Where a playlist came from: built by the app from its resources. */
    public enum PlaylistSource {
        AUTOMATIC
    }

    /** Why the cursor moves on: the user asked for it, or the current track ended. */
    public enum AdvanceReason {
        MANUAL, AUTOMATIC
    }

    static final String TYPE_ASSET = "asset";
    static final String TYPE_STREAM = "stream";
    static final String TYPE_PLAYLIST = "playlist";

    private static final String TAG = "Playlist";
    private static final Random random = new Random();

    public String id;
    public String name;
    /** Folder of the asset tracks inside the APK's assets; null or empty for the top. */
    public String folder;
    public String ownerClassName;
    public PlaylistSource source;
    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    public RepeatMode repeatMode = RepeatMode.OFF;
    /** The service's state while it plays this playlist, copied in by the screens' sync. */
    public AudioService.PlaybackState playerState = AudioService.PlaybackState.Stopped;
    public String author;
    public String category;
    public String description;
    public String imageUrl;
    /** The playlist's web page. */
    public String link;
    public String language;
    public String version;
    /** Any other data the playlist carries, kept as it is. */
    public String extras;
    /** When the playlist was first made and last changed, in milliseconds since the epoch. */
    public long createdAt;
    public long modifiedAt;

    private final List<AudioItem> items = new ArrayList<AudioItem>();
    private int currentIndex = -1;

    Playlist() {
    }

    public int size() {
        return items.size();
    }

    /** The track at index, or null outside the list. */
    public AudioItem getItem(final int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public boolean isValidIndex(final int index) {
        return index >= 0 && index < items.size();
    }

    /** Index of the current track, -1 for none. */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(final int index) {
        currentIndex = index;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public boolean isCurrentIndex(final int index) {
        return index == currentIndex;
    }

    /** The uri of the track at index (the offline cache's key), or null outside the list. */
    public String getUri(final int index) {
        final AudioItem item = getItem(index);
        return item != null ? item.uri : null;
    }

    /** True when the other is this playlist, maybe in another copy: it has the same id. */
    public boolean isSamePlaylist(final Playlist other) {
        return other != null && (other == this || id != null && id.equals(other.id));
    }

    /** True when the other object is a playlist with the same id and the same tracks in the same order. */
    public boolean matches(final Object other) {
        return other instanceof Playlist && isSamePlaylist((Playlist) other) && hasSameOrder((Playlist) other);
    }

    /** True when the other playlist holds the same tracks in the same order. */
    public boolean hasSameOrder(final Playlist other) {
        if (other == null || other.items.size() != items.size()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!AudioItem.areSame(items.get(i), other.items.get(i))) {
                return false;
            }
        }
        return true;
    }

    /** Index of the first track that is the same as item, or -1. */
    public int indexOf(final AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (AudioItem.areSame(items.get(i), item)) {
                return i;
            }
        }
        return -1;
    }

    /** Index of the first track with this uri, or -1. */
    public int indexOfUri(final String uri) {
        for (int i = 0; i < items.size(); i++) {
            final String u = items.get(i).uri;
            if (u == null ? uri == null : u.equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves the cursor to the next track. When a track ends (AUTOMATIC), ONE_TRACK plays it again.
     * Past the last track, ALL_TRACKS starts over from the first (in SHUFFLE mode in a new order);
     * otherwise a manual move stays on the last track and an ended track leaves no current track
     * (-1), which ends playback.
     */
    public void next(final AdvanceReason reason) {
        if (items.isEmpty()) {
            currentIndex = -1;
        } else if (currentIndex < 0) {
            currentIndex = 0;
        } else if (reason == AdvanceReason.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK) {
            // the same track again
        } else if (currentIndex + 1 < items.size()) {
            currentIndex++;
        } else if (repeatMode == RepeatMode.ALL_TRACKS) {
            if (shuffleMode == ShuffleMode.SHUFFLE) {
                Collections.shuffle(items, random);
            }
            currentIndex = 0;
        } else if (reason == AdvanceReason.AUTOMATIC) {
            currentIndex = -1;
        }
    }

    /**
     * Moves the cursor to the previous track. Before the first track, ALL_TRACKS goes on from the
     * last; otherwise the cursor stays on the first.
     */
    public void previous() {
        if (items.isEmpty()) {
            currentIndex = -1;
        } else if (currentIndex > 0) {
            currentIndex--;
        } else if (currentIndex == 0 && repeatMode == RepeatMode.ALL_TRACKS) {
            currentIndex = items.size() - 1;
        } else {
            currentIndex = 0;
        }
    }

    /** Puts the tracks in a random order; the current track stays current at its new index. */
    public void shuffle() {
        final AudioItem current = getCurrentItem();
        Collections.shuffle(items, random);
        if (current != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) == current) {
                    currentIndex = i;
                    break;
                }
            }
        }
    }

    /**
     * Called before two playlists are compared. Nothing to prepare: the comparisons read only the
     * playlists themselves.
     */
    public static void prepare() {
    }

    /**
     * True when the track list in the given arrays has an entry of type "playlist", which the
     * PlaylistManager has to expand before the list can play.
     */
    public static boolean isExpandable(final Context context, final int typesResId, final int filesResId) {
        final Resources resources = context.getResources();
        final String[] types = resources.getStringArray(typesResId);
        final String[] files = resources.getStringArray(filesResId);
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (TYPE_PLAYLIST.equals(types[i])) {
                return true;
            }
        }
        return false;
    }

    private static AudioItem.TrackType trackType(final String type) {
        if (TYPE_ASSET.equals(type)) {
            return AudioItem.TrackType.ASSET;
        }
        if (TYPE_STREAM.equals(type)) {
            return AudioItem.TrackType.STREAM;
        }
        return AudioItem.TrackType.URL;
    }

    /**
     * Builds a playlist. A screen builds it with (Context): from its four resource arrays
     * (fromResources), or without tracks to hand to its PlaylistManager. The PlaylistManager
     * builds it with (id, name): addTracks fetches each "playlist" entry over HTTP and puts the
     * tracks it lists in its place. This may block; cancel() stops it from another thread.
     */
    public static class PlaylistBuilder {

        private static final int PENDING = 0;
        private static final int RUNNING = 1;
        private static final int DONE = 2;

        public String id;
        public String name;
        public String folder;
        public String ownerClassName;
        public PlaylistSource source;
        public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        public RepeatMode repeatMode = RepeatMode.OFF;
        public String author;
        public String category;
        public String description;
        public String imageUrl;
        public String link;
        public String language;
        public String version;
        public String extras;
        public long createdAt;
        public long modifiedAt;

        private final List<AudioItem> items = new ArrayList<AudioItem>();
        private volatile int phase = PENDING;
        private volatile boolean cancelled;
        private volatile boolean failed;
        private volatile HttpURLConnection connection;

        /** Screen side: the owner defaults to the context's class. */
        public PlaylistBuilder(final Context context) {
            ownerClassName = context.getClass().getName();
        }

        /** PlaylistManager side: the playlist to expand, by id and name. */
        public PlaylistBuilder(final String id, final String name) {
            this.id = id;
            this.name = name;
        }

        /** Adds the tracks of the four parallel string arrays. */
        public PlaylistBuilder fromResources(final Context context, final int filesResId, final int titlesResId,
                                             final int descriptionsResId, final int typesResId) {
            final Resources resources = context.getResources();
            return addTracks(resources.getStringArray(filesResId), resources.getStringArray(titlesResId),
                    resources.getStringArray(descriptionsResId), resources.getStringArray(typesResId));
        }

        /**
         * Adds one track for each entry of the parallel arrays; a "playlist" entry is fetched and
         * its tracks are added instead. A failed fetch makes build() return null.
         */
        public PlaylistBuilder addTracks(final String[] files, final String[] titles, final String[] descriptions,
                                         final String[] trackTypes) {
            phase = RUNNING;
            try {
                for (int i = 0; i < files.length && !cancelled; i++) {
                    if (TYPE_PLAYLIST.equals(trackTypes[i])) {
                        fetch(files[i], titles[i], descriptions[i]);
                    } else {
                        items.add(new AudioItem(files[i], titles[i], descriptions[i], trackType(trackTypes[i])));
                    }
                }
            } catch (IOException e) {
                Log.w(TAG, "Cannot expand playlist " + id, e);
                failed = true;
            } catch (RuntimeException e) {
                // cancel() disconnects from another thread, which the connection may report as
                // an unchecked exception.
                if (!cancelled) {
                    throw e;
                }
            } finally {
                phase = DONE;
            }
            return this;
        }

        /**
         * Reads the playlist file at url: PLS ("[playlist]", FileN/TitleN/LengthN), or M3U and
         * plain lists (one URL a line, "#EXTINF:length,title" before it). Relative URLs are taken
         * from the file's own URL. A length of -1 marks a live stream; tracks without a title get
         * the entry's title.
         */
        private void fetch(final String url, final String title, final String description) throws IOException {
            final URL base = new URL(url);
            final HttpURLConnection c = (HttpURLConnection) base.openConnection();
            connection = c;
            try {
                if (cancelled) {
                    return;
                }
                c.setConnectTimeout(15000);
                c.setReadTimeout(30000);
                final int code = c.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IOException(url + ": HTTP " + code);
                }
                final List<String> lines = new ArrayList<String>();
                final BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"));
                try {
                    String line;
                    while ((line = in.readLine()) != null) {
                        line = line.trim();
                        if (line.length() > 0) {
                            lines.add(line);
                        }
                    }
                } finally {
                    in.close();
                }
                if (!lines.isEmpty() && lines.get(0).equalsIgnoreCase("[playlist]")) {
                    final Map<Integer, String[]> entries = new TreeMap<Integer, String[]>();
                    for (final String line : lines) {
                        final int eq = line.indexOf('=');
                        final String key = eq > 0 ? line.substring(0, eq).trim().toLowerCase() : "";
                        final int field = key.startsWith("file") ? 0 : key.startsWith("title") ? 1
                                : key.startsWith("length") ? 2 : -1;
                        if (field < 0) {
                            continue;
                        }
                        final int number;
                        try {
                            number = Integer.parseInt(key.substring(field == 0 ? 4 : field == 1 ? 5 : 6));
                        } catch (NumberFormatException e) {
                            continue;
                        }
                        String[] entry = entries.get(number);
                        if (entry == null) {
                            entry = new String[3];
                            entries.put(number, entry);
                        }
                        entry[field] = line.substring(eq + 1).trim();
                    }
                    for (final String[] entry : entries.values()) {
                        if (entry[0] != null) {
                            add(base, entry[0], entry[1] != null ? entry[1] : title, description,
                                    entry[2] != null && entry[2].startsWith("-"));
                        }
                    }
                } else {
                    String entryTitle = null;
                    boolean live = false;
                    for (final String line : lines) {
                        if (line.regionMatches(true, 0, "#EXTINF:", 0, 8)) {
                            final int comma = line.indexOf(',');
                            live = line.substring(8).trim().startsWith("-");
                            entryTitle = comma >= 0 && comma + 1 < line.length() ? line.substring(comma + 1).trim() : null;
                        } else if (!line.startsWith("#")) {
                            add(base, line, entryTitle != null ? entryTitle : title, description, live);
                            entryTitle = null;
                            live = false;
                        }
                    }
                }
            } finally {
                connection = null;
                c.disconnect();
            }
        }

        private void add(final URL base, final String file, final String title, final String description,
                         final boolean live) throws IOException {
            items.add(new AudioItem(new URL(base, file).toString(), title, description,
                    live ? AudioItem.TrackType.STREAM : AudioItem.TrackType.URL));
        }

        /** The playlist, or null when an expansion failed or was cancelled. */
        public Playlist build() {
            if (cancelled || failed) {
                return null;
            }
            final Playlist playlist = new Playlist();
            playlist.id = id;
            playlist.name = name;
            playlist.folder = folder;
            playlist.ownerClassName = ownerClassName;
            playlist.source = source;
            playlist.shuffleMode = shuffleMode;
            playlist.repeatMode = repeatMode;
            playlist.author = author;
            playlist.category = category;
            playlist.description = description;
            playlist.imageUrl = imageUrl;
            playlist.link = link;
            playlist.language = language;
            playlist.version = version;
            playlist.extras = extras;
            playlist.createdAt = createdAt;
            playlist.modifiedAt = modifiedAt;
            playlist.items.addAll(items);
            if (shuffleMode == ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
            return playlist;
        }

        /** Stops the expansion, breaking off a fetch under way. */
        public void cancel() {
            cancelled = true;
            final HttpURLConnection c = connection;
            if (c != null) {
                c.disconnect();
            }
        }

        public boolean isCancelled() {
            return cancelled;
        }

        /** True until addTracks starts. */
        public boolean isPending() {
            return phase == PENDING;
        }

        /** True while addTracks adds (and fetches) tracks. */
        public boolean isRunning() {
            return phase == RUNNING;
        }
    }

    /**
     * Writes a playlist to a JSON file in the app's files and reads it back. The file keeps the
     * time it was written (timestamp), so that the PlaylistManager can tell a stale file. To
     * load: open, check timestamp, then read. To save: new PlaylistLoader(playlist).save.
     */
    public static class PlaylistLoader {

        public enum FileState {
            READY, LOADING, OPEN, LOADED, SAVING, SAVED, FAILED, CANCELLED
        }

        /** Set to CANCELLED from another thread to stop a load. */
        public volatile FileState state = FileState.READY;
        /** When the opened file was written, in milliseconds since the epoch. */
        public long timestamp;

        private final Playlist playlist;
        private JSONObject json;

        public PlaylistLoader() {
            this(null);
        }

        public PlaylistLoader(final Playlist playlist) {
            this.playlist = playlist;
        }

        /**
         * Reads the file and its timestamp. A missing file throws FileNotFoundException; a file
         * that is not a playlist leaves the loader failed. Does nothing once cancelled.
         */
        public void open(final Context context, final String fileName) throws IOException {
            if (state == FileState.CANCELLED) {
                return;
            }
            state = FileState.LOADING;
            try {
                final InputStream in = context.openFileInput(fileName);
                final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try {
                    final byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        bytes.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                json = new JSONObject(bytes.toString("UTF-8"));
                timestamp = json.getLong("timestamp");
                setState(FileState.OPEN);
            } catch (JSONException e) {
                Log.w(TAG, "Not a playlist file: " + fileName, e);
                json = null;
                setState(FileState.FAILED);
            } catch (IOException e) {
                setState(FileState.FAILED);
                throw e;
            }
        }

        /** The playlist of the opened file. */
        public Playlist read(final Context context) throws IOException {
            if (json == null) {
                throw new IOException("No playlist file open");
            }
            try {
                final Playlist p = new Playlist();
                p.id = string(json, "id");
                p.name = string(json, "name");
                p.folder = string(json, "folder");
                p.ownerClassName = string(json, "ownerClassName");
                p.author = string(json, "author");
                p.category = string(json, "category");
                p.description = string(json, "description");
                p.imageUrl = string(json, "imageUrl");
                p.link = string(json, "link");
                p.language = string(json, "language");
                p.version = string(json, "version");
                p.extras = string(json, "extras");
                p.createdAt = json.optLong("createdAt");
                p.modifiedAt = json.optLong("modifiedAt");
                final String source = string(json, "source");
                p.source = source != null ? PlaylistSource.valueOf(source) : null;
                p.shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
                p.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
                final JSONArray tracks = json.getJSONArray("tracks");
                for (int i = 0; i < tracks.length(); i++) {
                    final JSONObject t = tracks.getJSONObject(i);
                    final AudioItem item = new AudioItem(string(t, "uri"), string(t, "title"),
                            string(t, "description"), AudioItem.TrackType.valueOf(t.getString("type")));
                    item.artist = string(t, "artist");
                    item.album = string(t, "album");
                    item.year = string(t, "year");
                    p.items.add(item);
                }
                setState(FileState.LOADED);
                return p;
            } catch (JSONException | IllegalArgumentException e) {
                setState(FileState.FAILED);
                throw new IOException("Bad playlist file", e);
            }
        }

        /** Writes the playlist given to the constructor, stamped with the current time. */
        public void save(final Context context, final String fileName) throws IOException {
            state = FileState.SAVING;
            try {
                final JSONObject o = new JSONObject();
                o.put("timestamp", System.currentTimeMillis());
                o.put("id", playlist.id);
                o.put("name", playlist.name);
                o.put("folder", playlist.folder);
                o.put("ownerClassName", playlist.ownerClassName);
                o.put("author", playlist.author);
                o.put("category", playlist.category);
                o.put("description", playlist.description);
                o.put("imageUrl", playlist.imageUrl);
                o.put("link", playlist.link);
                o.put("language", playlist.language);
                o.put("version", playlist.version);
                o.put("extras", playlist.extras);
                o.put("createdAt", playlist.createdAt);
                o.put("modifiedAt", playlist.modifiedAt);
                o.put("source", playlist.source != null ? playlist.source.name() : null);
                o.put("shuffleMode", playlist.shuffleMode.name());
                o.put("repeatMode", playlist.repeatMode.name());
                final JSONArray tracks = new JSONArray();
                for (final AudioItem item : playlist.items) {
                    final JSONObject t = new JSONObject();
                    t.put("uri", item.uri);
                    t.put("title", item.title);
                    t.put("description", item.description);
                    t.put("artist", item.artist);
                    t.put("album", item.album);
                    t.put("year", item.year);
                    t.put("type", item.type.name());
                    tracks.put(t);
                }
                o.put("tracks", tracks);
                final OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                try {
                    out.write(o.toString().getBytes("UTF-8"));
                } finally {
                    out.close();
                }
                setState(FileState.SAVED);
            } catch (JSONException e) {
                setState(FileState.FAILED);
                throw new IOException("Cannot write playlist", e);
            } catch (IOException e) {
                setState(FileState.FAILED);
                throw e;
            }
        }

        private void setState(final FileState newState) {
            if (state != FileState.CANCELLED) {
                state = newState;
            }
        }

        private static String string(final JSONObject o, final String key) throws JSONException {
            return o.isNull(key) ? null : o.getString(key);
        }

        public boolean isCancelled() {
            return state == FileState.CANCELLED;
        }

        public boolean hasFailed() {
            return state == FileState.FAILED;
        }

        /** True while the file is being read. */
        public boolean isLoading() {
            return state == FileState.LOADING;
        }

        /** True while the file is being written. */
        public boolean isSaving() {
            return state == FileState.SAVING;
        }
    }
}
