package com.miretra.receivers_services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.miretra.activities_mplayer.playMusic;
import com.miretra.activities_mplayer.playMusic_EXTERNAL;
import com.miretra.controller_mplayer.UserInterface_mplayer;

/**
 * Receiver for headset broadcasts: pauses and adjusts volume for both the built-in player and the
 * external player, depending on which one is active.
 */
public class HeadsetPlugReceiver extends BroadcastReceiver {
    private String tag = "headsetDetector TAG - ";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only ACTION_HEADSET_PLUG with state 0 (unplugged) is handled. A plug-in (state 1) and
        // any other action delivered to this receiver are ignored.
        if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG) && intent.getIntExtra("state", 0) == 0) {
            Log.w(tag, "Headset unplugged!");

            // Simple music controller
            if (playMusic.playMusicIsActive) {
                // Pause only when the stored setting allows it and the track is currently playing.
                String play_pause_text = UserInterface_mplayer.play_pause.getText().toString();
                // A stored 0 allows the pause. 0 is also what checkDBase returns when the setting
                // was never saved.
                if(checkDBase() == 0 && !play_pause_text.equals("play")) {
                    UserInterface_mplayer.pauseTrackExternal();
                    // Set only when this receiver actually paused a playing track, so only that
                    // track is marked for resuming.
                    UserInterface_mplayer.playBackWhenPlugedIn = true;
                }
                UserInterface_mplayer.manualVolumeControlls(3);
            }

            // External player.
            if (playMusic_EXTERNAL.EXTERNAL_PLAYING) {
                playMusic_EXTERNAL.muf.pauseTrackExternal();
                playMusic_EXTERNAL.muf.manualVolumeControlls(3);
            }
        }
    }

    /**
     * Reads through the static playMusic.context, so that context must be set before a broadcast
     * arrives. A missing key reads as 0.
     */
    public int checkDBase() {
        SharedPreferences sharedpreferences_headsetData = playMusic.context.getSharedPreferences("headsetData", Context.MODE_PRIVATE);
        return sharedpreferences_headsetData.getInt("headsetPlayStop", 0);
    }

    /**
     * Writes the value that checkDBase reads on the next broadcast.
     */
    public void updateDBase(int a) {
        SharedPreferences sharedpreferences_headsetData = playMusic.context.getSharedPreferences("headsetData", Context.MODE_PRIVATE);
        SharedPreferences.Editor dBaseEditor = sharedpreferences_headsetData.edit();
        dBaseEditor.putInt("headsetPlayStop", a);

        //Commit or apply changes.
        //Actually, you don’t need to call both. SharedPreferences.Editor.commit() is a longer blocking call that returns a boolean to
        //indicate whether the changes have been committed to the disk. By contrast, apply() commits the changes to the shared preference
        //in memory and then starts an asynchronous commit to the disk. You can check for errors afterwards with SharedPreferences.OnSharedPreferenceChangeListener.
        dBaseEditor.commit();
        dBaseEditor.apply();
    }

}
