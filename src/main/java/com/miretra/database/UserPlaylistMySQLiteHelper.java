/*
 * Declares the playlist table and its file, and leaves creation and upgrades to Android's
 * SQLiteOpenHelper, which calls onCreate on the first open and onUpgrade once DATABASE_VERSION
 * exceeds the stored version. UserPlaylistDataBase builds its queries from the public names here.
 */
package com.miretra.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class UserPlaylistMySQLiteHelper extends SQLiteOpenHelper {

    public static final String TABLE_PLAYLIST = "playlist";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_PLAYLIST_NAME = "some_name";
    /**
     * Holds a playlist's whole track list as one JSON text value rather than one row per track.
     */
    public static final String COLUMN_PLAYLIST_TRAKCS = "tracks_in_json";

    private static final String DATABASE_NAME = "NumbMusicPlayerUserPlaylist.db";
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_CREATE = "create table " + TABLE_PLAYLIST
            + "(" + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_PLAYLIST_NAME
            + " text not null, " + COLUMN_PLAYLIST_TRAKCS + " text not null" +
            ");";

    public UserPlaylistMySQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(UserPlaylistMySQLiteHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // An upgrade discards every saved playlist; onCreate then rebuilds the table empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAYLIST);
        onCreate(db);
    }

}
