/*
 * Wires up the settings screen. Each public method takes a view, sets its label from a stored
 * value, and attaches a click listener that vibrates the device, changes that value and updates
 * the label. Toggle state is kept in two places: SharedPreferences files named after each option,
 * and the checkDBase/updateDBase pairs of the call, headset and volume-button helpers. Both are
 * reread on every click rather than cached. The sleep timer spans sleepMode, setAlarm, cancelAlarm
 * and initCheckAlarm, while static fields share the context, busy flags and views with other
 * classes, so the constructor must run before any method here uses context.
 */
package com.miretra.controller_settings;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miretra.activities_mplayer.backgroundBuilder;
import com.miretra.activities_mplayer.playMusic;
import com.miretra.activities_mplayer.settings;
import com.miretra.common.Animations;
import com.miretra.common.interfaceClass;
import com.miretra.database.PlayedTrackObject;
import com.miretra.database.PlayedTracksDataBase;
import com.miretra.initial_data_creators.tracksListGenerator;
import com.miretra.mplayer.R;
import com.miretra.receivers_services.CallStateInterface;
import com.miretra.receivers_services.HeadsetPlugReceiver;
import com.miretra.receivers_services.sleepAlarmReceiver;
import com.miretra.receivers_services.volumeButtonsReceiver;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** @class UserInterface_settings
 * controls view of settings
 */
public class UserInterface_settings
{
    public static Context context;          //application context - has to be passed from parent class
    public static TextView alarmLog;
    /**
     * Set only by setAlarm and cleared by cancelAlarm; cancelAlarm does nothing while it is null,
     * so a second cancel, or one with no alarm scheduled from this class, is a no-op.
     */
    private static PendingIntent pendingIntent;

    public static TextView log;             //text view to display live log
    public static TextView dialog;          //button for optimizeMyMusic optimization
    public static LinearLayout optimizeMyMusicLayout;    //layout for optimizeMyMusic button

    /**
     * Read by backButton and goToBackgroundBuilder, which refuse to leave the screen and show a
     * wait toast while it is true.
     */
    public static boolean kBussy = false;   //judge for application being bussy (optimizing...)
    /**
     * Checked only by the dialog click in optimizeMyMusic; while true, that click does not start
     * an optimizeMusicAsync task.
     */
    public static boolean kDialog = false;  //judge for using dialog in optimizeMyMusic
    public static boolean kOptimize = false;
    /**
     * handler and runable are static and replaced on each sleepMode call, so they can be reached
     * without an instance of this class.
     */
    public static Handler handler  = null;          //handler - refreshes the sleep mode countdown
    public static Runnable runable = null;

    private String tag = "UserInterface_playlist_builder - Tag";
    private final Animations animations = new Animations();

    /**
     * Sleep period in minutes, loaded from the sleepModePeriod preference in sleepMode and stepped
     * by the period view's click; unlike the static fields it belongs to this instance.
     */
    private int timePeriod = 0; //time in minutes

    public UserInterface_settings(Context appContext)
    {
        // Writes the static field, so every instance and every static method uses the context of
        // the most recently constructed instance.
        this.context=appContext;
    }

    // //////////////////////////////////////////////////////////////////////////
    /** @method backButton
     * back button
     */
    public void backButton(LinearLayout button)
    {
        // While kBussy is false the click fades the button and leaves through
        // settings.returnFromSettings; otherwise it stays on the screen and shows the long wait
        // toast.
        button.setOnClickListener(new android.view.View.OnClickListener()
        {
            public void onClick(View v)
            {
                interfaceClass inf = new interfaceClass(playMusic.context);
                inf.vibrateDevice();

                if(!kBussy)
                {
                    animations.alphaAnimationAndOn(0,1,400,button);
                    settings.returnFromSettings();
                }
                else
                {
                    Toast toast=Toast.makeText(context,
                            context.getString(R.string.optimizeMyMusicWait),Toast.LENGTH_LONG);
                    // Centers the toast text by looking up the platform's message TextView; the
                    // null check skips centering when the toast view has no such child.
                    final TextView vv = (TextView) toast.getView().findViewById(android.R.id.message);

                    if( vv != null)
                    {
                        vv.setGravity(Gravity.CENTER);
                    }

                    toast.show();
                }
            }
        });
    }

