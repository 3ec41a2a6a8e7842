/*
 * Pauses the main player only when its track is actually playing, and pauses the external player
 * whenever it is marked as playing. It then stores sleepModeData as 0 and, if the settings label
 * exists, shows the sleep-mode-off text.
 */
package com.miretra.receivers_services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.miretra.activities_mplayer.playMusic;
import com.miretra.activities_mplayer.playMusic_EXTERNAL;
import com.miretra.controller_mplayer.UserInterface_mplayer;
import com.miretra.controller_mplayer.wex_mediaPlayer;
import com.miretra.controller_settings.UserInterface_settings;
import com.miretra.mplayer.R;

/**
 * The sleep-mode alarm set by UserInterface_settings.setAlarm: stops the music and turns sleep mode
 * off.
 */
public class sleepAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only a playing main track is paused; a stopped or absent player is left alone.
        if (playMusic.playMusicIsActive && wex_mediaPlayer.mainPlayer != null && wex_mediaPlayer.mainPlayer.isPlaying()) {
            UserInterface_mplayer.pauseTrackExternal();
        }

        if (playMusic_EXTERNAL.EXTERNAL_PLAYING && playMusic_EXTERNAL.muf != null) {
            playMusic_EXTERNAL.muf.pauseTrackExternal();
        }

        // Sleep mode is cleared whether or not anything was playing, so the stored state is off
        // after every alarm.
        SharedPreferences.Editor editor = context.getSharedPreferences("sleepMode", Context.MODE_PRIVATE).edit();
        editor.putInt("sleepModeData", 0);
        editor.commit();

        // The settings screen keeps its sleep-mode label here while it is open.
        if (UserInterface_settings.alarmLog != null) {
            // The text comes from the receiver's own context, so it can be set without the
            // settings screen's context.
            UserInterface_settings.alarmLog.setText(context.getString(R.string.sleepModeTextFalse));
        }
    }
}
