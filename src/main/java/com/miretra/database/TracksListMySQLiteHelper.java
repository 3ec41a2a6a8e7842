/*
 * Defines the schema of the track-list SQLite file and lets Android's SQLiteOpenHelper create it
 * on first open and rebuild it when DATABASE_VERSION rises. TrackListDataBase uses the public
 * table and column names to build its projection and inserts, so the column constants, the create
 * statement and TrackListObject describe the same six columns.
 */
package com.miretra.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class TracksListMySQLiteHelper extends SQLiteOpenHelper {

    public static final String TABLE_TRACKS = "tracksList";
    public static final String COLUMN_ID = "_id";


    //KEEP THIS ORDER OF THE COLUMNS AND AVOID MODIFYING IT!
    //ALSO ALWAYS UPDATE THE trackListObject

    public static final String COLUMN_tracks_data_STATIC = "data";
    public static final String COLUMN_tracks_title_STATIC = "title";
    public static final String COLUMN_tracks_duration_STATIC = "duration";
    public static final String COLUMN_tracks_album_STATIC = "album";
    public static final String COLUMN_tracks_artist_STATIC = "artist";


    private static final String DATABASE_NAME = "NumbMusicPlayerTracksList.db";
    /**
     * Bumping this triggers onUpgrade, which drops the table and every stored track before
     * recreating it empty.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Every column except the id is text and not null, so an insert whose values hold a null for
     * any of the five fields breaks that constraint.
     */
    private static final String DATABASE_CREATE = "create table " + TABLE_TRACKS
            + "(" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_tracks_data_STATIC             + " text not null, "
            + COLUMN_tracks_title_STATIC            + " text not null, "
            + COLUMN_tracks_duration_STATIC         + " text not null, "
            + COLUMN_tracks_album_STATIC            + " text not null, "
            + COLUMN_tracks_artist_STATIC           + " text not null"
            + ");";

    public TracksListMySQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(TracksListMySQLiteHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // Drop-then-create means an upgrade keeps no rows; the new table starts empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TRACKS);
        onCreate(db);
    }

}
