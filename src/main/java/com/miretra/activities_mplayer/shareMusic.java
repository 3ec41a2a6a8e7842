/*
 * Hosts the music wall sharing screen. onCreate hands the user name and track fields to
 * UserInterface_shareMusic, which fills the wall text and wires the post and YouTube link buttons.
 * The wall view is kept in the static music_wall field from onCreate until onDestroy. Volume keys
 * go to the main player's UI in playMusic. Back is blocked with a wait toast while
 * UserInterface_shareMusic.kBussy is set; otherwise returnFromShareMusic finishes the activity
 * held in UserInterface_shareMusic.context and clears that reference.
 */
package com.miretra.activities_mplayer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miretra.common.Animations;
import com.miretra.common.interfaceClass;
import com.miretra.controller_background_builder.UserInterface_background_builder;
import com.miretra.controller_settings.UserInterface_settings;
import com.miretra.controller_share_music.UserInterface_shareMusic;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class shareMusic extends Activity {
    /**
     * Set to this in onStart_functions; onKeyDown ignores keys while it is null.
     */
    private Context context = null;
    private String tag = "background_builder TAG - ";
    private Animations animations = new Animations();
    private UserInterface_background_builder bb = null;
    /**
     * Static so code outside this activity can reach the wall view. It is set in onCreate and
     * cleared in onDestroy.
     */
    public static TextView music_wall = null;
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
        setContentView(R.layout.layout_share_music);

        LinearLayout main = (LinearLayout) findViewById(R.id.mainLayout);
        // Here the background goes on the mainLayout LinearLayout, not on a rootView frame as on
        // the other screens.
        UserInterface_background_builder.setBackgroundToRootView(main, context);
        UserInterface_shareMusic sm = new UserInterface_shareMusic(context);

        LinearLayout backButton = (LinearLayout) findViewById(R.id.backFromShareMusic);
        sm.backButton(backButton);

        EditText user_name = (EditText) findViewById(R.id.user_name_editText);
        EditText trackToShare = (EditText) findViewById(R.id.trackToShare);
        // Both fields are set up before the wall is loaded and before the buttons below are given
        // the same fields.
        sm.initMusicWall(user_name, trackToShare);

        // The static field is assigned first, so the same view it holds is the one passed to
        // getMusicWall.
        music_wall = (TextView) findViewById(R.id.music_wall);
        sm.getMusicWall(music_wall);

        LinearLayout postMusic = (LinearLayout) findViewById(R.id.postToMusicWall);
        // The track field is passed on, so each tap reads what it holds then.
        sm.postMusic(postMusic, user_name, "", trackToShare);

        LinearLayout getYouTubeLink = (LinearLayout) findViewById(R.id.getYoutubeLink);
        // Gets the same track field as postMusic.
        sm.getYouTubeLink(getYouTubeLink, trackToShare);
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy so the static field no longer points at a view of this
        // destroyed activity.
        music_wall = null;
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    // ------------------------- On CREATE -------------------------------------
    void onStart_functions() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // permitAll turns off StrictMode's checks for this thread, so disk or network work on the
        // main thread is not flagged.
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
                // Volume keys act on the main player's UI held in playMusic.muf, using 2 for down
                // and 1 for up.
                playMusic.muf.manualVolumeControlls(2);
            }
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                playMusic.muf.manualVolumeControlls(1);
            }
            // --- go back ---
            if (keyCode == KeyEvent.KEYCODE_BACK) {

                interfaceClass inf = new interfaceClass(context);
                inf.vibrateDevice();

                // The busy flag comes from UserInterface_shareMusic, while the toast text reuses
                // the optimizeMyMusicWait string.
                if (UserInterface_shareMusic.kBussy == true) {
                    Toast t = Toast.makeText(context, context.getString(R.string.optimizeMyMusicWait), Toast.LENGTH_LONG);
                    // The message view is looked up by id, and the null check covers the case
                    // where none is found.
                    TextView vv = (TextView) t.getView().findViewById(android.R.id.message);
                    if (vv != null) vv.setGravity(Gravity.CENTER);
                    t.show();
                } else {
                    returnFromShareMusic();
                }
            }
        }
        // All keys are consumed, so the system's own back handling never runs on this screen.
        return true;
    }

    // ---------------  GO BACK METHOD  --------------------------
    public static void returnFromShareMusic() {
        ((Activity) UserInterface_shareMusic.context).finish();
        // The activity is finished first through this field, and only then is the field cleared,
        // so the finish call can still reach it.
        UserInterface_shareMusic.context = null;
        interfaceClass.callGc();
    }
}
