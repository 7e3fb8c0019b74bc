package com.ixlerel.dev467279.app682910;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: where it is (a bundled asset or a URL), what it is called, and its
 * kind. Parcelable so that screens can keep it in their saved state and hand it to
 * SetRingtoneService.
 */
public class AudioItem implements Parcelable {

    /**
     * The kind of a track. Assets are opened from the APK, URL tracks are remote files (they can
     * be downloaded for offline use), streams are live and can be neither downloaded nor used as
     * a ringtone.
     */
    public enum TrackType {
        ASSET, URL, STREAM;

        /** True for a live stream, which has no end and no file to keep. */
        public boolean isLiveStream() {
            return this == STREAM;
        }
    }

    /** Asset file name (relative to the playlist folder) or the URL of the track. */
    public String uri;
    public String title;
    public String description;
    public String artist;
    public String album;
    public String year;
    /** Genre and format of the track: screen 1607200766 lists them with the album in its share text. */
    public String genre;
    public String format;
    public TrackType type;

    AudioItem(final String uri, final String title, final String description, final TrackType type) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
    }

    /** An item that matches no track: it has no uri and no kind. */
    public static AudioItem empty() {
        return new AudioItem(null, null, null, null);
    }

    /** True for a track bundled in the APK's assets. */
    public boolean isAsset() {
        return type == TrackType.ASSET;
    }

    /** True for a remote track, the kind the offline cache can download (callers leave out live streams). */
    public boolean isDownloadable() {
        return type == TrackType.URL || type == TrackType.STREAM;
    }

    /** True when the uri is a web address, worth appending to a shared text. */
    public boolean hasUrl() {
        return !isAsset() && uri != null && (uri.startsWith("http://") || uri.startsWith("https://"));
    }

    /** True when this item and the other are the same track (same uri, kind, title and description). */
    public boolean isSameAs(final AudioItem other) {
        return areSame(this, other);
    }

    /** True when both items are the same track, or both are null. */
    public static boolean areSame(final AudioItem a, final AudioItem b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return equal(a.uri, b.uri) && a.type == b.type && equal(a.title, b.title)
                && equal(a.description, b.description);
    }

    private static boolean equal(final String a, final String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(uri);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(year);
        dest.writeString(genre);
        dest.writeString(format);
        dest.writeString(type != null ? type.name() : null);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(final Parcel in) {
            final AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(), null);
            item.artist = in.readString();
            item.album = in.readString();
            item.year = in.readString();
            item.genre = in.readString();
            item.format = in.readString();
            final String type = in.readString();
            item.type = type != null ? TrackType.valueOf(type) : null;
            return item;
        }

        @Override
        public AudioItem[] newArray(final int size) {
            return new AudioItem[size];
        }
    };
}