    // //////////////////////////////////////////////////////////////////////////
    /** @method playedTracksHistory
     * Play tracks History
     */
    public void playedTracksHistory(TextView view)
    {
        // The click only vibrates, fades the view and shows the in-development toast.
        view.setOnClickListener(new android.view.View.OnClickListener()
        {

            public void onClick(View view) {

                interfaceClass inf = new interfaceClass(playMusic.context);
                inf.vibrateDevice();

                animations.alphaAnimationAndOn(0, 1, 600, view);

                Toast toast = Toast.makeText(context,
                        context.getString(R.string.inDevelopment), Toast.LENGTH_LONG);

                // Center the Toast text
                final TextView vv = (TextView) toast.getView().findViewById(android.R.id.message);

                if (vv != null) {
                    vv.setGravity(Gravity.CENTER);
                }

                toast.show();

            }
        });
    }

    /**
     * Sets the track count first and then appends each further part to the current text, so
     * earlier lines are kept: play length, lifetime plays and the most played track. Durations
     * arrive as millisecond strings and play counts as strings from the database; Integer.parseInt
     * throws NumberFormatException if either is not a whole number.
     */
    public void getPlayerStats(TextView tv)
    {
        int total_tracks = tracksListGenerator.TOTAL_TRACKS_STATIC;
        tv.setText("Total tracks : " + total_tracks);

        float sum = 0;

        // Loops over indices 0 to TOTAL_TRACKS_STATIC - 1, so getDurationOfTrack must accept each
        // of them; with zero tracks the sum stays 0 and prints as 0.00.
        for(int i = 0; i < tracksListGenerator.TOTAL_TRACKS_STATIC; i++)
        {

            int inMs =  Integer.parseInt(interfaceClass.getDurationOfTrack(i));
            // Converts one track from milliseconds to hours, e.g. 180000 ms gives 180 s and then
            // 0.05 h.
            float inSec = (float)inMs/1000;
            float inHours = inSec/3600;
            sum = sum + inHours;
        }

        // Two decimals with Locale.US, so the separator is a dot on any device locale; e.g. tracks
        // of 0.05 h and 1.2 h print 1.25.
        String toString_sum = String.format(Locale.US,"%.2f", sum);

        tv.setText(tv.getText().toString() + "\nTracks playlenght : " + toString_sum + " hours");

        PlayedTracksDataBase tracks_db = new PlayedTracksDataBase(UserInterface_settings.context);
        // The database is opened just for the getAllTracks read and closed right after; the rest
        // of the method works on the returned list.
        tracks_db.openDB();
        List<PlayedTrackObject> tracks = tracks_db.getAllTracks();
        tracks_db.closeDB();

        // An empty history skips both loops, which would otherwise fail on tracks.get(0), and
        // omits the lifetime line, printing a zero count with a dash as the name.
        if(!tracks.isEmpty())
        {
            int lifeTimePlayed = 0;

            for(int i = 0; i < tracks.size(); i++)
            {
                lifeTimePlayed = lifeTimePlayed + Integer.parseInt(tracks.get(i).getTimesPlayed());
            }

            tv.setText(tv.getText().toString() + "\nLlifetime played tracks : " + lifeTimePlayed);

            // Seeds the maximum with the first track; the strict < below keeps the earliest track
            // on ties, e.g. counts 5, 7, 7 select the second track with 7 plays.
            String mPlayedString = tracks.get(0).getName();
            int mPlayedTimes = Integer.parseInt(tracks.get(0).getTimesPlayed());

            for(int i = 0; i < tracks.size(); i++)
            {
                int toCheck =  Integer.parseInt(tracks.get(i).getTimesPlayed());

                if(mPlayedTimes < toCheck)
                {
                    mPlayedString = tracks.get(i).getName();
                    mPlayedTimes = toCheck;
                }
            }

            tv.setText(tv.getText().toString() + "\nMost played track - " + mPlayedTimes + " times \n" + mPlayedString);
        }
        else {
            tv.setText(tv.getText().toString() + "\nMost played track - 0 times \n-");
        }
    }

