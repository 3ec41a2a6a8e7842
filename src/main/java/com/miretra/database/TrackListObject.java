/*
 * Holds one row of the track-list table, an int id and five text fields, filled by
 * TrackListDataBase.cursorToTrackObject through the setters or all at once through the
 * six-argument constructor.
 */
package com.miretra.database;

public class TrackListObject {

    private int track_id;
    private String track_data;
    private String track_title;
    /**
     * Duration is a String because its column is text; any unit or format comes from whoever
     * inserts it.
     */
    private String track_duration;
    private String track_album;
    private String track_artist;

    /**
     * Left empty so the database reader can set fields one by one from cursor positions.
     */
    public TrackListObject() {}

    /**
     * Arguments follow the table's column order: id, data, title, duration, album, artist.
     */
    public TrackListObject(int id, String data, String title,
                           String duration, String album, String artist) {
        this.track_id = id;
        this.track_data = data;
        this.track_title = title;
        this.track_duration = duration;
        this.track_album = album;
        this.track_artist = artist;
    }

    public int getTrackId() {
        return track_id;
    }

    public void setTrack_id(int track_id) {
        this.track_id = track_id;
    }

    public String getTrack_title() {
        return track_title;
    }

    public void setTrack_title(String track_title) {
        this.track_title = track_title;
    }

    public String getTrack_duration() {
        return track_duration;
    }

    public void setTrack_duration(String track_duration) {
        this.track_duration = track_duration;
    }

    public String getTrack_data() {
        return track_data;
    }

    public void setTrack_data(String track_data) {
        this.track_data = track_data;
    }

    public String getTrack_album() {
        return track_album;
    }

    public void setTrack_album(String track_album) {
        this.track_album = track_album;
    }

    public String getTrack_artist() {
        return track_artist;
    }

    public void setTrack_artist(String track_artist) {
        this.track_artist = track_artist;
    }

}
