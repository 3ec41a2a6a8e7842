/*
 * Hosts the screen for building a new playlist or editing an existing one. onCreate reads the edit
 * flag, the playlist position and the playlist name from the launching intent. It hands them, with
 * the track list and two text fields, to UserInterface_playlist_builder, which also wires the
 * back, save and discard buttons. Volume keys go to the main player's UI in playMusic. Back shows
 * a toast while UserInterface_settings.kBussy is set, and otherwise calls
 * returnFromPlaylistBuilder.
 */
package com.miretra.activities_mplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.miretra.common.interfaceClass;
import com.miretra.controller_background_builder.UserInterface_background_builder;
import com.miretra.controller_mplayer.UserInterface_mplayer;
import com.miretra.controller_playlist_builder.UserInterface_playlist_builder;
import com.miretra.controller_settings.UserInterface_settings;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class playlistBuilder extends Activity {
    /**
     * Set to this in onStart_functions; onKeyDown ignores keys only while it is still null.
     */
    private Context context = null;
    private String tag = "settings TAG - ";
    private UserInterface_settings sh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // font
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Roboto-Bold.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        onStart_functions();
        setContentView(R.layout.layout_playlist_builder);
        FrameLayout root = (FrameLayout) findViewById(R.id.rootView);
        UserInterface_background_builder.setBackgroundToRootView(root, context);

        UserInterface_playlist_builder playlist_builder = new UserInterface_playlist_builder(context);
        //Intent for edit playlist track, from current playlist
        final Intent myIntent = getIntent();
        // Without extras, toEdit is false and position is 0, and nameOfPlaylist is null, so a
        // plain launch opens in non-edit mode.
        final boolean toEdit = myIntent.getBooleanExtra("editingPlaylist", false);
        final int posOfPlaylist = myIntent.getIntExtra("position", 0);
        final String nameOfPlaylist = myIntent.getStringExtra("nameOfPlaylist");

        // views
        ListView lv = (ListView) findViewById(R.id.tracksList_playlistBuilder);
        TextView charAtBuilder = (TextView) findViewById(R.id.trackListCchar_playlistBuilder);
        final EditText playlistNameEditText = (EditText) findViewById(R.id.playlistName_playlistBuilder);
        final EditText trackNameEditText = (EditText) findViewById(R.id.trackName_playlistBuilder);

        // The builder gets the edit flag, position and name together with both text fields, so it
        // can fill them when an existing playlist is being edited.
        playlist_builder.initPlaylistBuilderList(lv, charAtBuilder, toEdit, posOfPlaylist, nameOfPlaylist, playlistNameEditText, trackNameEditText);

        LinearLayout backButton = (LinearLayout) findViewById(R.id.backFromPlaylistBuilder);
        playlist_builder.backButton(backButton);

        LinearLayout saveButton = (LinearLayout) findViewById(R.id.PlaylistBuilder_save);
        // Save gets the name field itself, so the name is read at the time of the tap, not at
        // setup.
        playlist_builder.savePlaylist(saveButton, playlistNameEditText);
        //discard
        LinearLayout disButton = (LinearLayout) findViewById(R.id.PlaylistBuilder_discard);
        playlist_builder.discardPlaylist(disButton);

        playlist_builder.onDestroyShit(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    // ------------------------- On CREATE -------------------------------------
    void onStart_functions() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        context = this;
    }

    // --------------------------- ON PAUSE --------------------------------------
    @Override
    public void onPause() {
        super.onPause();
    }

    // ---------------- KEY LISTENER --------------------------
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (context != null) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                // Volume keys act on the main player's UI object held statically in playMusic.muf,
                // not on anything owned by this screen.
                playMusic.muf.manualVolumeControlls(2);
            }
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                playMusic.muf.manualVolumeControlls(1);
            }
            // --- go back ---
            if (keyCode == KeyEvent.KEYCODE_BACK) {

                interfaceClass inf = new interfaceClass(context);
                // The device vibrates on every back press, before the busy check decides whether
                // to leave.
                inf.vibrateDevice();

                // While the flag is set, back only shows the toast and the screen stays open.
                if (UserInterface_settings.kBussy == true) {
                    Toast t = Toast.makeText(context, context.getString(R.string.playlistSuccessfullyAdded), Toast.LENGTH_LONG);
                    // The toast text is centred by finding its message view through
                    // android.R.id.message; the null check covers the case where no such view is
                    // found.
                    TextView vv = (TextView) t.getView().findViewById(android.R.id.message);
                    if (vv != null) vv.setGravity(Gravity.CENTER);
                    t.show();
                } else {
                    returnFromPlaylistBuilder();
                }
            }
        }
        // Every key is consumed, so back leaves only through returnFromPlaylistBuilder.
        return true;
    }

    // ---------------  GO BACK METHOD  --------------------------
    public static void returnFromPlaylistBuilder() {
        // The method is static and finishes the activity stored in
        // UserInterface_playlist_builder.context, not this instance. That field is read for finish
        // before it is nulled below, and the main player's views are refreshed with unkwownEnum in
        // between.
        UserInterface_playlist_builder.kBussy = false;
        ((Activity) UserInterface_playlist_builder.context).finish();
        playMusic.muf.updateConectedViews(UserInterface_mplayer.clickedView.unkwownEnum);
        UserInterface_playlist_builder.context = null;
        interfaceClass.callGc();
    }
}
