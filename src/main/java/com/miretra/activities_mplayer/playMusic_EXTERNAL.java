/*
 * Plays one audio track that another app hands over through an ACTION_VIEW intent. onCreate pauses
 * the main player if it is playing, then copies the content behind the intent's URI into the cache
 * directory. It builds the external player UI and the visualizers, checks the copy and starts
 * playback, then registers headset and call-state receivers. The player UI, the headset receiver
 * and the call interface are kept in static fields so other code can reach them, and
 * EXTERNAL_PLAYING stays true until destroy_AllShit resets it. Pause, resume and the volume keys
 * all go through muf.
 */
package com.miretra.activities_mplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.miretra.common.interfaceClass;
import com.miretra.controller_background_builder.UserInterface_background_builder;
import com.miretra.controller_mplayer.UserInterface_mplayer;
import com.miretra.controller_mplayer.wex_mediaPlayer;
import com.miretra.controller_mplayer_external.UserInterface_EXTERNAL;
import com.miretra.receivers_services.CallStateInterface;
import com.miretra.receivers_services.CallStateReceiver;
import com.miretra.receivers_services.HeadsetPlugReceiver;
import com.miretra.view_visualizer.astatic.wexStaticWaveform;
import com.miretra.view_visualizer.dynamic.dynamicSoundVisualizier;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class playMusic_EXTERNAL extends Activity {
    /**
     * Set false only when the opened track fails the audio check; onPause reads it to decide
     * whether to pause the player.
     */
    public static boolean isAudioFileValid = true;
    private String tag = "playMusicExternal Tag - ";
    /**
     * Static and shared by every instance; registered in onCreate only on the view path, then
     * unregistered and nulled in destroy_AllShit.
     */
    public static HeadsetPlugReceiver headsetPlugReceiver;
    /**
     * Registered in onCreate only on the view path, so destroy_AllShit checks it for null before
     * unregistering.
     */
    public CallStateReceiver ccReceiver;
    public static CallStateInterface csf;
    public static UserInterface_EXTERNAL muf;
    /**
     * Set to true in onCreate before the intent action is checked, so it is true even when no
     * track is played; only destroy_AllShit sets it back to false.
     */
    public static boolean EXTERNAL_PLAYING = false;
    public dynamicSoundVisualizier dsv;
    public wexStaticWaveform wsw;
    /**
     * Set to this in onStart_functions and nulled in destroy_AllShit; onKeyDown ignores keys while
     * it is null.
     */
    public Context context;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets the default font set in onCreate reach
        // the views inflated from the layout.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // font
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Roboto-Bold.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        // Must run before setContentView: requestWindowFeature fails once content is set, and it
        // assigns context, which the lines below use.
        onStart_functions();
        setContentView(R.layout.layout_mplayer_extermal);
        // The instance is not kept; it is built only for what its constructor does with the
        // context.
        new interfaceClass(context);
        FrameLayout root = (FrameLayout) findViewById(R.id.rootView);
        UserInterface_background_builder.setBackgroundToRootView(root, context);

        // The main player is paused first so the two players do not play at the same time.
        pausePlayMusicMain();
        // external code
        final Intent intent = getIntent();
        // getAction can return null; calling equals on the constant below handles null by treating
        // it as no view action.
        final String action = intent.getAction();
        EXTERNAL_PLAYING = true;
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uriToTrack = intent.getData();
            Log.w(tag, "uriToTrack = " + uriToTrack);
            // copy the track into the cache dir and play it from there
            try {
                // If the provider cannot open the URI, the catch below leaves uriToTrack as the
                // intent's URI, and the validity check then reads that URI's path.
                InputStream is = getContentResolver().openInputStream(uriToTrack);
                // baseName keeps only the last path segment, so the temp file always lands
                // directly in the cache directory.
                String fileName = baseName(interfaceClass.getFileName(uriToTrack));
                // If the mime type comes back as audio/mpeg, baseName reduces it to mpeg, so a
                // track named song is copied to song.mpeg in the cache.
                String ext = baseName(interfaceClass.getMimeType(context, uriToTrack));
                File tempFile = new File(this.getCacheDir(), fileName + "." + ext);
                interfaceClass.copyInputStreamToFile(is, tempFile);
                // From here on, playback, the validity check and the track info all read the local
                // copy instead of the provider's URI.
                uriToTrack = Uri.fromFile(tempFile);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // FIND VISUAL COMPONENTS
            LinearLayout toNumb = (LinearLayout) findViewById(R.id.toPlayer);
            TextView now_playing = (TextView) findViewById(R.id.playing_now_e);
            TextView trackStats = (TextView) findViewById(R.id.trackStats_e);
            TextView trackLenght = (TextView) findViewById(R.id.track_lenght_e);
            Button play_pause = (Button) findViewById(R.id.play_pause_e);
            SeekBar trackProgressBar = (SeekBar) findViewById(R.id.trackSeekBar_e);
            final LinearLayout dynamicWaveForm = (LinearLayout) findViewById(R.id.dynamicWaveFormView_e);
            final LinearLayout staticWaveForm = (LinearLayout) findViewById(R.id.staticWaveFormView_e);
            TextView wvTextView = (TextView) findViewById(R.id.infoTrack_e);
            SeekBar volumeBar = (SeekBar) findViewById(R.id.volumeBar_e);
            // If either visualizer fails to build, the field stays null and setup goes on; onPause
            // checks dsv for null for this reason.
            try {
                dsv = new dynamicSoundVisualizier(context);
                dsv.initVisualizer(dynamicWaveForm);
                wsw = new wexStaticWaveform(context, staticWaveForm);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // muf has to exist before playback starts, because the player used below is reached
            // through muf.mediaPlayer.
            muf = new UserInterface_EXTERNAL(context, play_pause, now_playing, trackStats, trackLenght, trackProgressBar, dynamicWaveForm,
                    staticWaveForm, wvTextView, volumeBar, toNumb);
            muf.initInterface_EXTERNAL();

            // The check needs a file system path, so the path part of the URI is used; for the
            // cache copy this is the temp file's absolute path.
            if (interfaceClass.checkIfAudioFileIsValid(new File(uriToTrack.getPath()).getAbsolutePath())) {
                isAudioFileValid = true;
                muf.mediaPlayer.playTrack_external(uriToTrack, play_pause, now_playing, trackStats, wvTextView);
                muf.setTrackInfos(uriToTrack);
            } else {
                // No playback is started; onDestroy still unregisters the receivers below.
                isAudioFileValid = false;
                wvTextView.setText("" + context.getString(R.string.invalidFile));
                Toast.makeText(context, "" + context.getString(R.string.playError), Toast.LENGTH_LONG).show();
            }
            // The receivers are registered whether or not the file passed the check, so
            // destroy_AllShit has them to unregister in both cases.
            headsetPlugReceiver = new HeadsetPlugReceiver();
            IntentFilter intentFilterHeadSet = new IntentFilter();
            intentFilterHeadSet.addAction("android.intent.action.HEADSET_PLUG");
            context.registerReceiver(headsetPlugReceiver, intentFilterHeadSet);

            csf = new CallStateInterface(context);
            ccReceiver = new CallStateReceiver();
            IntentFilter intentFilterCall = new IntentFilter();
            context.registerReceiver(ccReceiver, intentFilterCall);

            IntentFilter iOutgoing = new IntentFilter();
            // These three receivers react only to broadcasts that carry these exact custom action
            // strings.
            iOutgoing.addAction("OUTGOING");
            context.registerReceiver(csf.outgoingReceiver, iOutgoing);
            IntentFilter iIncoming = new IntentFilter();
            iIncoming.addAction("INCOMING");
            context.registerReceiver(csf.incomingReceiver, iIncoming);

            IntentFilter iEnded = new IntentFilter();
            iEnded.addAction("ENDED");
            context.registerReceiver(csf.endedReceiver, iEnded);
        } else {
            // Without a view action only this toast is shown; no player UI, visualizer or receiver
            // is set up.
            Toast.makeText(context, context.getString(R.string.playError), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * String.valueOf turns a null name into the text null instead of throwing; getName then keeps
     * the last segment, so a/b.mp3 becomes b.mp3.
     */
    private static String baseName(String name) {
        return new File(String.valueOf(name)).getName();
    }

    public void pausePlayMusicMain() {
        // Acts only when the main activity is marked active, its player exists and that player is
        // playing.
        if (playMusic.playMusicIsActive && wex_mediaPlayer.mainPlayer != null) {
            if (wex_mediaPlayer.mainPlayer.isPlaying()) {
                UserInterface_mplayer.pauseTrackExternal();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy; it needs context, which is still set at this point.
        destroy_AllShit();
    }

    /**
     * Unregisters each receiver registered in onCreate and stops playback if it is still running.
     * It then drops the static references so they no longer hold this activity. The unregister
     * calls must come before context is set to null. Without the view action csf and muf are null.
     */
    private void destroy_AllShit() {
        if (ccReceiver != null)
            context.unregisterReceiver(ccReceiver);

        if (headsetPlugReceiver != null)
            context.unregisterReceiver(headsetPlugReceiver);

        if (csf != null && csf.outgoingReceiver != null)
            context.unregisterReceiver(csf.outgoingReceiver);
        if (csf != null && csf.incomingReceiver != null)
            context.unregisterReceiver(csf.incomingReceiver);

        if (csf != null && csf.endedReceiver != null)
            context.unregisterReceiver(csf.endedReceiver);

        // Only a player that is still playing is stopped here; a paused player is left as it is.
        if (muf != null && muf.mediaPlayer.mainPlayer != null && muf.mediaPlayer.mainPlayer.isPlaying()) {
            muf.mediaPlayer.stopMediaPlayer();
        }
        // Once context is null, onKeyDown ignores every key.
        context = null;
        muf = null;
        headsetPlugReceiver = null;
        csf = null;
        dsv = null;
        wsw = null;
        EXTERNAL_PLAYING = false;
    }
    // end external code
    // ------------------------- On CREATE -------------------------------------
    void onStart_functions() {
        // No title bar; this has to happen before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // permitAll turns off StrictMode's checks on this thread, so disk and network work on the
        // main thread, such as the cache copy in onCreate, is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        context = this;
    }

    // --------------------------- ON PAUSE --------------------------------------
    @Override
    public void onPause() {
        super.onPause();
        // The visualizers are released only when the activity is finishing, not on every pause.
        // dsv is null without the view action or when its construction threw.
        if (this.isFinishing()) {
            if (dsv != null && dsv.myVisualizer != null)
                dsv.myVisualizer.release();
            if (dsv != null && dsv.FakeMyVisualizer != null)
                dsv.FakeMyVisualizer.release();
        }
        // isAudioFileValid is static, so it holds the result for the track opened most recently by
        // any instance.
        if (isAudioFileValid == true && muf != null) {
            muf.pauseTrackExternal();
        }
    }

    // --------------------------- ON STOP --------------------------------------
    @Override
    public void onStop() {
        super.onStop();
    }

    // --------------------------- ON RESUME --------------------------------------
    @Override
    public void onResume() {
        super.onResume();
        // muf is created only on the ACTION_VIEW path.
        if (muf != null)
            muf.manualVolumeControlls(3);
    }

    // ---------------- KEY LISTENER --------------------------
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key, so the system default handling never runs here; that is why
        // back calls finish itself.
        if (context != null) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && muf != null) {
                muf.manualVolumeControlls(2);
            }
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && muf != null) {
                muf.manualVolumeControlls(1);
            }
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
            }
        }
        return true;
    }
}
