/*
 * Creates and versions the SQLite file that holds one table of played tracks, each row an
 * autoincrement id plus two required text columns. Android's SQLiteOpenHelper calls onCreate the
 * first time the file is opened and onUpgrade when DATABASE_VERSION rises above the stored
 * version. PlayedTracksDataBase builds this helper and uses the public table and column names to
 * form its queries.
 */
package com.miretra.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class PlayedTrackMySQLiteHelper extends SQLiteOpenHelper {

    public static final String TABLE_TRACKS = "tracks";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_TRACK_NAME = "some_name";
    /**
     * Declared as text, not integer, so the play count travels as a String through
     * PlayedTrackObject and PlayedTracksDataBase.
     */
    public static final String COLUMN_TRACK_TIMES_PLAYED = "_1_";

    private static final String DATABASE_NAME = "NumbMusicPlayerTracksPlayed.db";
    /**
     * Raising this number makes onUpgrade run on the next open, which drops and recreates the
     * table, so every played-track row is lost.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_CREATE = "create table " + TABLE_TRACKS
            + "(" + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_TRACK_NAME
            + " text not null, " + COLUMN_TRACK_TIMES_PLAYED + " text not null);";


    public PlayedTrackMySQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(PlayedTrackMySQLiteHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // Dropping first keeps the create statement in onCreate from failing on a table that
        // already exists.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TRACKS);
        onCreate(db);
    }

}
