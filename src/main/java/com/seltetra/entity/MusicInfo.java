package com.seltetra.entity;

/**
 * Mutable holder for one local song as read from MediaStore's audio table; every field starts
 * null, zero or false until set.
 */
public class MusicInfo {

    public int songId;

    public int albumId;

    public String albumName;

    /**
     * Absolute path of the audio file.
     */
    public String data;

    /**
     * Milliseconds, as MediaStore reports it.
     */
    public int duration;

    public String musicName;

    public String artist;

    public long artistId;

    /**
     * The directory holding the file.
     */
    public String folder;

    public int size;

    public boolean islocal;
}
