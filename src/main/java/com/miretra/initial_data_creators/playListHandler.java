/*
 * Builds the playlist menu as seven parallel static lists that share one index per entry. Index 0
 * is the create-new entry and index 1 is the whole library. Indexes 2 up to
 * dummyPosForUserPlaylist - 1 hold user playlists read from the database, and folder entries
 * follow them. asyncDataInit fills the lists in the background once the track library is loaded,
 * then opens the player screen. The UI methods read these lists to size an entry, load a chosen
 * playlist into tracksListGenerator's working lists, rebuild or delete user playlists and redraw
 * the list view. The constructor must run first, since every method uses the context it stores.
 */
package com.miretra.initial_data_creators;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miretra.activities_mplayer.playMusic;
import com.miretra.common.Animations;
import com.miretra.common.interfaceClass;
import com.miretra.controller_mplayer.UserInterface_mplayer;
import com.miretra.database.UserPlaylistDataBase;
import com.miretra.database.UserPlaylistObject;
import com.miretra.debug.debugClass;
import com.miretra.mplayer.R;
import com.miretra.view_adapters.playlistViewAdapter;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class playListHandler {

    private static final String tag = "playListHandler - Tag ";

    /**
     * Shared by every static method and set only by the constructor, so each new instance replaces
     * it for all callers; asyncDataInit casts it to Activity.
     */
    private static Context context;
    public static final Animations animations = new Animations();

    //Playlist init array
    public static boolean dataIsReady = false;
    /**
     * Matched against the end of the lowercased file name with no dot, so "cover.JPG" passes.
     */
    private static final String[] okFileImageExtensions = new String[]{"jpg", "png", "gif", "jpeg"};

    /**
     * Set to the all-tracks label during init, and to the chosen name by setPlaylist.
     */
    public static String currentlyActivePlaylist = "";

    //YOUR playlists init
    public static int dummyPosForUserPlaylist = 2;
    /**
     * These four lists describe each menu entry; entry 0 and the user playlists have null paths,
     * and entry 1's path is the all-tracks label.
     */
    public static ArrayList<String> playlistPreNames = null;
    public static ArrayList<String> playlistNames = null;
    public static ArrayList<String> playlistPaths = null;
    public static ArrayList<String> playlistImage = null;

    /**
     * One inner list per entry, holding track paths; the title and duration lists follow the same
     * indexes, and entries 0 and 1 hold null here.
     */
    public static ArrayList<ArrayList<String>> arrayPlaylistData = null;
    public static ArrayList<ArrayList<String>> arrayPlaylistName = null;
    public static ArrayList<ArrayList<String>> arrayPlaylistDuration = null;


    /**
     * Must be called before asyncDataInit or any static method, which all read the stored context.
     */
    public playListHandler(Context context_par) {
        context = context_par;
    }

    /**
     * Setting view adapter to show playlist
     */
    public static void setViewAndAdapter() {
        // Label reads "<all-tracks label> - <tracks label> N", where N is the full library count,
        // e.g. 120.
        UserInterface_mplayer.playlistName.setText(context.getString(R.string.playlist_all_tracks) + " - " +
                context.getString(R.string.tracks) + " " + tracksListGenerator.TOTAL_TRACKS_STATIC);
        // A new adapter is built on each call.
        UserInterface_mplayer.playlistListView.setAdapter(new playlistViewAdapter(context));
    }


    /**
     * Things that needs do be done in background while app loading
     */
    public static class asyncDataInit extends AsyncTask<Void, Void, Boolean> {

        /**
         * Runs on the UI thread after doInBackground. A true result starts playMusic and finishes
         * the loading screen, so context must be an Activity. The logged time spans from the start
         * in doInBackground to this point.
         */
        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            dataIsReady = result;

            if(result) {
                Intent intent = new Intent(context, playMusic.class);
                context.startActivity(intent);
                ((Activity) context).finish();
                interfaceClass.callGc();
            }

            debugClass.endMeasuringTime();
            debugClass.showMeasurment();
        }

        /**
         * Runs on a worker thread and rebuilds every list from scratch, dropping earlier entries.
         * tracksListGenerator.get_all_tracks must have run first, because TOTAL_TRACKS_STATIC
         * bounds the folder scan and is 0 before it.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            dataIsReady = false;
            debugClass.startMeasuringTime("Generating Playlist");
            playlistPreNames = new ArrayList<String>();
            playlistNames = new ArrayList<String>();
            playlistPaths = new ArrayList<String>();
            playlistImage = new ArrayList<String>();

            arrayPlaylistData = new ArrayList<ArrayList<String>>();
            arrayPlaylistName = new ArrayList<ArrayList<String>>();
            arrayPlaylistDuration = new ArrayList<ArrayList<String>>();

            //My Playlist init
            playlistPreNames.add(context.getString(R.string.myPlaylist));
            playlistNames.add("" + context.getString(R.string.createNewPlaylist));
            playlistPaths.add(null);
            playlistImage.add("");
            arrayPlaylistData.add(null);
            arrayPlaylistName.add(null);
            arrayPlaylistDuration.add(null);

            //All Songs Playlist
            playlistPreNames.add("" + context.getString(R.string.playlist_all_tracks_my_music));
            playlistNames.add("" + context.getString(R.string.playlist_all_tracks));
            playlistPaths.add("" + context.getString(R.string.playlist_all_tracks));
            playlistImage.add("");
            arrayPlaylistData.add(null);
            arrayPlaylistName.add(null);
            arrayPlaylistDuration.add(null);
            currentlyActivePlaylist = context.getString(R.string.playlist_all_tracks);

            //User playlists init
            dummyPosForUserPlaylist = 2;
            // Order matters: user playlists are inserted at index 2 while only the two fixed
            // entries exist, folder entries are appended after them, and fillPlaylistFromFolders
            // then appends track lists in the same entry order.
            getUserPlaylist(true);
            getAllFoldersWithAudioFiles();                  //getting all folders
            fillPlaylistFromFolders();                      //fillling playlist from all folders

            // Always true, so onPostExecute always moves on to the player.
            return true;
        }
    }

    /**
     * Fetching (and sorting) saved user playlists and putting to ArrayList
     * @param initCalled if it is init call or not
     */
    public static void getUserPlaylist(final boolean initCalled) {
        // Reads every stored playlist row; each row's track list is a JSON array of titles.
        UserPlaylistDataBase db = new UserPlaylistDataBase(context);
        db.openDB();
        List<UserPlaylistObject> tracks = db.getAllTracks();
        // On a refresh, the previous user entries are dropped before re-reading; with
        // dummyPosForUserPlaylist at 5, the loop runs three times.
        if(initCalled == false) {
            //User playlists always start at index 2, so removing there shifts the next one in
            int i2 = 2;
            for (int i = 2; i < dummyPosForUserPlaylist; i++) {
                playlistImage.remove(i2);
                playlistPreNames.remove(i2);
                playlistNames.remove(i2);
                playlistPaths.remove(i2);
                arrayPlaylistData.remove(i2);
                arrayPlaylistName.remove(i2);
                arrayPlaylistDuration.remove(i2);
            }
            dummyPosForUserPlaylist = 2;
        }
        // Each row is inserted at dummyPosForUserPlaylist, which then grows by one, so rows keep
        // database order and stay ahead of the folder entries. The counter ends one past the last
        // user entry.
        for (int i = 0; i < tracks.size(); i++) {
            playlistImage.add(dummyPosForUserPlaylist, "");
            playlistPreNames.add(dummyPosForUserPlaylist,context.getString(R.string.userPlaylist));
            playlistNames.add(dummyPosForUserPlaylist,"" + tracks.get(i).getName());
            playlistPaths.add(dummyPosForUserPlaylist, null);
            // TypeToken keeps the ArrayList<String> type, so Gson builds a list of strings.
            Type listType = new TypeToken<ArrayList<String>>(){}.getType();
            Gson gson = new Gson();
            ArrayList<String> storedTitles = gson.fromJson(tracks.get(i).getListOfTracks(), listType);

            //Array init
            ArrayList<String> preTracks_data = new ArrayList<String>();
            ArrayList<String> preTracks_title = new ArrayList<String>();
            ArrayList<String> preTracks_duration = new ArrayList<String>();
            for (int j = 0; j < storedTitles.size(); j++) {
                    // A title whose lookup gives a negative index is skipped in all three lists,
                    // so they keep the same length.
                    int real_pos = interfaceClass.getRealPosOfTrack(storedTitles.get(j));
                    if (real_pos < 0) continue;
                    preTracks_data.add(interfaceClass.getDataOfTrack(real_pos));
                    preTracks_title.add(storedTitles.get(j));
                    preTracks_duration.add(interfaceClass.getDurationOfTrack(real_pos));
            }
            // Every playlist gets its track lists, empty ones too, so all lists keep one index.
            arrayPlaylistData.add(dummyPosForUserPlaylist,preTracks_data);
            arrayPlaylistName.add(dummyPosForUserPlaylist,preTracks_title);
            arrayPlaylistDuration.add(dummyPosForUserPlaylist,preTracks_duration);
            dummyPosForUserPlaylist++;
        }
        db.closeDB();
    }

    /**
     * Getting all folders that have audio files
     */
    public static void getAllFoldersWithAudioFiles() {
        // One pass per library track: its folder is the path before the last '/', and it becomes a
        // new entry only if no existing entry has that path. The search is linear, so the cost
        // grows with tracks times entries.
        for(int i = 0; i < tracksListGenerator.TOTAL_TRACKS_STATIC; i++) {
            String path = interfaceClass.getDataOfTrack(i).substring(0, interfaceClass.getDataOfTrack(i).lastIndexOf('/'));
            boolean dirFound = false;
            try {
                for(int j = 0; j < playlistPaths.size(); j++) {
                    if(path.equals(playlistPaths.get(j)) == true) {
                        dirFound = true;
                        break;
                    }
                }
                if(dirFound == false){
                    playlistPaths.add(path);
                    // The title is the last path segment: track "/sdcard/Music2/Rock/a.mp3" gives
                    // path "/sdcard/Music2/Rock" and title "Rock".
                    String title = path.substring(path.lastIndexOf('/'), path.length()).replaceFirst("/", "");
                    playlistNames.add(title);
                    // The pre-name is the parent folder with digits removed: "sdcard/Music2"
                    // becomes "Music2", then "Music".
                    String playlist_pre_name = path.substring(1, path.lastIndexOf("/"));
                    playlist_pre_name = playlist_pre_name.substring(playlist_pre_name.lastIndexOf("/")+1, playlist_pre_name.length());
                    playlist_pre_name = playlist_pre_name.replaceAll("\\d","");
                    playlistPreNames.add(playlist_pre_name);
                    try {
                        // The first image found becomes path + "/" + its name; no image, or a
                        // folder that can't be listed, gives an empty string.
                        String retValue = getFolderImage(path);
                        if(retValue != null) {
                            playlistImage.add(path + "/" + retValue);
                        }else{
                            playlistImage.add("");
                        }
                    } catch (NullPointerException e1) {
                        e1.printStackTrace();
                        playlistImage.add("");
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                playlistImage.add("");
            }
        }
    }

    /**
     * Sort tracks to they folders and put them to appropriate folder entry
     */
    public static void fillPlaylistFromFolders() {
        // A folder collects every track whose full path contains the folder path followed by "/",
        // ignoring case. Tracks in its subfolders are therefore included: "/m/rock" also takes
        // "/m/rock/live/x.mp3", but not "/m/rockabilly/x.mp3".
        for(int i = 0; i < playlistNames.size(); i++) {
            // Entries with a null path, entry 0 and the user playlists, get no track list here.
            String fill_for = playlistPaths.get(i);
            if(fill_for != null) {
                //Array init
                boolean foundSomething = false;
                ArrayList<String> preTracks_data = new ArrayList<String>();
                ArrayList<String> preTracks_title = new ArrayList<String>();
                ArrayList<String> preTracks_duration = new ArrayList<String>();
                for (int j = 0; j < tracksListGenerator.TOTAL_TRACKS_STATIC; j++) {
                    if(interfaceClass.getDataOfTrack(j).toLowerCase(Locale.US).contains(fill_for.toLowerCase(Locale.US) + "/") == true) {
                        preTracks_data.add(interfaceClass.getDataOfTrack(j));
                        preTracks_title.add(interfaceClass.getTitleOfTrack(j));
                        preTracks_duration.add(interfaceClass.getDurationOfTrack(j));
                        foundSomething = true;
                    }
                }
                // Each folder path was cut from a track's own path, so a folder normally matches
                // at least that track and gets its lists.
                if (foundSomething == true) {
                    arrayPlaylistData.add(preTracks_data);
                    arrayPlaylistName.add(preTracks_title);
                    arrayPlaylistDuration.add(preTracks_duration);
                }
            }
        }
    }

    /**
     * Returning name of folder image, and checking is it really image file
     * @param path path to folder
     * @return name of image file or NULL
     * @throws NullPointerException if folder content can't be listed
     */
    public static String getFolderImage(final String path) throws NullPointerException {
        // listFiles returns null when the path isn't a readable directory, and the loop then
        // throws the declared NullPointerException, which the caller catches. The first match in
        // listing order wins, and File doesn't define that order.
        File sdDir = new File("" + path);
        File[] sdDirFiles = sdDir.listFiles();
        for (File singleFile : sdDirFiles) {
            if(checkIfFileIsImage(singleFile) == true) {
                return singleFile.getName();
            }
        }
        return null;
    }

    /**
     * Is it image that we can get and show in playlist
     * @param f file to check
     * @return true / false
     */
    public static boolean checkIfFileIsImage(File f){
        // Lowercases with the default locale, unlike the Locale.US matching of track paths.
        boolean ret = false;
        // loop through array and check extension
        for(String item : okFileImageExtensions){
            if(f.getName().toLowerCase().endsWith(item)){
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Update playlist ListView on next "ui_loop"
     *      setting back to top and sorted
     * @param update_user_playlist check for new user playlist / remake them
     */
    public static void refreshListView(final boolean update_user_playlist) {
        // Does nothing until the playlist view exists. User playlists are rebuilt at once, while
        // the redraw is posted 50 ms later on the view's thread. The adapter must be a BaseAdapter
        // for the cast, and the selection goes back to the top.
        if(UserInterface_mplayer.playlistListView != null) {
            if (update_user_playlist == true) {
                //initing playlist user data
                getUserPlaylist(false);
            }
            UserInterface_mplayer.playlistListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((BaseAdapter) UserInterface_mplayer.playlistListView.getAdapter()).notifyDataSetChanged();
                    UserInterface_mplayer.playlistListView.invalidateViews();
                    UserInterface_mplayer.playlistListView.refreshDrawableState();
                    UserInterface_mplayer.playlistListView.setSelection(0);
                }
            },50);
        }
    }

    /**
     * Remove playlist with playlistName as name from DB
     * @param playlistName name of playlist to delete
     * @param pos pos of playlist to delete
     */
    public static void removePlaylist(final String playlistName, final int pos) {

            // Finds the first stored row whose name equals playlistName. Database index i maps to
            // menu index i + 2, because user entries follow the two fixed ones in database order.
            // That row is deleted from the database, and its entry from all seven lists.
            UserPlaylistDataBase db = new UserPlaylistDataBase(context);
            db.openDB();
            List<UserPlaylistObject> tracks = db.getAllTracks();
            int position_to_delete = 0;
            for (int i = 0; i < tracks.size(); i++) {
                if (tracks.get(i).getName().equals(playlistName + "")) {
                    position_to_delete = i;
                    break;
                }
            }

            db.deleteTrack(tracks.remove(position_to_delete));
            playlistImage.remove(position_to_delete + 2);
            playlistPreNames.remove(position_to_delete + 2);
            playlistNames.remove(position_to_delete + 2);
            playlistPaths.remove(position_to_delete + 2);
            arrayPlaylistData.remove(position_to_delete + 2);
            arrayPlaylistName.remove(position_to_delete + 2);
            arrayPlaylistDuration.remove(position_to_delete + 2);

        // Keeps the counter one past the last user entry after the removal.
        dummyPosForUserPlaylist--;
        db.closeDB();
        // No rebuild is needed, since the lists were already updated above.
        refreshListView(false);
    }

    /**
     * Getting playlist size by pos of playlist in list
     * @param pos pos of playlist in list
     * @return return size of playlist
     */
    public static String getPlaylistSize(final int pos) {
        // Entry 0 shows "-", and entry 1 shows the library size. Any other entry counts its stored
        // paths, so a folder with 12 tracks gives "12".
        String retStr = "";
        switch(pos) {
            case 0: retStr = "-";break;
            case 1: retStr = tracksListGenerator.TOTAL_TRACKS_STATIC + ""; break;
            default: retStr = arrayPlaylistData.get(pos).size() + ""; break;
        }
        return retStr;
    }

    /**
     * Setting selected playlist as current in app view
     * @param playlistName name of playlist to set to view
     * @param pos position of playlist to set
     */
    public static void setPlaylist(final String playlistName, final int pos) {

        // Hides the playlist panel, shows search and the track list, then replaces the working
        // track lists.
        playListHandler.currentlyActivePlaylist = playlistName;
        animations.alphaAnimationAndOn(0, 1, 400, UserInterface_mplayer.playlistName);
        //Setting searchView visible
        UserInterface_mplayer.topBarAltText.setVisibility(View.INVISIBLE);
        UserInterface_mplayer.searchViewEditText.setVisibility(View.VISIBLE);
        UserInterface_mplayer.searchViewEditText.setEnabled(true);

        //Turn off playlist and restore ListView visibility
        UserInterface_mplayer.playList.setAlpha(0.4f);
        UserInterface_mplayer.playListKeeper = 0;
        UserInterface_mplayer.playListLayout.setVisibility(View.INVISIBLE);
        UserInterface_mplayer.playListLayout.setEnabled(false);
        animations.alphaAnimationAndOn(0, 1, 400, UserInterface_mplayer.tracksView);

        // Only the working lists are cleared; the STATIC library lists stay intact. pos 1 copies
        // the whole library by index. Any other pos copies that entry's stored lists, so pos must
        // not be 0, whose lists are null.
        tracksListGenerator.tracks_data.clear();
        tracksListGenerator.tracks_title.clear();
        tracksListGenerator.tracks_duration.clear();
        tracksListGenerator.tracks_filtered.clear();
        if(pos == 1) {
            for(int i = 0; i < tracksListGenerator.TOTAL_TRACKS_STATIC; i++) {
                tracksListGenerator.tracks_data.add(interfaceClass.getDataOfTrack(i));
                tracksListGenerator.tracks_title.add(interfaceClass.getTitleOfTrack(i));
                tracksListGenerator.tracks_duration.add(interfaceClass.getDurationOfTrack(i));
            }
        }else {
            for(int i = 0; i < arrayPlaylistData.get(pos).size(); i++) {
                tracksListGenerator.tracks_data.add(arrayPlaylistData.get(pos).get(i));
                tracksListGenerator.tracks_title.add(arrayPlaylistName.get(pos).get(i));
                tracksListGenerator.tracks_duration.add(arrayPlaylistDuration.get(pos).get(i));
            }
        }
        // For example, "Rock - tracks 12".
        UserInterface_mplayer.playlistName.setText(playlistName + " - tracks " + tracksListGenerator.tracks_data.size());
        UserInterface_mplayer.updateListViewAtZero();

    }

    /**
     * DEBUGGING - Print all tracks for all playlist
     */
    public void debugPlaylistTracks() {
        // Logs each entry's title list; the null lists of entries 0 and 1 log as null.
        Log.w(tag, "####");
        for(int i = 0; i < arrayPlaylistName.size(); i++) {
            Log.w(tag, "playlist = " + arrayPlaylistName.get(i));
            if(arrayPlaylistName.get(i) != null) {
                for (int j = 0; j < arrayPlaylistName.get(i).size(); j++) {
                    Log.w(tag, "track = " + arrayPlaylistName.get(i).get(j));
                }
            }
        }
        Log.w(tag, "####");
    }

    /**
     * DEBUGGING - Print all tracks for all playlist - ONLY NAMES !!!
     */
    public static void debugPlaylistTracksNames() {
        // Pairs name i with title list i and logs its count, then logs the number of title lists
        // so the two sizes can be compared.
        Log.w(tag, "----");

        for(int i = 0; i < playlistNames.size(); i++) {

                Log.w(tag, "11111111111111");
                Log.w(tag, "playlist NAME = " + playlistNames.get(i));
                if(arrayPlaylistName.get(i) != null) {
                    Log.w(tag, "playlist = " + arrayPlaylistName.get(i).size());
                }else{
                    Log.w(tag, "playlist = " + null);
                }
                Log.w(tag, "11111111111111");

        }
        Log.w(tag, "total playlists = " + arrayPlaylistName.size());

        Log.w(tag, "----");
    }
}
