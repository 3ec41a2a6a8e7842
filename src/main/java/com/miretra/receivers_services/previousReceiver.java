/*
 * Moves the main player to the previous track when the notification's previous action fires. It
 * does nothing while playMusic.playMusicIsActive is false.
 */
package com.miretra.receivers_services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miretra.activities_mplayer.playMusic;
import com.miretra.controller_mplayer.UserInterface_mplayer;

/**
 * The notification's previous action.
 */
public class previousReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (playMusic.playMusicIsActive) {
            UserInterface_mplayer.preTrackExternal();
        }
    }
}
