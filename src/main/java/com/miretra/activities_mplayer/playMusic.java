/*
 * Runs the main player screen. onCreate picks a layout by screen size and, when interfaceClass
 * reports a context and the track base is built, looks up the player views. It hands them to a
 * static UserInterface_mplayer, registers headset, call-state and volume-change receivers, and
 * starts the visualizer. Otherwise it shows an error, cleans up through destroy_AllShit and
 * reopens splashScreen. Other classes read its static fields (context, muf, dsv and flags), so
 * their lifetimes follow this Activity: set in onCreate and cleared in destroy_AllShit or
 * onDestroy. Back presses count down doubleExitThing, and onResume resets it.
 */
package com.miretra.activities_mplayer;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.miretra.common.interfaceClass;
import com.miretra.common.monetizationClass;
import com.miretra.controller_background_builder.UserInterface_background_builder;
import com.miretra.controller_mplayer.UserInterface_mplayer;
import com.miretra.controller_mplayer.wex_mediaPlayer;
import com.miretra.controller_settings.UserInterface_settings;
import com.miretra.database.simpleKeepers;
import com.miretra.initial_data_creators.tracksListGenerator;
import com.miretra.receivers_services.CallStateInterface;
import com.miretra.receivers_services.CallStateReceiver;
import com.miretra.receivers_services.HeadsetPlugReceiver;
import com.miretra.receivers_services.killedApplication;
import com.miretra.receivers_services.musicControlService;
import com.miretra.receivers_services.volumeButtonsReceiver;
import com.miretra.view_searchview.mySearchViewEditText;
import com.miretra.view_visualizer.dynamic.dynamicSoundVisualizier;
import com.miretra.wexpromo.wexPromo_fromNotification_ONLINE;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * This class should be loading music player.
 * */
public class playMusic extends Activity {

    /**
     * Back-press countdown: 2 goes to 1, 1 goes to 0 with a toast, and at 0 back opens the home
     * screen. onResume puts it back to 2.
     */
    public static int doubleExitThing = 2;

    /**
     * This is set to this Activity in onStart_functions and nulled in destroy_AllShit or onDestroy.
     * Static helpers such as changeWallpaperDynamicly cast it back to Activity.
     */
    public static Context context = null;

    // For volume buttons receiver
    public static volumeButtonsReceiver volumeButtonsRec;
    public CallStateReceiver ccReceiver;
    public HeadsetPlugReceiver headsetPlugReceiver;
    public CallStateInterface csf;
    public static dynamicSoundVisualizier dsv;
    public static boolean canChangeSongOnVolumeButtons = true;
    public static boolean stopedFromPlaying = false;
    /**
     * Becomes true only after the player interface is built in onCreate, and is reset to false in
     * destroy_AllShit and onDestroy.
     */
    public static boolean playMusicIsActive = false;
    /**
     * onResume increments this and shows an ad when it reaches 2, then resets it to -1. Starting
     * from -1, resumes one, two and three give 0, 1 and 2, so the ad shows on the third resume,
     * then the sixth, and so on.
     */
    private int adCounter = -1;
    public static UserInterface_mplayer muf;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Log.w("Debug CLASS - ", "onCreate!");

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Roboto-Bold.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        // Must run first: it assigns the static context that the toasts, UserInterface_mplayer and
        // the receiver registrations below all use.
        onStart_functions();

        // Screens of 4.5 inches or less get the small layout; for example, 4.5 picks small and 4.7
        // picks the regular one. Both layouts need every id looked up below, since findViewById
        // returns null for a missing id.
        if(interfaceClass.getDisplayInches() <= 4.5){
            setContentView(R.layout.layout_mplayer_small);
        }

        else{
            setContentView(R.layout.layout_mplayer);
        }

