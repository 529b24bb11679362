/*
 * Immutable value holding a track's title and artist, compared by content, so two snapshots of the
 * same track are equal.
 */
package com.ijoysoft.equalizer.entity;

/**
 * Title and artist of the track another app is playing. Missing values are empty strings, never
 * null, so they can go straight into a TextView.
 */
public class MusicInfo {
    private final String title;
    private final String artist;

    public MusicInfo(String title, String artist) {
        // A null becomes "", which is what lets equals and hashCode call methods on both fields
        // without checks.
        this.title = title == null ? "" : title;
        this.artist = artist == null ? "" : artist;
    }

    /**
     * No track known yet.
     */
    public static MusicInfo empty() {
        return new MusicInfo("", "");
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MusicInfo)) {
            return false;
        }
        MusicInfo other = (MusicInfo) o;
        // Because null was replaced, MusicInfo.empty() equals new MusicInfo(null, null).
        return title.equals(other.title) && artist.equals(other.artist);
    }

    @Override
    public int hashCode() {
        // The multiplication may overflow and wrap, which is harmless for a hash code.
        return title.hashCode() * 31 + artist.hashCode();
    }
}
