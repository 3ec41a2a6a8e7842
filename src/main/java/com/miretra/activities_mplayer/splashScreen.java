/*
 * Shows the splash layout with a random tip and a blinking loading label, starts the ad setup and
 * background, then makes the app's data setup wait on storage, phone-state and audio permissions.
 * On API 22 and below, initThings is posted after one second. On newer versions, requestPermisions
 * either reports all four permissions granted, so initThings is posted the same way, or schedules
 * the system permission dialog, whose answer arrives in onRequestPermissionsResult. initThings
 * builds the tracks list and starts the playlist's async setup; a failure there, like a refused
 * permission, finishes the activity with a centered toast.
 */
package com.miretra.activities_mplayer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miretra.common.Animations;
import com.miretra.common.monetizationClass;
import com.miretra.controller_background_builder.UserInterface_background_builder;
import com.miretra.debug.debugClass;
import com.miretra.initial_data_creators.playListHandler;
import com.miretra.initial_data_creators.tracksListGenerator;
import com.miretra.mplayer.R;

import java.util.Random;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class splashScreen extends Activity {

    /**
     * Created while the activity is constructed, so its runnables run on that thread's looper;
     * every initThings post goes through it.
     */
    private Handler splashHandler = new Handler();

    private String tag = "splashScreen" + " debug - ";

    /**
     * Milliseconds between knowing the permissions are granted and running initThings.
     */
    private int delay = 1000;
    /**
     * Milliseconds requestPermisions waits before showing the permission dialog, so the splash
     * stays visible first.
     */
    private int SPLASH_TIME_OUT = 3000;
    private int counter = 0;

    private Context context = null;

    /**
     * Request code sent with the permission request and matched in onRequestPermissionsResult.
     */
    static final int myPermision = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Calligraphy
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Roboto-Bold.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        // Inflated after the font config so its text views get the default font; wexTips looks up
        // this layout's wexTip view, so it must come after.
        setContentView(R.layout.layout_splash);
        wexTips(null);

        context = this;
        new monetizationClass(context);
        monetizationClass.appInit_admob();
        monetizationClass.loadInterAd_admob();
        UserInterface_background_builder.setBackgroundToRootView((FrameLayout) findViewById(R.id.rootView), context);

        Animations animation = new Animations();
        TextView loading = (TextView) findViewById(R.id.loadingView);
        animation.blinkAnimationFT(1.0f, 0.1f, 1000, loading);

        // Before API 23 permissions are granted at install time, so no runtime check is made.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            splashHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initThings();
                    // Clears anything else still queued on splashHandler once initialization has
                    // started.
                    splashHandler.removeCallbacksAndMessages(null);
                }
            }, delay);
        } else {
            // A false return means the dialog is already scheduled, and initThings will then run
            // only from onRequestPermissionsResult.
            if (requestPermisions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO)) {
                splashHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initThings();
                        splashHandler.removeCallbacksAndMessages(null);
                    }
                }, delay);
            }
        }

    }

    /**
     * Returns true only when all four permissions are already granted; otherwise it posts the
     * request after SPLASH_TIME_OUT and returns false at once, so the caller never waits for the
     * user.
     */
    private boolean requestPermisions(final String permision_1, final String permision_2, final String permision_3, final String permision_4) {

        boolean retVal = false;

        if (ContextCompat.checkSelfPermission(this, permision_1) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, permision_2) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, permision_3) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, permision_4) == PackageManager.PERMISSION_GRANTED) {
            retVal = true;
        } else {

            // A separate Handler, so splashHandler.removeCallbacksAndMessages does not remove this
            // pending request.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ActivityCompat.requestPermissions(splashScreen.this, new String[]{permision_1, permision_2, permision_3, permision_4}, myPermision);
                }
            }, SPLASH_TIME_OUT);
        }

        return retVal;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case myPermision: {
                // Proceeds when the result array is non-empty and its first three entries are
                // granted; anything else, including an empty array, ends the splash with an error
                // toast.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    splashHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initThings();
                            splashHandler.removeCallbacksAndMessages(null);

                        }
                    }, delay);
                } else {
                    finish();
                    Toast toast = Toast.makeText(context, context.getString(R.string.permissionsError), Toast.LENGTH_LONG);
                    // The default toast layout's message view is found by android.R.id.message and
                    // centered only when it exists.
                    TextView vv = (TextView) toast.getView().findViewById(android.R.id.message);
                    if (vv != null) vv.setGravity(Gravity.CENTER);
                    toast.show();
                }
            }
        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * A non-null msg replaces the tip text; null appends a randomly chosen built-in tip below the
     * layout's existing text, after a newline.
     */
    private void wexTips(String msg) {
        TextView wexTipsView = (TextView) findViewById(R.id.wexTip);

        if (msg != null)
            wexTipsView.setText("" + msg);
        else {

            String[] wexTips = new String[10];

            wexTips[0] = "Sometimes,\n" + "you just need to \n" +
                    "let it go.";
            wexTips[1] = "Close you eyes,\n" + "and travel\n" +
                    "where ever you want.";
            wexTips[2] = "Peace & Love,\n" + "and nothing else\n" +
                    "matters.";
            wexTips[3] = "Whatever you do in this life\n" + "it's not legendary,\n" +
                    "unless your friends are there to see it.\n";
            wexTips[4] = "Dream away,\n" + "don't wait for the night.";
            wexTips[5] = "Learn how to live as a poor man,\n" + "and then live as rich man.";
            wexTips[6] = "Always search for\n" + "the balance in the things,\n" +
                    "couse that's as close\n" + "as we come to perfect.";
            wexTips[7] = "Simplicity is the\n" + "supreme excellence.";
            wexTips[8] = "The best things\n" + "come for free.";
            wexTips[9] = "Yesterday\n" + "you said tomorrow!";

            int total_tips = wexTips.length;
            Random r = new Random();
            // nextInt(10) returns 0 to 9, so every result is a valid tip index.
            int numb = r.nextInt(total_tips);

            wexTipsView.setText(wexTipsView.getText() + "\n" + wexTips[numb]);
        }
    }

    /**
     * Times the tracks-list build with debugClass, then constructs playListHandler and starts its
     * asyncDataInit task, in that order; an exception from these calls finishes the activity and
     * shows a centered startingError toast.
     */
    public void initThings() {
        try {
            debugClass.startMeasuringTime("Generating tracks list!");
            tracksListGenerator generator = new tracksListGenerator(context);
            generator.get_all_tracks();
            debugClass.endMeasuringTime();
            debugClass.showMeasurment();
            new playListHandler(context);

            new playListHandler.asyncDataInit().execute();

        } catch (Exception e) {
            e.printStackTrace();
            finish();
            Toast toast = Toast.makeText(context, context.getString(R.string.startingError), Toast.LENGTH_LONG);
            TextView vv = (TextView) toast.getView().findViewById(android.R.id.message);
            if (vv != null) vv.setGravity(Gravity.CENTER);
            toast.show();
        }
    }

}