        if(interfaceClass.checkIfContextIsNull() == false && tracksListGenerator.INITed_track_base){

            // With zero tracks the toast is shown, but setup still continues.
            if(tracksListGenerator.TOTAL_TRACKS_STATIC == 0){

                Toast toast = Toast.makeText(context, context.getString(R.string.no_audio_files_found), Toast.LENGTH_LONG);
                TextView vv = (TextView) toast.getView().findViewById(android.R.id.message);
                if (vv != null) {
                    vv.setGravity(Gravity.CENTER);
                }
                toast.show();
            }

            startService(new Intent(this, killedApplication.class));

            // A RuntimeException at any step is printed and the remaining steps are skipped;
            // fields assigned before it keep their values.
            try {

                interfaceClass.autostart_protectred_Warning();

                NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                // Clears any posted notification with id 0.
                mNotificationManager.cancel(0);

                UserInterface_background_builder.setBackgroundToRootView(((FrameLayout)findViewById(R.id.rootView)), context);

                LinearLayout bg_background = (LinearLayout) findViewById(R.id.background);

                TextView playlistName = (TextView) findViewById(R.id.playlistName);
                TextView albumName = (TextView) findViewById(R.id.albumName);
                TextView infos = (TextView) findViewById(R.id.artistInfo);
                TextView topTracks = (TextView) findViewById(R.id.topTracks);
                TextView now_playing = (TextView) findViewById(R.id.playing_now);
                // trackStats and keyboardLayout are passed to the constructor as null.
                TextView trackStats = null;
                TextView trackLenght = (TextView) findViewById(R.id.track_lenght);
                TextView listViewCchar = (TextView) findViewById(R.id.trackListCchar);

                TextView topTracksTitle = (TextView) findViewById(R.id.topTracksTitle);
                TextView infosTitle = (TextView) findViewById(R.id.aboutTheArtistTitle);

                LinearLayout control_bar_1 = (LinearLayout) findViewById(R.id.control_bar_1);
                LinearLayout control_bar_2 = (LinearLayout) findViewById(R.id.control_bar_2);

                Button play_pause = (Button) findViewById(R.id.play_pause);

                ListView tracksView = (ListView) findViewById(R.id.tracksLayout);

                Button previous = (Button) findViewById(R.id.previous);
                Button next = (Button) findViewById(R.id.next);

                Button playMode = (Button) findViewById(R.id.playMode);
                Button lockOnOff = (Button) findViewById(R.id.lockOnOff);
                Button keepUp = (Button) findViewById(R.id.keepUp);

                Button imagesListButton = (Button) findViewById(R.id.artistClick);

                SeekBar trackProgressBar = (SeekBar) findViewById(R.id.trackSeekBar);

                mySearchViewEditText searchViewEditText = (mySearchViewEditText) findViewById(R.id.searchViewEditText);

                LinearLayout dynamicWaveForm = (LinearLayout) findViewById(R.id.dynamicWaveFormView);
                FrameLayout waveFormMainView = (FrameLayout) findViewById(R.id.waveFormMainView);

                LinearLayout playList = (LinearLayout) findViewById(R.id.playlistClick);
                LinearLayout equalizerClick = (LinearLayout) findViewById(R.id.equalizerClick);
                LinearLayout settings = (LinearLayout) findViewById(R.id.settings);

                LinearLayout playListLayout = (LinearLayout) findViewById(R.id.playListLayout);
                LinearLayout mainArtistLayout = (LinearLayout) findViewById(R.id.artistInfoLayout);
                LinearLayout equilizerLayout = (LinearLayout) findViewById(R.id.equilizerLayout);

                SeekBar volumeBar = (SeekBar) findViewById(R.id.volumeBar);

                TextView tvAlt = (TextView) findViewById(R.id.altText);
                ListView playlistListView = (ListView) findViewById(R.id.playListListView);

                FrameLayout topListViewLayout = (FrameLayout) findViewById(R.id.tracks_equalizer_playlist_artist);

                LinearLayout keyboardLayout = null;
                LinearLayout control_panel = (LinearLayout) findViewById(R.id.control_panel);

                Button shareMusic = (Button) findViewById(R.id.shareMusic);

                ImageView trackImage = (ImageView) findViewById(R.id.trackImage);
                TextView artistName = (TextView) findViewById(R.id.artistName);

                // Many arguments share a type, so the compiler would not catch two of them
                // swapped. The order must match the constructor's parameter list exactly.
                muf = new UserInterface_mplayer(context, previous, next, play_pause, playMode, lockOnOff, keepUp, imagesListButton, now_playing,
                        trackStats, infos, topTracks, trackLenght, trackProgressBar, searchViewEditText, tracksView, control_bar_1, control_bar_2,
                        bg_background, listViewCchar, waveFormMainView, dynamicWaveForm, equalizerClick, playList, playListLayout, settings,
                        mainArtistLayout, equilizerLayout, volumeBar,
                        playlistName, tvAlt, playlistListView,
                        topTracksTitle, infosTitle, topListViewLayout, keyboardLayout,
                        control_panel, shareMusic,
                        albumName,
                        trackImage,
                        artistName);

                // Builds the interface from the views just passed in; muf must be constructed
                // before this call.
                muf.initInterface();

                playMusicIsActive = true;

                // adding headset plug state receiver
                headsetPlugReceiver = new HeadsetPlugReceiver();
                IntentFilter intentFilterHeadSet = new IntentFilter();
                intentFilterHeadSet.addAction(Intent.ACTION_HEADSET_PLUG);
                // Every receiver here is registered on context, which is this Activity, and
                // destroy_AllShit or onDestroy unregisters it through the same context.
                context.registerReceiver(headsetPlugReceiver, intentFilterHeadSet);

                // csf must exist before its three receivers are registered below.
                csf = new CallStateInterface(context);

                ccReceiver = new CallStateReceiver();
                IntentFilter intentFilterCall = new IntentFilter();
                context.registerReceiver(ccReceiver, intentFilterCall);

                IntentFilter iOutgoing = new IntentFilter();
                // Only broadcasts whose action is exactly "OUTGOING", "INCOMING" or "ENDED" reach
                // the matching receiver of csf.
                iOutgoing.addAction("OUTGOING");
                context.registerReceiver(csf.outgoingReceiver, iOutgoing);

                IntentFilter iIncoming = new IntentFilter();
                iIncoming.addAction("INCOMING");
                context.registerReceiver(csf.incomingReceiver, iIncoming);

                IntentFilter iEnded = new IntentFilter();
                iEnded.addAction("ENDED");
                context.registerReceiver(csf.endedReceiver, iEnded);

                // volume change getter
                volumeButtonsRec = new volumeButtonsReceiver();
                IntentFilter mediaButtonsReceiver = new IntentFilter();
                // Matches the platform's volume-change broadcast action, delivered to
                // volumeButtonsRec.
                mediaButtonsReceiver.addAction("android.media.VOLUME_CHANGED_ACTION");
                context.registerReceiver(volumeButtonsRec, mediaButtonsReceiver);

                // The visualizer draws into dynamicWaveForm; onPause releases it only when the
                // Activity is finishing.
                dsv = new dynamicSoundVisualizier(context);
                dsv.initVisualizer(dynamicWaveForm);

                String atm_package = "" + context.getApplicationContext().getPackageName();
                wexPromo_fromNotification_ONLINE wexpr = new wexPromo_fromNotification_ONLINE(context, "" + atm_package);
                wexpr.execute_WEX();

                // Marks the app as running; destroy_AllShit sets this back to false.
                simpleKeepers.setAppStatus(context, true);
            }
            catch (RuntimeException e) {
                e.printStackTrace();
            }
        }

