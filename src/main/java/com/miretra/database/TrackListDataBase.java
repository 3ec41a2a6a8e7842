/*
 * Stores and looks up a list of tracks (a data string, title, duration, album and artist per row)
 * in its own SQLite file, returning rows as TrackListObject. openDB sets the shared database field
 * and has to run before the insert, lookup and count methods; closeDB closes it through the
 * helper. Inserts skip rows that break a constraint instead of throwing, lookups take the first
 * matching row by id or by title, and wipeTable and wipeBase remove the table or the whole file.
 */
package com.miretra.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class TrackListDataBase {

    private String tag = "TrackListDataBase - ";

    private SQLiteDatabase database;
    private TracksListMySQLiteHelper dbHelper;
    /**
     * The query returns columns in this order, and cursorToTrackObject reads them by index 0 to 5,
     * so this array, the setters it calls and the helper's column constants must change together.
     */
    private String[] allColumns = {
            TracksListMySQLiteHelper.COLUMN_ID,
            TracksListMySQLiteHelper.COLUMN_tracks_data_STATIC,
            TracksListMySQLiteHelper.COLUMN_tracks_title_STATIC,
            TracksListMySQLiteHelper.COLUMN_tracks_duration_STATIC,
            TracksListMySQLiteHelper.COLUMN_tracks_album_STATIC,
            TracksListMySQLiteHelper.COLUMN_tracks_artist_STATIC,
    };
    private Context context;

    public TrackListDataBase(Context context_) {
        super();
        context = context_;
        dbHelper = new TracksListMySQLiteHelper(context);
    }

    public void putTrackInDatabase(String trackData,
                                   String trackTitle,
                                   String trackDuration,
                                   String trackAlbum,
                                   String trackArtist) {
        ContentValues values = new ContentValues();
        values.put(TracksListMySQLiteHelper.COLUMN_tracks_data_STATIC, trackData);
        values.put(TracksListMySQLiteHelper.COLUMN_tracks_title_STATIC, trackTitle);
        values.put(TracksListMySQLiteHelper.COLUMN_tracks_duration_STATIC, trackDuration);
        values.put(TracksListMySQLiteHelper.COLUMN_tracks_album_STATIC, trackAlbum);
        values.put(TracksListMySQLiteHelper.COLUMN_tracks_artist_STATIC, trackArtist);
        // With CONFLICT_IGNORE a row that breaks a table constraint, such as a null in one of the
        // not-null columns, is skipped without an exception and -1 comes back, which is the case
        // logged below.
        long errorNumber = database.insertWithOnConflict(
                TracksListMySQLiteHelper.TABLE_TRACKS, null, values,
                SQLiteDatabase.CONFLICT_IGNORE);
        if (errorNumber == -1) {
            Log.w(tag, "Error inserting data in DB!");
        }
    }

    private TrackListObject cursorToTrackObject(Cursor cursor) {
        TrackListObject track = new TrackListObject();
        track.setTrack_id((int) cursor.getLong(0));
        track.setTrack_data(cursor.getString(1));
        track.setTrack_title(cursor.getString(2));
        track.setTrack_duration(cursor.getString(3));
        track.setTrack_album(cursor.getString(4));
        track.setTrack_artist(cursor.getString(5));
        return track;
    }

    public TrackListObject getTrackDataById(int ID) {
        TrackListObject trackData;
        Cursor cursor = database.query(TracksListMySQLiteHelper.TABLE_TRACKS, allColumns,
                TracksListMySQLiteHelper.COLUMN_ID + " = " + ID, null, null, null, null);
        // If no row has this id the cursor is empty and cursorToTrackObject throws
        // CursorIndexOutOfBoundsException, so callers get an exception rather than null.
        cursor.moveToFirst();
        trackData = cursorToTrackObject(cursor);
        cursor.close();
        return trackData;
    }

    public TrackListObject getTrackDataByTitle(String title) {
        TrackListObject trackData;
        // The title is bound as a ? argument, so quotes in it need no escaping; when several rows
        // share a title, only the first one returned is used.
        Cursor cursor = database.query(TracksListMySQLiteHelper.TABLE_TRACKS,
                allColumns, TracksListMySQLiteHelper.COLUMN_tracks_title_STATIC + " = ?",
                new String[] {title}, null, null, null);
        cursor.moveToFirst();
        trackData = cursorToTrackObject(cursor);
        cursor.close();
        return trackData;
    }

    public int countAllTracksInDataBase() {
        int tracks_count = 0;
        // Counts by stepping through every row of a full query; with 0 rows moveToFirst leaves the
        // cursor past the end and 0 is returned.
        Cursor cursor = database.query(TracksListMySQLiteHelper.TABLE_TRACKS,
                allColumns, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            tracks_count++;
            cursor.moveToNext();
        }
        cursor.close();
        return tracks_count;
    }

    public void closeDB() {
        Log.w(tag, "Tracks DataBase closed!");
        dbHelper.close();
    }

    public void openDB() throws SQLException {
        Log.w(tag, "Tracks DataBase opened!");
        database = dbHelper.getWritableDatabase();
    }

    public void wipeTable() {
        if (database != null) {
            // The literal name matches TracksListMySQLiteHelper.TABLE_TRACKS; nothing happens when
            // openDB has not been called yet, because database is still null.
            database.execSQL("DROP TABLE IF EXISTS tracksList");
        }
    }

    public void wipeBase() {
        // The file name matches the helper's DATABASE_NAME; the file is deleted outright, not just
        // its rows.
        context.deleteDatabase("NumbMusicPlayerTracksList.db");
    }

}
