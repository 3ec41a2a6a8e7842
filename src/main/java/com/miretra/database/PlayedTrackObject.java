/*
 * Plain holder for one row of the played-tracks table: the row id, the name text and the
 * play-count text, filled either through the full constructor or, as PlayedTracksDataBase does,
 * through the setters after the no-argument constructor.
 */
package com.miretra.database;

public class PlayedTrackObject {

    private int track_id;
    private String name;
    /**
     * Kept as a String to match the text column; no numeric parsing happens here.
     */
    private String times_played;

    public PlayedTrackObject() {
    }

    public PlayedTrackObject(int track_id, String name, String times_played) {
        this.track_id = track_id;
        this.name = name;
        this.times_played = times_played;
    }

    public int getTrackId() {
        return track_id;
    }

    public void setTrackId(int id) {
        this.track_id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTimesPlayed() {
        return times_played;
    }

    public void setTimesPlayed(String times_played) {
        this.times_played = times_played;
    }

}
