/*
 * Runs the playlist builder screen. It fills a track ListView and gathers the user's picks into a
 * shared in-memory title list. It then saves that list as a new playlist in the user playlist
 * database, or as an update to an existing one. Most state is kept in static fields (context, the
 * ListView, the adapter, playlistTracks, kBussy), so the static helpers and the adapter can reach
 * it without an instance. initPlaylistBuilderList must run before the add, remove or save paths,
 * because it creates playlistTracks and the adapter. backButton, savePlaylist and discardPlaylist
 * only attach click listeners, and their work happens when the view is tapped.
 */
package com.miretra.controller_playlist_builder;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miretra.activities_mplayer.playlistBuilder;
import com.miretra.common.Animations;
import com.miretra.common.interfaceClass;
import com.miretra.controller_mplayer.UserInterface_mplayer;
import com.miretra.database.UserPlaylistDataBase;
import com.miretra.database.UserPlaylistObject;
import com.miretra.initial_data_creators.playListHandler;
import com.miretra.initial_data_creators.tracksListGenerator;
import com.miretra.mplayer.R;
import com.miretra.view_adapters.playlistBuilderViewAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UserInterface_playlist_builder {

    //================================================================================
    // Declarations
    //================================================================================

    public static Context context;
    /**
     * Static reference to the builder's list view. It is null until initPlaylistBuilderList runs,
     * and updateListView and onDestroyShit skip their list work while it is null.
     */
    private static ListView playlistBuilderTrackList = null;
    /**
     * Titles chosen for the playlist, kept in the order they were added. Additions made through
     * addTrackToPlaylist never create duplicates.
     */
    public static ArrayList<String> playlistTracks = null;
    public static playlistBuilderViewAdapter adapter = null;
    /**
     * While true, the back button shows a busy toast instead of leaving. onDestroyShit sets it
     * back to false.
     */
    public static boolean kBussy = false;
    private final Animations animations=new Animations();
    private boolean isPlaylistSaved=false;
    private String playlistNameToEdit="";
    /**
     * Edit mode flag. When set, an already existing name is accepted on save, and the save updates
     * playlistNameToEdit instead of creating a new playlist.
     */
    private boolean toEdit=false;
    /**
     * In edit mode it is set to pos minus 2, the same index used to read the stored playlist.
     */
    private int postionOfPlaylist=2;

    //================================================================================
    // Constructor
    //================================================================================

    public UserInterface_playlist_builder(Context c) {
        // Writes the static field, so constructing another instance replaces the context that
        // every static member uses.
        context = c;
    }

    //================================================================================
    // Methods
    //================================================================================


    /**
     * Sets up the track list of the playlist builder.
     *
     * When toEdit is set, the tracks of the saved playlist at pos are loaded into the builder.
     *
     * @param lv ListView : Pass ListView reference.
     * @param tv TextView: Pass TextView Reference.
     * @param toEdit Boolean: Pass a boolean value.
     * @param pos int: Pass a int value.
     * @param playlistNameToEdit String: Pass the name of the playlist to edit.
     * @param playlistNameEditText EditText: Pass Editext Reference.
     * @param tracksNameEditText EditText: Pass Editext Reference.
     *
     */
    public void initPlaylistBuilderList(final ListView lv, final TextView tv,boolean toEdit,int pos,String playlistNameToEdit,EditText playlistNameEditText, final EditText tracksNameEditText) {


        // Assigns the static field despite the this prefix, so the static updateListView works on
        // this list.
        this.playlistBuilderTrackList = lv;
        this.toEdit=toEdit;

        // Each call replaces the static adapter that the filter and refresh code use.
        adapter = new playlistBuilderViewAdapter(context);

        // clicked holds the real positions of checked tracks. Clearing it makes the builder start
        // with nothing checked.
        if (playlistBuilderViewAdapter.clicked != null) {
            playlistBuilderViewAdapter.clicked.clear();
        }

        // A new list each call, so any earlier selection is dropped.
        playlistTracks = new ArrayList<>();

        if(toEdit)
        {
            // In edit mode the name is shown and locked, so the name used for saving stays the
            // edited playlist's.
            playlistNameEditText.setText(""+playlistNameToEdit);
            playlistNameEditText.setEnabled(false);
            playlistNameEditText.setClickable(false);
            this.playlistNameToEdit=playlistNameToEdit;
            this.postionOfPlaylist=pos-2;


            // Called without a null check, so edit mode relies on clicked already existing.
            playlistBuilderViewAdapter.clicked.clear();

            UserPlaylistDataBase playlistDb = new UserPlaylistDataBase(context);
            playlistDb.openDB();

            List<UserPlaylistObject> playlistObjects = playlistDb.getAllTracks();

            Type type = new TypeToken<ArrayList<String>>(){}.getType();
            Gson gson = new Gson();


            // The stored track list is a JSON array of strings, decoded through a TypeToken for
            // ArrayList<String>. pos minus 2 indexes the database list, so pos 4 reads the entry
            // at index 2.
            ArrayList<String> storedTitles = gson.fromJson(playlistObjects.get(pos-2).getListOfTracks(), type);

                for(int j=0;j<storedTitles.size();j++)
                {
                    int realPos=interfaceClass.getRealPosOfTrack(storedTitles.get(j));
                    // A stored title that no longer maps to a track gives a negative position and
                    // is skipped. Such titles silently drop out of the edited playlist.
                    if(realPos<0) continue;
                    playlistBuilderViewAdapter.clicked.add(realPos);
                    // Adds the title looked up from realPos rather than the stored string. It also
                    // marks the row as clicked, so the list shows it as checked.
                    addTrackToPlaylist(interfaceClass.getTitleOfTrack(realPos));
                }

            // The database is closed only after every stored title has been resolved.
            playlistDb.closeDB();

        }



        lv.setAdapter(adapter);
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
                // Shows the upper-cased first letter of the top visible title as a scroll index.
                // For example, a title "beat" shows B.
                int current_track = lv.getFirstVisiblePosition();
                char first_char = 0;
                // If there are no tracks, or the position is past TOTAL_TRACKS_STATIC, first_char
                // stays 0 and that char is shown instead of a letter.
                if (tracksListGenerator.TOTAL_TRACKS_STATIC > 0 && current_track < tracksListGenerator.TOTAL_TRACKS_STATIC) {
                    first_char = interfaceClass.getTitleOfTrack(current_track).charAt(
                            0);
                }

                String f = "" + first_char;
                // Locale.ENGLISH keeps the upper-casing independent of the device locale.
                tv.setText("" + f.toUpperCase(Locale.ENGLISH));
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });


        final ViewTreeObserver vto =tracksNameEditText.getViewTreeObserver();

        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A one-shot listener: on the first layout pass it removes itself and clears
                // focus, so the search field does not start focused.
                tracksNameEditText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                tracksNameEditText.clearFocus();
            }
        });

        tracksNameEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Every keystroke re-runs the adapter's filter with the full current text.
                adapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }


    /**
     * Adds a title only if no equal string is already present. For example, adding "A" to [A, B]
     * leaves [A, B]. Requires playlistTracks to have been created by initPlaylistBuilderList.
     */
    public static void addTrackToPlaylist(String track) {
        boolean already_in_playlist=false;
        for(int i=0;i<playlistTracks.size();i++)
        {
            if(playlistTracks.get(i).equals(track))
            {
                already_in_playlist=true;
                break;
            }
        }

        if(!already_in_playlist)
        {
            playlistTracks.add(track);
        }

    }

    /**
     * The loop only checks that the title is present; remove(Object) then drops its first
     * occurrence. A title that is not in the list leaves it unchanged.
     */
    public static void removeTrackFromPlaylist(String track) {
        for(int i=0;i<playlistTracks.size();i++)
        {
            if(playlistTracks.get(i).equals(track))
            {
                playlistTracks.remove(track);
                break;
            }
        }

    }


    public void backButton(final LinearLayout button) {

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connected player views are reset with unkwownEnum on every tap, before the busy
                // check.
                UserInterface_mplayer.updateConectedViews(UserInterface_mplayer.clickedView.unkwownEnum);

                if(kBussy)
                {
                    Toast toast = Toast.makeText(context,context.getString(R.string.playlistBuilder_bussy), Toast.LENGTH_LONG);
                    TextView vv = (TextView) toast.getView().findViewById(android.R.id.message);

                    if( vv != null)
                    {
                        vv.setGravity(Gravity.CENTER);
                    }

                    toast.show();
                }
                else
                {
                    // Animates the button and then returns to the previous screen only when no
                    // work is in progress.
                    animations.alphaAnimationAndOn(0,1,400, button);
                    playlistBuilder.returnFromPlaylistBuilder();
                }
            }
        });

    }

    public void savePlaylist(final LinearLayout saveButton, final EditText playlistName) {

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                animations.alphaAnimationAndOn(0,1,400, saveButton);

                interfaceClass inf=new interfaceClass(context);
                // Vibrates on every tap, even when the save is then refused.
                inf.vibrateDevice();

                // An empty playlist is refused before the database is opened.
                if(playlistTracks.isEmpty())
                {

                    Toast toast = Toast.makeText(context,context.getString(R.string.playlistIsEmpty), Toast.LENGTH_LONG);
                    // Centers the toast text when the default message view can be found; otherwise
                    // the toast is shown unchanged.
                    TextView vv = (TextView) toast.getView().findViewById(android.R.id.message);

                    if( vv != null)
                    {
                        vv.setGravity(Gravity.CENTER);
                    }

                    toast.show();

                }
                else
                {

                    UserPlaylistDataBase playlistDb = new UserPlaylistDataBase(context);
                    playlistDb.openDB();

                    boolean canSave=true;
                    int counter=1;
                    String user_name=playlistName.getText().toString();

                    // Only an exact empty string or a single space counts as no name. Two spaces,
                    // for example, are saved as given.
                    if(user_name.equals("") || user_name.equals(" "))
                    {

                        // no name given: use the first free dummy name
                        boolean keeper=true;

                        // Counts up from 1 until a free dummy name is found. If "<dummy> 1" and
                        // "<dummy> 2" exist, it picks "<dummy> 3".
                        while(keeper)
                        {
                            user_name=context.getString(R.string.playlistDummyName)+" "+counter;
                            if(playlistDb.checkIfPlaylistExists(user_name))
                            {
                                keeper=true;
                                counter++;
                            }
                            else
                            {
                                keeper=false;
                            }
                        }

                        canSave=true;
                    }
                    else
                    {
                        // A taken name is allowed only in edit mode, where the locked field holds
                        // the playlist's own name.
                        if(playlistDb.checkIfPlaylistExists(user_name))
                        {
                            if(toEdit)
                            {
                                canSave=true;
                            }
                            else
                            {
                                canSave=false;
                            }

                        }
                        else
                        {
                            canSave=true;
                        }

                    }




                    if(canSave)
                    {
                        if(toEdit)
                        {
                            //is editing!
                            playlistDb.updatingPlaylist(playlistNameToEdit,playlistTracks);
                            playlistDb.closeDB();
                            // The list is refreshed and the database closed before finishing, and
                            // context must be an Activity for the cast to work.
                            playListHandler.refreshListView(true);
                            ((Activity) context).finish();
                        }
                        else
                        {
                            playlistDb.createTrack(user_name,playlistTracks);
                            playlistDb.closeDB();
                            playListHandler.refreshListView(true);
                            ((Activity) context).finish();
                        }

                    }
                    else
                    {
                        // The database is closed on every branch; here it is closed before the
                        // duplicate-name toast.
                        playlistDb.closeDB();

                        Toast toast = Toast.makeText(context,context.getString(R.string.playlistNameNotUnique), Toast.LENGTH_LONG);
                        TextView vv = (TextView) toast.getView().findViewById(android.R.id.message);

                        if( vv != null)
                        {
                            vv.setGravity(Gravity.CENTER);
                        }

                        toast.show();
                    }



                }

            }
        });

    }

    /**
     * Runs after a 50 ms delay on the list view's queue. It redraws the rows and then scrolls to
     * name's position in the filtered list.
     */
    public static void updateListView(final String name) {
        if (playlistBuilderTrackList != null) {
            playlistBuilderTrackList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Refreshes the rows first, so the selection lands on the updated list.
                    adapter.notifyDataSetChanged();
                    playlistBuilderTrackList.invalidateViews();
                    playlistBuilderTrackList.refreshDrawableState();

                    int track_global_pos = interfaceClass.getFilterPosOfTrack(name);

                    playlistBuilderTrackList.setSelection(track_global_pos);

                }
            }, 50);
        }
    }

    public  void discardPlaylist(final LinearLayout disButton) {

        disButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                interfaceClass inf=new interfaceClass(context);
                inf.vibrateDevice();

                // Passes true, so discarding clears both the chosen titles and the checked
                // positions.
                onDestroyShit(true);


            }
        });

    }

    /**
     * With opt true it clears the chosen titles and checked positions. With false it only
     * refreshes the list, scrolls to the top and resets the busy flag.
     */
    public void onDestroyShit(boolean opt) {
        isPlaylistSaved=false;

        if (playlistTracks != null && opt) {
            playlistTracks.clear();
        }

        if (playlistBuilderViewAdapter.clicked != null && opt) {
            playlistBuilderViewAdapter.clicked.clear();
        }

        if (playlistBuilderTrackList != null) {
            ((BaseAdapter) playlistBuilderTrackList.getAdapter()).notifyDataSetChanged();
            playlistBuilderTrackList.invalidateViews();
        }

        if (playlistBuilderTrackList != null) {
            playlistBuilderTrackList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Scrolls back to the first row after a 50 ms delay.
                    playlistBuilderTrackList.setSelection(0);
                }
            }, 50);
        }

        kBussy = false;
    }

    /**
     * Writes every chosen title to the log at warning level, between two marker lines.
     */
    public static void showCurrentPlaylisy_debug() {
        String tag="playlist_builder - Tag";
        Log.w(tag, "####################");
        for(int i=0;i<playlistTracks.size();i++)
        {
            Log.w(tag, ""+playlistTracks.get(i));
        }
        Log.w(tag, "####################");
    }    
    
    

}
