/*
 * Wraps the played-tracks SQLite table with create, list, update and delete calls that exchange
 * PlayedTrackObject values. openDB must be called before any query or write, since it sets the
 * shared database field those methods use; closeDB closes it through the helper. Each read builds
 * objects from a cursor whose columns come in the order of allColumns, which cursorToTrackObject
 * reads by position 0, 1 and 2.
 */
package com.miretra.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class PlayedTracksDataBase {

    private String tag = "PlayedTracksDataBase - ";

    private SQLiteDatabase database;
    private PlayedTrackMySQLiteHelper dbHelper;
    /**
     * This order fixes the cursor positions read by cursorToTrackObject; reordering it would put
     * values into the wrong fields.
     */
    private String[] allColumns = {PlayedTrackMySQLiteHelper.COLUMN_ID,
            PlayedTrackMySQLiteHelper.COLUMN_TRACK_NAME,
            PlayedTrackMySQLiteHelper.COLUMN_TRACK_TIMES_PLAYED};
    private Context context;


    public PlayedTracksDataBase(Context context_) {
        super();
        context = context_;
        dbHelper = new PlayedTrackMySQLiteHelper(context);
    }


    public PlayedTrackObject createTrack(String track_name_, String track_times_played_) {
        ContentValues values = new ContentValues();
        values.put(PlayedTrackMySQLiteHelper.COLUMN_TRACK_NAME, track_name_);
        values.put(PlayedTrackMySQLiteHelper.COLUMN_TRACK_TIMES_PLAYED, track_times_played_);
        // insert returns the new row id, or -1 on failure; the query below looks that id up to
        // return the row as stored, and with -1 no row matches and reading the empty cursor
        // throws.
        long insertId = database.insert(PlayedTrackMySQLiteHelper.TABLE_TRACKS, null,
                values);
        Cursor cursor = database.query(PlayedTrackMySQLiteHelper.TABLE_TRACKS,
                allColumns, PlayedTrackMySQLiteHelper.COLUMN_ID + " = " + insertId, null,
                null, null, null);
        cursor.moveToFirst();
        PlayedTrackObject track = cursorToTrackObject(cursor);
        cursor.close();
        return track;
    }

    private PlayedTrackObject cursorToTrackObject(Cursor cursor) {
        PlayedTrackObject track = new PlayedTrackObject();
        // The id is read as a long and narrowed to int, which keeps its value only while row ids
        // stay within int range.
        track.setTrackId((int) cursor.getLong(0));
        track.setName(cursor.getString(1));
        track.setTimesPlayed(cursor.getString(2));
        return track;
    }

    public void deleteTrack(PlayedTrackObject track) {
        // Deletes by id alone; the name and play-count fields of the passed object play no part.
        long id = track.getTrackId();
        database.delete(PlayedTrackMySQLiteHelper.TABLE_TRACKS, PlayedTrackMySQLiteHelper.COLUMN_ID
                + " = " + id, null);
    }

    public List<PlayedTrackObject> getAllTracks() {
        List<PlayedTrackObject> tracks = new ArrayList<>();
        Cursor cursor = database.query(PlayedTrackMySQLiteHelper.TABLE_TRACKS,
                allColumns, null, null, null, null, null);
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop body
        // never runs and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            PlayedTrackObject track = cursorToTrackObject(cursor);
            tracks.add(track);
            cursor.moveToNext();
        }
        cursor.close();
        return tracks;
    }

    public void openDB() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void closeDB() {
        dbHelper.close();
    }

    public void updateTrack(int track_id_, String track_name, String track_played_times) {
        ContentValues values = new ContentValues();
        values.put(PlayedTrackMySQLiteHelper.COLUMN_TRACK_NAME, track_name);
        values.put(PlayedTrackMySQLiteHelper.COLUMN_TRACK_TIMES_PLAYED, track_played_times);
        // Overwrites both text columns of the row whose id matches; if no row has that id, nothing
        // changes.
        database.update(PlayedTrackMySQLiteHelper.TABLE_TRACKS, values,
                PlayedTrackMySQLiteHelper.COLUMN_ID + "  = " + track_id_, null);

    }

    public void wipeBase() {
        // Deletes the whole database file, under the same name the helper uses, rather than
        // emptying the table.
        context.deleteDatabase("NumbMusicPlayerTracksPlayed.db");
    }
}