        else{
            // Failure path: the toast is built before destroy_AllShit, because that call nulls
            // context, which the toast needs.
            interfaceClass.updateDBaseForAutostartProtected(0);
            Toast toast = Toast.makeText(context, context.getString(R.string.outOfMemory), Toast.LENGTH_LONG);

            TextView vv = (TextView) toast.getView()
                    .findViewById(android.R.id.message);
            if( vv != null) vv.setGravity(Gravity.CENTER);
            toast.show();

            destroy_AllShit();

            interfaceClass.callGc();

            // Uses this rather than context to start splashScreen, since context is null by now.
            finish();
            Intent i = new Intent(this, splashScreen.class);
            startActivity(i);
        }
    }


    /**
     * This only works while context still holds the playMusic Activity; destroy_AllShit and
     * onDestroy set it to null.
     */
    public static void changeWallpaperDynamicly(){
        UserInterface_background_builder.setBackgroundToRootView(((FrameLayout)((Activity) context).findViewById(R.id.rootView)), context);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply the configured fonts to inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /*
     * This function cleans all shit after application destroyed.
     */
    private void destroy_AllShit(){

        // In this class, this is called only from onCreate's failure branch and not from
        // onDestroy, which lets go only of the receivers and the context. Each unregister assumes
        // the receiver was registered on this same context.
        stopService(new Intent(this, musicControlService.class));

        if(ccReceiver != null){
            context.unregisterReceiver(ccReceiver);
        }

        if(headsetPlugReceiver != null){
            context.unregisterReceiver(headsetPlugReceiver);
        }

        if(volumeButtonsRec != null) {
            context.unregisterReceiver(volumeButtonsRec);
        }

        if(csf != null) {
            context.unregisterReceiver(csf.outgoingReceiver);
            context.unregisterReceiver(csf.incomingReceiver);
            context.unregisterReceiver(csf.endedReceiver);
        }

        // Playback is stopped only when muf exists and the main player is currently playing.
        if(muf != null && wex_mediaPlayer.mainPlayer != null && wex_mediaPlayer.mainPlayer.isPlaying()){
            UserInterface_mplayer.mediaPlayer.stopMediaPlayer();
        }

        if(context != null) {
            UserInterface_settings.cancelAlarm();
        }

        if(context != null) {
            // Stores 0 as sleepModeData in the private "sleepMode" preferences, and clears the app
            // status only while context is still available.
            SharedPreferences sleepModePreference = context.getSharedPreferences("sleepMode", Context.MODE_PRIVATE);
            SharedPreferences.Editor sleepModeEditor = sleepModePreference.edit();
            sleepModeEditor.putInt("sleepModeData", 0);
            sleepModeEditor.commit();
            sleepModeEditor.apply();

            simpleKeepers.setAppStatus(context, false);
        }

        if(context != null) {
            // context is cleared only after every step above that uses it.
            context = null;
        }

        muf = null;
        headsetPlugReceiver = null;
        volumeButtonsRec = null;
        csf = null;
        dsv = null;

        // Static flags go back to their start values, so a later instance of this Activity starts
        // as if fresh.
        canChangeSongOnVolumeButtons = true;
        stopedFromPlaying = false;
        playMusicIsActive = false;

        interfaceClass.callGc();

        Log.w("Debug CLASS - ", "Cleaning the shit you left - leaving Numb!");
    }


    /**
     * Sets the thread policy and context, then builds interfaceClass with this Activity before
     * configuring lazy image loading with the same context.
     */
    void onStart_functions(){
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        context = this;

        new interfaceClass(this);

        interfaceClass.configLazyImages(context);

    }

    @Override
    public void onDestroy(){

        Log.w("Debug CLASS - ", "onDestoy!");
        // The receivers registered on this Activity and the static context go with it. A failed
        // onCreate has already let them go in destroy_AllShit, which nulled context.
        if(context == this){
            if(ccReceiver != null) unregisterReceiver(ccReceiver);
            if(headsetPlugReceiver != null) unregisterReceiver(headsetPlugReceiver);
            if(volumeButtonsRec != null) unregisterReceiver(volumeButtonsRec);
            if(csf != null) {
                unregisterReceiver(csf.outgoingReceiver);
                unregisterReceiver(csf.incomingReceiver);
                unregisterReceiver(csf.endedReceiver);
            }
            volumeButtonsRec = null;
            playMusicIsActive = false;
            context = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause(){

        Log.w("Debug CLASS - ", "onPause!");
        super.onPause();

        // The visualizer is released only when the Activity is finishing, not on ordinary pauses.
        if(this.isFinishing()){

            if(dsv != null && dsv.myVisualizer != null){
                dsv.myVisualizer.release();
            }
        }

    }


    @Override
    public void onStop(){

        Log.w("Debug CLASS - ", "onStop!");
        super.onStop();
    }


    @Override
    public void onResume(){

        Log.w("Debug CLASS - ", "onResume!");
        super.onResume();

        adCounter++;

        if(adCounter == 2){

            adCounter = -1;
            monetizationClass.showInterAd_admob();
        }

        // muf is non-null only once onCreate has built the interface; a resume then sends code 3
        // to the volume control.
        if(muf != null){
            UserInterface_mplayer.manualVolumeControlls(3);
        }

        doubleExitThing = 2;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // context is null before onStart_functions and after destroy_AllShit or onDestroy, and in
        // that state all keys are swallowed. Returning true also blocks the system's default volume
        // and back handling.
        if(context != null) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                UserInterface_mplayer.manualVolumeControlls(2);
            }

            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                UserInterface_mplayer.manualVolumeControlls(1);
            }

            if (keyCode == KeyEvent.KEYCODE_BACK) {

                // Trace after a resume: the first back changes 2 to 1 and updates the views, and
                // the second changes 1 to 0 and also shows the double-to-quit toast. Every later
                // back launches the home screen until the next onResume resets the count.
                if (doubleExitThing == 0) {
                    Intent setIntent = new Intent(Intent.ACTION_MAIN);
                    setIntent.addCategory(Intent.CATEGORY_HOME);
                    // NEW_TASK is set on the home intent, which brings up the launcher while this
                    // Activity stays alive.
                    setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(setIntent);
                } else if (doubleExitThing == 2) {
                    doubleExitThing--;
                    UserInterface_mplayer.updateConectedViews(UserInterface_mplayer.clickedView.backButton);
                } else if (doubleExitThing == 1) {
                    doubleExitThing--;
                    UserInterface_mplayer.updateConectedViews(UserInterface_mplayer.clickedView.backButton);

                    Toast toast = Toast.makeText(context, context.getString(R.string.doubleToQuit), Toast.LENGTH_LONG);

                    TextView vv = (TextView) toast.getView()
                            .findViewById(android.R.id.message);
                    if( vv != null) vv.setGravity(Gravity.CENTER);
                    toast.show();
                }
            }
        }

        return true;

    }
}
