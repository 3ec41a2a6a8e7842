/*
 * Holds one playlist row: its id, its name and its tracks as the JSON text read from the database,
 * which UserPlaylistDataBase fills through the setters.
 */
package com.miretra.database;

public class UserPlaylistObject {

    private int track_id;
    private String name_playlist;
    /**
     * Stays null until set, so a default-constructed object has no track text; callers decode the
     * JSON themselves.
     */
    private String list_of_tracks = null;

    public UserPlaylistObject() {}

    public UserPlaylistObject(int track_id, String name, String list_of_tracks) {
        this.track_id = track_id;
        this.name_playlist = name;
        this.list_of_tracks = list_of_tracks;
    }

    public int getTrackId() {
        return track_id;
    }

    public void setTrackId(int id) {
        this.track_id = id;
    }

    public String getName() {
        return name_playlist;
    }

    public void setName(String name) {
        this.name_playlist = name;
    }

    public String getListOfTracks() {
        return list_of_tracks;
    }

    public void setList_of_tracks(String list_of_tracks) {
        this.list_of_tracks = list_of_tracks;
    }

}