    // //////////////////////////////////////////////////////////////////////////
    /** @method goToBackgroundBuilder
     * Go to background builder activity
     */
    public void goToBackgroundBuilder(TextView tv)
    {
        // When not busy, finishes the current screen and then starts backgroundBuilder; the cast
        // requires context to be an Activity, otherwise the click throws ClassCastException.
        tv.setOnClickListener(new android.view.View.OnClickListener()
        {
            public void onClick(View v)
            {
                interfaceClass inf = new interfaceClass(playMusic.context);
                inf.vibrateDevice();

                if(!kBussy)
                {
                    ((Activity) context).finish();
                    Intent intent = new Intent(context, backgroundBuilder.class);
                    // FLAG_ACTIVITY_NEW_TASK is the flag the platform requires when startActivity
                    // is called from a context that is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                else
                {
                    // Busy path: fades the view and shows the wait toast instead of navigating.
                    animations.alphaAnimationAndOn(0,1,600,tv);
                    Toast toast=Toast.makeText(context,
                            context.getString(R.string.optimizeMyMusicWait),Toast.LENGTH_LONG);
                    final TextView vv = (TextView) toast.getView().findViewById(android.R.id.message);

                    if( vv != null)
                    {
                        vv.setGravity(Gravity.CENTER);
                    }

                    toast.show();
                }
            }
        });
    }
    //////////////////////////////////////////////////////////////////////////
    /** @method playMusicDuringCall
     * Play music or not during call
     */
    public void playMusicDuringCall(TextView button)
    {
        // One helper per method call is shared with the listener, which rereads checkDBase on each
        // click, so the label follows the stored value rather than a local flag.
        final CallStateInterface csf = new CallStateInterface(context);

        // Stored 0 shows the False text and any other value the True text; a click writes 1 when
        // the value is 0 and 0 otherwise.
        if(csf.checkDBase() == 0)
        {
            button.setText(context.getString(R.string.playMusicDuringCall_False));
        }
        else
        {
            button.setText(context.getString(R.string.playMusicDuringCall_True));
        }

        button.setOnClickListener(new android.view.View.OnClickListener()
        {
            public void onClick(View v)
            {
                interfaceClass inf = new interfaceClass(playMusic.context);
                inf.vibrateDevice();

                if(csf.checkDBase() == 0) //Settings are FALSE so set TRUE
                {
                    csf.updateDBase(1);
                    button.setText(context.getString(R.string.playMusicDuringCall_True));
                }
                else //Settings are TRUE so set FALSE
                {
                    csf.updateDBase(0);
                    button.setText(context.getString(R.string.playMusicDuringCall_False));
                }

                animations.alphaAnimationAndOn(0,1,650,button);
            }
        });
    }

    //////////////////////////////////////////////////////////////////////////
    /** @method stopMusicOnHeadphonesUnpluged
     * Stop music or not when headphones unpluged
     */
    public void stopMusicOnHeadphonesUnpluged(TextView button)
    {
        // The mapping runs opposite to the call option: stored 0 shows the
        // stopWhenHeadphonesUnpluged_True text and nonzero shows _False, and a click from 0 writes
        // 1 and shows _False.
        final HeadsetPlugReceiver headsetPlugReceiver = new HeadsetPlugReceiver();

        if(headsetPlugReceiver.checkDBase() == 0)
        {
            button.setText(context.getString(R.string.stopWhenHeadphonesUnpluged_True));
        }
        else
        {
            button.setText(context.getString(R.string.stopWhenHeadphonesUnpluged_False));
        }

        button.setOnClickListener(new android.view.View.OnClickListener()
        {
            public void onClick(View v)
            {
                interfaceClass inf = new interfaceClass(playMusic.context);
                inf.vibrateDevice();

                if(headsetPlugReceiver.checkDBase() == 0)
                {
                    headsetPlugReceiver.updateDBase(1);
                    button.setText(context.getString(R.string.stopWhenHeadphonesUnpluged_False));
                }
                else
                {
                    headsetPlugReceiver.updateDBase(0);
                    button.setText(context.getString(R.string.stopWhenHeadphonesUnpluged_True));
                }

                animations.alphaAnimationAndOn(0,1,650,button);
            }
        });
    }

    //////////////////////////////////////////////////////////////////////////
    /** @method vibrateOnClick
     * vibration on button click
     */
    public void vibrateOnClick(TextView button)
    {
        // Uses its own preferences file and key, defaulting to 1 when never written; 0 shows the
        // True text and any other value the False text.
        SharedPreferences getPrefs = playMusic.context.getSharedPreferences("vibrateOnClick", Context.MODE_PRIVATE);
        int restoredInt = getPrefs.getInt("vibrateOnClick", 1);

        if(restoredInt==0)
        {
            button.setText(context.getString(R.string.vibrateOnClickTrue));
        }
        else
        {
            button.setText(context.getString(R.string.vibrateOnClickFalse));
        }

        button.setOnClickListener(new android.view.View.OnClickListener()
        {
            public void onClick(View v)
            {
                interfaceClass inf = new interfaceClass(playMusic.context);
                inf.vibrateDevice();

                SharedPreferences getPrefs = playMusic.context.getSharedPreferences("vibrateOnClick", Context.MODE_PRIVATE);
                int restoredInt = getPrefs.getInt("vibrateOnClick", 1);

                // 1, which is also the default, flips to 0, and any other value flips to 1,
                // matching the labels chosen above.
                if(restoredInt==1) //Settings are FALSE so set TRUE
                {
                    SharedPreferences.Editor editor = playMusic.context.getSharedPreferences("vibrateOnClick", Context.MODE_PRIVATE).edit();
                    editor.putInt("vibrateOnClick", 0);
                    // commit writes the change synchronously before the label is updated.
                    editor.commit();
                    editor.apply();
                    button.setText(context.getString(R.string.vibrateOnClickTrue));
                }
                else
                {
                    SharedPreferences.Editor editor = playMusic.context.getSharedPreferences("vibrateOnClick", Context.MODE_PRIVATE).edit();
                    editor.putInt("vibrateOnClick", 1);
                    editor.commit();
                    editor.apply();
                    button.setText(context.getString(R.string.vibrateOnClickFalse));
                }

                animations.alphaAnimationAndOn(0,1,650,button);
            }
        });
    }

    //////////////////////////////////////////////////////////////////////////
    /** @method searchForArtistOption
     * toggle for artist info search
     */
    public void searchForArtistOption(TextView button)
    {
        // Defaults to 0 when the file or key is missing; 0 shows the False text and any other
        // value the True text.
        SharedPreferences getPrefs = playMusic.context.getSharedPreferences("artistSearchOnOff", Context.MODE_PRIVATE);
        int restoredInt = getPrefs.getInt("artistSearchOnOff", 0);

        if(restoredInt==0)
        {
            button.setText(context.getString(R.string.searchForArtistInfoOptionFalse));
        }
        else
        {
            button.setText(context.getString(R.string.searchForArtistInfoOptionTrue));
        }

        button.setOnClickListener(new android.view.View.OnClickListener()
        {
            public void onClick(View v)
            {
                interfaceClass inf = new interfaceClass(playMusic.context);
                inf.vibrateDevice();

                SharedPreferences getPrefs = playMusic.context.getSharedPreferences("artistSearchOnOff", Context.MODE_PRIVATE);
                int restoredInt = getPrefs.getInt("artistSearchOnOff", 0);

                if(restoredInt==0) //Settings are FALSE so set TRUE
                {
                    SharedPreferences.Editor editor = playMusic.context.getSharedPreferences("artistSearchOnOff", Context.MODE_PRIVATE).edit();
                    editor.putInt("artistSearchOnOff", 1);
                    editor.commit();
                    editor.apply();
                    button.setText(context.getString(R.string.searchForArtistInfoOptionTrue));
                }
                else
                {
                    SharedPreferences.Editor editor = playMusic.context.getSharedPreferences("artistSearchOnOff", Context.MODE_PRIVATE).edit();
                    editor.putInt("artistSearchOnOff", 0);
                    editor.commit();
                    editor.apply();
                    button.setText(context.getString(R.string.searchForArtistInfoOptionFalse));
                }

                animations.alphaAnimationAndOn(0,1,650,button);
            }
        });
    }

    // //////////////////////////////////////////////////////////////////////////
    /** @method optimizeMyMusic
     * Optimize my music
     */
    public void optimizeMyMusic(TextView button, TextView logIncoming, TextView dialogView, LinearLayout layout)
    {
        // The views go into static fields so code outside this instance can reach the log, dialog
        // and layout; the dialog listener below is attached through the static field, so this
        // assignment must come first.
        optimizeMyMusicLayout = layout;
        dialog = dialogView;
        log = logIncoming;

        // The main button only shows the in-development toast; optimization starts only from the
        // dialog view below.
        button.setOnClickListener(new android.view.View.OnClickListener()
        {
            public void onClick(View v)
            {
                interfaceClass inf = new interfaceClass(playMusic.context);
                inf.vibrateDevice();

                animations.alphaAnimationAndOn(0, 1, 600, button);

                Toast toast = Toast.makeText(context,
                        context.getString(R.string.inDevelopment), Toast.LENGTH_LONG);

                // Center the Toast text
                final TextView vv = (TextView) toast.getView().findViewById(android.R.id.message);

                if (vv != null) {
                    vv.setGravity(Gravity.CENTER);
                }

                toast.show();
            }
        });

        dialog.setOnClickListener(new android.view.View.OnClickListener()
        {
            public void onClick(View v)
            {
                interfaceClass inf = new interfaceClass(playMusic.context);
                inf.vibrateDevice();

                if(!kDialog) {
                    // kDialog is the only check made before execute runs the optimizeMusicAsync
                    // task with the stored context.
                    new optimizeMusicFiles.optimizeMusicAsync(context).execute();
                }
            }
        });
    }

    //////////////////////////////////////////////////////////////////////////
    /** @method useVolumeButtonsForNextTrack
     * Using volume buttons for next track control
     */
    public void useVolumeButtonsForNextTrack(TextView button)
    {
        // Reuses the receiver held by playMusic rather than creating one, so
        // playMusic.volumeButtonsRec must be set before this runs, or checkDBase throws
        // NullPointerException.
        final volumeButtonsReceiver volumeButtonsRec = playMusic.volumeButtonsRec;

        // 0 shows the False text; a click writes 1 when the value is 0 and 0 from any other value.
        if(volumeButtonsRec.checkDBase() == 0)
        {
            button.setText(context.getString(R.string.volumeButtonsTextFalse));
        }
        else
        {
            button.setText(context.getString(R.string.volumeButtonsTextTrue));
        }

        button.setOnClickListener(new android.view.View.OnClickListener()
        {
            public void onClick(View v)
            {
                interfaceClass inf = new interfaceClass(playMusic.context);
                inf.vibrateDevice();

                if(volumeButtonsRec.checkDBase() == 0) //Settings are FALSE so set TRUE
                {
                    volumeButtonsRec.updateDBase(1);
                    button.setText(context.getString(R.string.volumeButtonsTextTrue));
                }
                else //Settings are TRUE so set FALSE
                {
                    volumeButtonsRec.updateDBase(0);
                    button.setText(context.getString(R.string.volumeButtonsTextFalse));

                }

                animations.alphaAnimationAndOn(0,1,650,button);
            }
        });

    }

    //////////////////////////////////////////////////////////////////////////
    /** @method sleepMode
     * Sleeping mode - timer that fires the sleep alarm
     */
    public void sleepMode(final TextView button, final TextView periodView)
    {
        // sleepModeData is the on/off flag (default 0) and sleepModePeriod the period in minutes
        // (default 1); both live in the sleepMode file, separate from the sleepModeAlarmSetAt file
        // that setAlarm writes.
        SharedPreferences getPrefs = context.getSharedPreferences("sleepMode", Context.MODE_PRIVATE);
        int restoredInt = getPrefs.getInt("sleepModeData", 0);
        int minutes = getPrefs.getInt("sleepModePeriod", 1);

        timePeriod = minutes;

        if(restoredInt==0)
        {
            button.setText(context.getString(R.string.sleepModeTextFalse));
        }
        else
        {
            button.setText(context.getString(R.string.sleepModeTextTrue));
        }

        // The runnable reposts itself every 1000 ms, so the countdown refreshes once a second
        // while it stays queued; initCheckAlarm changes the text only while the flag is 1.
        handler = new Handler();
        runable = new Runnable()
        {

            @Override
            public void run()
            {
                initCheckAlarm(button);

                handler.postDelayed(this, 1000);
            }
        };

        // The first refresh runs one second later on this thread's looper, after this method has
        // already assigned alarmLog below.
        handler.postDelayed(runable, 1000);

        periodView.setText(context.getString(R.string.sleepModeTime) + "\n" + timePeriod + " minutes");

        // cancelAlarm is static and writes its label through alarmLog, so this assignment must
        // happen before cancelAlarm can update the view.
        alarmLog = button;

        button.setOnClickListener(new android.view.View.OnClickListener()
        {
            public void onClick(View v)
            {
                interfaceClass inf = new interfaceClass(playMusic.context);
                inf.vibrateDevice();

                SharedPreferences getPrefs = context.getSharedPreferences("sleepMode", Context.MODE_PRIVATE);
                int restoredInt = getPrefs.getInt("sleepModeData", 0);

                if(restoredInt==0) //Settings are FALSE so set TRUE
                {
                    SharedPreferences.Editor editor = context.getSharedPreferences("sleepMode", Context.MODE_PRIVATE).edit();
                    editor.putInt("sleepModeData", 1);
                    editor.commit();
                    editor.apply();
                    button.setText(context.getString(R.string.sleepModeTextTrue));

                    // Turning on schedules the broadcast timePeriod minutes from now and refreshes
                    // the label at once, e.g. a 30-minute period shows about 30.00 minutes.
                    setAlarm(timePeriod);
                    initCheckAlarm(button);
                }
                else
                {
                    SharedPreferences.Editor editor = context.getSharedPreferences("sleepMode", Context.MODE_PRIVATE).edit();
                    editor.putInt("sleepModeData", 0);
                    editor.commit();
                    editor.apply();
                    button.setText(context.getString(R.string.sleepModeTextFalse));

                    // Turning off cancels the broadcast, which also resets the label through
                    // alarmLog; initCheckAlarm then leaves the text alone because the flag was
                    // already written as 0.
                    cancelAlarm();
                    initCheckAlarm(button);
                }

                animations.alphaAnimationAndOn(0,1,650,button);
            }
        });

        periodView.setOnClickListener(new android.view.View.OnClickListener()
        {
            public void onClick(View v)
            {
                interfaceClass inf = new interfaceClass(playMusic.context);
                inf.vibrateDevice();

                // The period doubles while it is at most 240, so from the default 1 it goes 1, 2,
                // 4 ... 128, 256, and the click at 256 resets it to 1; 256 is reachable because
                // the check happens before doubling.
                int maxTimeToCount = 240; //total count in minutes

                if(timePeriod <= maxTimeToCount)
                {
                    // Only the stored period changes; an alarm already scheduled keeps its time
                    // until the sleep button is toggled off and on again.
                    timePeriod = timePeriod*2;

                    SharedPreferences.Editor editor = context.getSharedPreferences("sleepMode", Context.MODE_PRIVATE).edit();
                    editor.putInt("sleepModePeriod", timePeriod);
                    editor.commit();
                    editor.apply();

                    periodView.setText(context.getString(R.string.sleepModeTime) + "\n" + timePeriod + " minutes");
                    animations.alphaAnimationAndOn(0,1,300,periodView);
                }
                else //start from 1 minute period
                {
                    timePeriod = 1;

                    SharedPreferences.Editor editor = context.getSharedPreferences("sleepMode", Context.MODE_PRIVATE).edit();
                    editor.putInt("sleepModePeriod", timePeriod);
                    editor.commit();
                    editor.apply();

                    periodView.setText(context.getString(R.string.sleepModeTime) + "\n" + timePeriod + " minutes");
                    animations.alphaAnimationAndOn(0,1,300,periodView);
                }

            }
        });

    }

    //////////////////////////////////////////////////////////////////////////
    /** @method setAlarm
     * set alarm from sleeping mode
     */
    public void setAlarm(int time)
    {
        // Every call builds the same broadcast intent with request code 0 and no flags, and the
        // result replaces the static pendingIntent that cancelAlarm later cancels.
        Intent intent = new Intent(context, sleepAlarmReceiver.class);
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Minutes to milliseconds, computed in int before widening to float; e.g. 30 gives
        // 1,800,000 ms, and the largest period, 256, gives 15,360,000, well inside int range.
        float toMills = time * 60 * 1000;

        Calendar calendar  = Calendar.getInstance();
        // Left unchanged, so it holds the scheduling moment while calendar is moved forward.
        Calendar calendar_empty  = Calendar.getInstance();

        calendar.setTimeInMillis(System.currentTimeMillis());

        calendar.add(Calendar.MILLISECOND, (int)toMills);
        // RTC fires at the wall-clock time without waking the device; the interval argument passed
        // is 0.
        am.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), 0, pendingIntent);

