/*
 * Loads the device's music library from MediaStore into parallel static lists, keeping only files
 * whose paths end in an accepted audio extension. The STATIC lists keep the full library.
 * tracks_data, tracks_title and tracks_duration start with the same content and serve as the
 * working list that playListHandler.setPlaylist refills. TOTAL_TRACKS_STATIC and INITed_track_base
 * report the library's size and readiness. get_all_tracks must run, on an instance built with an
 * Activity, before the playlist code.
 */
package com.miretra.initial_data_creators;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Locale;

public class tracksListGenerator {

    /**
     * Full library, one index per accepted file in cursor order; album and artist are kept only
     * here.
     */
    public static ArrayList<String> tracks_data_STATIC;
    public static ArrayList<String> tracks_title_STATIC;
    public static ArrayList<String> tracks_duration_STATIC;
    public static ArrayList<String> tracks_album_STATIC;
    public static ArrayList<String> tracks_artist_STATIC;

    public static ArrayList<String> tracks_data;            //Tracks full path
    public static ArrayList<String> tracks_title;           //Tracks title
    public static ArrayList<String> tracks_duration;        //Tracks duration

    public static ArrayList<String> tracks_filtered;

    public static String current_track = "";

    /**
     * Stays 0 until get_all_tracks finishes; the playlist code loops over this many tracks.
     */
    public static int TOTAL_TRACKS_STATIC = 0;

    private final Context context;

    private String tag = "tracksListGenerator TAG - ";

    /**
     * False while loading and true once all lists and the count are set.
     */
    public static boolean INITed_track_base = false;
    //Accepted extensions
    private final String [] acceptedExtensions = {
            "mp3",
            "wav",
            "flac",
            "ogg",
            "aif",
            "aiff",
            "aifc"
    };

    /**
     * The context must be an Activity, because get_all_tracks casts it for managedQuery.
     */
    public tracksListGenerator(Context context_par) {
        context = context_par;
    }


    public void get_all_tracks() {

        INITed_track_base = false;
        String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";     //Getting only music files
        // Column indexes used below: 0 is _ID, 1 title, 2 path, 3 duration, 4 album, 5 artist.
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION,
        MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST};

        // No selection arguments or sort order are given, so rows come in the provider's order.
        Cursor cursor = ((Activity)context).managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, null, null );
        tracks_data = new ArrayList<String>();
        tracks_title = new ArrayList<String>();
        tracks_duration = new ArrayList<String>();

        tracks_data_STATIC = new ArrayList<String>();
        tracks_title_STATIC = new ArrayList<String>();
        tracks_duration_STATIC = new ArrayList<String>();

        tracks_album_STATIC = new ArrayList<String>();
        tracks_artist_STATIC = new ArrayList<String>();

        tracks_filtered = new ArrayList<String>();
        while(cursor.moveToNext()) {

            for(String ext : acceptedExtensions) {
                // The extension test is endsWith on the lowercased path, with no dot, so "A.MP3"
                // matches. The break after the first match adds each file only once.
                if(cursor.getString(2).toLowerCase(Locale.US).endsWith(ext) == true) {
                    //Load data
                    tracks_title.add(cursor.getString(1));
                    tracks_data.add(cursor.getString(2));
                    // Durations are kept as the strings the cursor returns, which MediaStore gives
                    // in milliseconds.
                    tracks_duration.add(cursor.getString(3));

                    tracks_title_STATIC.add(cursor.getString(1));
                    tracks_data_STATIC.add(cursor.getString(2));
                    tracks_duration_STATIC.add(cursor.getString(3));

                    tracks_album_STATIC.add(cursor.getString(4));
                    tracks_artist_STATIC.add(cursor.getString(5));

                    break;
                }
            }
        }

        // From here on, tracks_filtered and tracks_title are the same list object, so a change to
        // one shows in the other.
        tracks_filtered = tracks_title;
        //Getting nbr of tracks
        TOTAL_TRACKS_STATIC = tracks_data_STATIC.size();

        INITed_track_base = true;
    }
}
