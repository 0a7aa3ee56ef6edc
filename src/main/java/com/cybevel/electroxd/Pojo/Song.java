/*
 * Holds one song's fields as plain strings with getters only; Gson fills the private fields by
 * reflection in both directions, so the field names must match the JSON keys.
 */
package com.cybevel.electroxd.Pojo;

/**
 * A song of the catalogue or of the play queue; filled by Gson from res/raw/songs.json and from
 * the queue saved by TinyDB.
 */
public class Song {

    private String id;
    private String song;
    private String artist;
    private String album;
    private String image;
    private String url;

    public String getId() {
        return id;
    }

    public String getSong() {
        return song;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