        // setTo is the absolute fire time that initCheckAlarm counts down to; setAt keeps the
        // moment of scheduling.
        SharedPreferences.Editor editor = context.getSharedPreferences("sleepModeAlarmSetAt", Context.MODE_PRIVATE).edit();
        editor.putLong("setAt",calendar_empty.getTimeInMillis());
        editor.putLong("setTo",calendar.getTimeInMillis());
        editor.commit();
        editor.apply();

    }

    //////////////////////////////////////////////////////////////////////////
    /** @method cancelAlarm
     * cancel alarm from sleeping mode
     */
    public static void cancelAlarm()
    {
        // Needs both a pending intent from setAlarm and a context from the constructor; alarmLog,
        // set in sleepMode, is written without a null check.
        if (pendingIntent != null && context != null)
        {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pendingIntent);
            alarmLog.setText(context.getString(R.string.sleepModeTextFalse));
            // Clearing the field makes a repeated cancel a no-op.
            pendingIntent = null;
            interfaceClass.callGc();
        }
    }

    //////////////////////////////////////////////////////////////////////////
    /** @method initCheckAlarm
     * show minutes left until the sleep mode alarm
     */
    public void initCheckAlarm(final TextView tv)
    {
        // While the flag is 0 the label is not touched, so a stopped timer keeps the text the
        // toggle set.
        SharedPreferences getPrefs = context.getSharedPreferences("sleepMode", Context.MODE_PRIVATE);
        int restoredInt = getPrefs.getInt("sleepModeData", 0);

        if(restoredInt==1)
        {
            SharedPreferences getPrefs_time = context.getSharedPreferences("sleepModeAlarmSetAt", Context.MODE_PRIVATE);
            long timeToAt = getPrefs_time.getLong("setTo",0);

            Calendar calendar_empty  = Calendar.getInstance();

            // Minutes remaining until the stored fire time, e.g. setTo 90,000 ms ahead of now
            // gives 90000 / 1000 / 60 = 1.50. After the fire time the value turns negative. With
            // no setTo stored, the default 0 makes it a large negative number.
            float timeLeft = (timeToAt - calendar_empty.getTimeInMillis())/1000.0f/60.0f;

            String toString = String.format(Locale.US,"%.2f", timeLeft);

            tv.setText(context.getString(R.string.sleepModeTextTrue) + " " + toString + " minutes");
        }
    }

    //////////////////////////////////////////////////////////////////////////
    /** @method resetSettings
     * Reset settings to default ones
     */
    public void resetSettings(TextView tv)
    {
        // The click only vibrates, fades the view and shows the in-development toast; no setting
        // is changed.
        tv.setOnClickListener(new android.view.View.OnClickListener()
        {

            public void onClick(View v)
            {
                interfaceClass inf = new interfaceClass(playMusic.context);
                inf.vibrateDevice();

                animations.alphaAnimationAndOn(0,1,600,tv);
                Toast toast=Toast.makeText(context,
                        context.getString(R.string.inDevelopment),Toast.LENGTH_LONG);
                final TextView vv = (TextView) toast.getView().findViewById(android.R.id.message);

                if( vv != null)
                {
                    vv.setGravity(Gravity.CENTER);
                }

                toast.show();

            }
        });
    }
}
