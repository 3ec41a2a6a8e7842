/*
 * Hosts the settings screen. onCreate builds one UserInterface_settings with this activity and
 * hands each option's views to its own method: stats, history, background builder, call and
 * headphone behaviour, music optimisation, volume buttons, vibration, artist search, sleep mode
 * and reset. Volume keys go to the main player's UI in playMusic. Back is blocked with a wait
 * toast while UserInterface_settings.kBussy is set; otherwise returnFromSettings finishes the
 * activity held in UserInterface_settings.context, refreshes the main player and clears the
 * settings flags.
 */
package com.miretra.activities_mplayer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miretra.common.Animations;
import com.miretra.common.interfaceClass;
import com.miretra.controller_background_builder.UserInterface_background_builder;
import com.miretra.controller_mplayer.UserInterface_mplayer;
import com.miretra.controller_settings.UserInterface_settings;
import com.miretra.controller_settings.optimizeMusicFiles;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class settings extends Activity {
    /**
     * Set to this in onStart_functions; it is never cleared, so onKeyDown ignores keys only before
     * that point.
     */
    private Context context = null;
    private String tag = "settings TAG - ";
    private Animations animations = new Animations();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // font
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Roboto-Bold.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        onStart_functions();
        setContentView(R.layout.layout_settings);
        FrameLayout root = (FrameLayout) findViewById(R.id.rootView);
        UserInterface_background_builder.setBackgroundToRootView(root, context);
        // The activity itself is passed in, and the helper is shared by every option wired below.
        final UserInterface_settings sh = new UserInterface_settings(settings.this);

        LinearLayout backButton = (LinearLayout) findViewById(R.id.backToPlayer);
        sh.backButton(backButton);

        TextView stats = (TextView) findViewById(R.id.statsTextView);
        sh.getPlayerStats(stats);

        TextView playedTrackHistory = (TextView) findViewById(R.id.playedTracksHistory);
        sh.playedTracksHistory(playedTrackHistory);

        TextView backgroundBuilder = (TextView) findViewById(R.id.backgroundBuilderButton);
        sh.goToBackgroundBuilder(backgroundBuilder);

        TextView call = (TextView) findViewById(R.id.playMusicDuringCall);
        sh.playMusicDuringCall(call);

        TextView headphones = (TextView) findViewById(R.id.stopWhenHeadphonesUnpluged);
        sh.stopMusicOnHeadphonesUnpluged(headphones);

        TextView optimize = (TextView) findViewById(R.id.optimizeMyMusic);
        TextView optimizeLog = (TextView) findViewById(R.id.optimizeMyMusicLog);
        TextView optimizeControlPanel = (TextView) findViewById(R.id.optimizeMyMusicControlPanel);
        LinearLayout optimizeLayout = (LinearLayout) findViewById(R.id.optimizeMyMusicLayout);
        // Optimisation takes four views: the trigger, a log text, a control panel text and the
        // layout that holds them.
        sh.optimizeMyMusic(optimize,optimizeLog,optimizeControlPanel, optimizeLayout);

        TextView volumeC = (TextView) findViewById(R.id.volumeButtonsClick);
        sh.useVolumeButtonsForNextTrack(volumeC);

        TextView vibrateOnClick = (TextView) findViewById(R.id.vibrateOnClick);
        sh.vibrateOnClick(vibrateOnClick);

        TextView artistInfoOnOff = (TextView) findViewById(R.id.searchForArtistInfoOption);
        sh.searchForArtistOption(artistInfoOnOff);

        TextView sleep = (TextView) findViewById(R.id.sleepModeText);
        TextView sleepTime = (TextView) findViewById(R.id.sleepModeTime);
        // Sleep mode gets both the option text and the text that shows its time.
        sh.sleepMode(sleep, sleepTime);

        TextView resetDef = (TextView) findViewById(R.id.resetDefault);
        sh.resetSettings(resetDef);
    }

    @Override
    public void onDestroy() {
       // A new optimizeMusicAsync is built with this context only to call cancelAsyncTask, and
       // this runs before super.onDestroy.
       new optimizeMusicFiles.optimizeMusicAsync(context).cancelAsyncTask();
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
                // Volume keys adjust the main player through playMusic.muf, using 2 for down and 1
                // for up.
                playMusic.muf.manualVolumeControlls(2);
            }
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                playMusic.muf.manualVolumeControlls(1);
            }
            // --- go back ---
            if (keyCode == KeyEvent.KEYCODE_BACK) {

                interfaceClass inf = new interfaceClass(context);
                inf.vibrateDevice();

                // While kBussy is set, back shows the wait toast and keeps the screen open, so the
                // user cannot leave while the flag is up.
                if (UserInterface_settings.kBussy == true) {
                    Toast t = Toast.makeText(context, context.getString(R.string.optimizeMyMusicWait), Toast.LENGTH_LONG);
                    TextView vv = (TextView) t.getView().findViewById(android.R.id.message);
                    if(vv!=null) vv.setGravity(Gravity.CENTER);
                    t.show();
                } else {
                    returnFromSettings();
                }
            }
        }
        // Every key is consumed, including back, which leaves only through returnFromSettings.
        return true;
    }

    // ---------------  GO BACK METHOD  --------------------------
    public static void returnFromSettings() {
        ((Activity) UserInterface_settings.context).finish();
        // The activity in UserInterface_settings.context has already been told to finish by the
        // line above; the main player's views are then refreshed with unkwownEnum.
        playMusic.muf.updateConectedViews(UserInterface_mplayer.clickedView.unkwownEnum);
        // All three flags are reset so the next visit to settings starts with no optimisation,
        // dialog or busy state left over.
        UserInterface_settings.kOptimize = false;
        UserInterface_settings.kDialog = false;
        UserInterface_settings.kBussy = false;
        // Called last, after the activity and the flags have been let go.
        interfaceClass.callGc();
    }
}
