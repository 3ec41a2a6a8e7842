/*
 * Keeps named user playlists in their own SQLite file, each row holding a name and the playlist's
 * track strings serialized with Gson into one JSON array. openDB must run first because every
 * query and write goes through the shared database field it sets. Playlists are created, listed,
 * counted, deleted by id, tested for existence by name and rewritten by name; rows come back as
 * UserPlaylistObject with the track list still as JSON text.
 */
package com.miretra.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class UserPlaylistDataBase {

    private String tag = "UserPlaylistDataBase - ";

    private SQLiteDatabase database;
    private UserPlaylistMySQLiteHelper dbHelper;
    /**
     * This order sets the cursor positions cursorToTrackObject reads: 0 for the id, 1 for the
     * name, 2 for the JSON.
     */
    private String[] allColumns = {UserPlaylistMySQLiteHelper.COLUMN_ID,
            UserPlaylistMySQLiteHelper.COLUMN_PLAYLIST_NAME,
            UserPlaylistMySQLiteHelper.COLUMN_PLAYLIST_TRAKCS};
    private Context context;

    public UserPlaylistDataBase(Context context_) {
        super();
        context = context_;
        dbHelper = new UserPlaylistMySQLiteHelper(context);
    }

    public void closeDB() {
        dbHelper.close();
    }

    //create user playlist in DB
    public UserPlaylistObject createTrack(String playlist_name_, ArrayList<String> list_of_tracks_) {
        ContentValues values = new ContentValues();
        values.put(UserPlaylistMySQLiteHelper.COLUMN_PLAYLIST_NAME, playlist_name_);
        Gson gson = new Gson();
        // Gson turns the list into one JSON array string, for example ["a.mp3","b.mp3"], which is
        // what the text column stores.
        String inputString = gson.toJson(list_of_tracks_);
        values.put(UserPlaylistMySQLiteHelper.COLUMN_PLAYLIST_TRAKCS, inputString);
        // The returned row id is used to read the stored row back, so the caller receives the id
        // SQLite assigned along with the name and JSON.
        long insertId = database.insert(UserPlaylistMySQLiteHelper.TABLE_PLAYLIST, null,
                values);
        Cursor cursor = database.query(UserPlaylistMySQLiteHelper.TABLE_PLAYLIST,
                allColumns, UserPlaylistMySQLiteHelper.COLUMN_ID + " = " + insertId, null,
                null, null, null);
        cursor.moveToFirst();
        UserPlaylistObject playlist_ = cursorToTrackObject(cursor);
        cursor.close();
        return playlist_;
    }

    private UserPlaylistObject cursorToTrackObject(Cursor cursor) {
        UserPlaylistObject playlist = new UserPlaylistObject();
        playlist.setTrackId((int) cursor.getLong(0));
        playlist.setName(cursor.getString(1));
        // Stores the raw JSON string; turning it back into a list is left to the caller.
        playlist.setList_of_tracks(cursor.getString(2));

        return playlist;
    }

    public void deleteTrack(UserPlaylistObject track) {
        // Matches on id only, so two playlists sharing a name are deleted separately.
        long id = track.getTrackId();
        database.delete(UserPlaylistMySQLiteHelper.TABLE_PLAYLIST, UserPlaylistMySQLiteHelper.COLUMN_ID
                + " = " + id, null);
    }

    public List<UserPlaylistObject> getAllTracks() {
        List<UserPlaylistObject> playlists = new ArrayList<>();
        Cursor cursor = database.query(UserPlaylistMySQLiteHelper.TABLE_PLAYLIST,
                allColumns, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            UserPlaylistObject playlist = cursorToTrackObject(cursor);
            playlists.add(playlist);
            cursor.moveToNext();
        }
        cursor.close();
        return playlists;
    }

    /**
     * The same row walk as getAllTracks, but only counting; an empty table yields 0.
     */
    public int countAllPlaylists() {
        int tracks_count = 0;
        Cursor cursor = database.query(UserPlaylistMySQLiteHelper.TABLE_PLAYLIST,
                allColumns, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            tracks_count++;
            cursor.moveToNext();
        }
        cursor.close();
        return tracks_count;
    }

    public void openDB() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public boolean checkIfPlaylistExists(String name) {
        boolean result = false;
        // SELECT * depends on the table's column order (id, name, JSON) matching the indexes
        // cursorToTrackObject reads.
        Cursor cursor = database.rawQuery("SELECT * FROM " + UserPlaylistMySQLiteHelper.TABLE_PLAYLIST +
                        " WHERE "+ UserPlaylistMySQLiteHelper.COLUMN_PLAYLIST_NAME + " = ?",
                new String[] {name});
        cursor.moveToFirst();
        if(cursor != null) {
            UserPlaylistObject playlist_updating = null;
            // When no playlist has this name the cursor is empty and reading it throws
            // CursorIndexOutOfBoundsException, which is caught here so the method returns false.
            try {
                playlist_updating = cursorToTrackObject(cursor);
            } catch (CursorIndexOutOfBoundsException e) {
                e.printStackTrace();
                cursor.close();
                return result;
            }
            cursor.close();
            int track_id = playlist_updating.getTrackId();
            // Autoincrement ids start at 1, so any found row gives a positive id and true.
            if(track_id > 0) {
                result = true;
            }
        }
        return result;
    }

    //replaces the stored track list of an existing playlist
    public void updatingPlaylist(String title, ArrayList<String> list_of_tracks_) {
        // The row is found by name first because the update below targets the id; with no matching
        // name, the cursor read throws before anything is written.
        Cursor cursor = database.rawQuery("SELECT * FROM " + UserPlaylistMySQLiteHelper.TABLE_PLAYLIST +
                " WHERE "+ UserPlaylistMySQLiteHelper.COLUMN_PLAYLIST_NAME + " = ?", new String[] {title});
        cursor.moveToFirst();
        UserPlaylistObject playlist_updating = cursorToTrackObject(cursor);
        cursor.close();
        int playlist_id = playlist_updating.getTrackId();
        ContentValues values = new ContentValues();
        values.put(UserPlaylistMySQLiteHelper.COLUMN_PLAYLIST_NAME, title);
        Gson gson = new Gson();
        String inputString = gson.toJson(list_of_tracks_);
        values.put(UserPlaylistMySQLiteHelper.COLUMN_PLAYLIST_TRAKCS, inputString);
        // The name is written back unchanged and the JSON column is replaced whole, so a playlist
        // holding [a,b] updated with [c] afterwards holds only [c].
        database.update(UserPlaylistMySQLiteHelper.TABLE_PLAYLIST, values,
                UserPlaylistMySQLiteHelper.COLUMN_ID + " = " + playlist_id, null);
    }

    public void wipeBase() {

        // Same file name as UserPlaylistMySQLiteHelper.DATABASE_NAME; deleting the file removes
        // every playlist at once.
        context.deleteDatabase("NumbMusicPlayerUserPlaylist.db");
    }
}
