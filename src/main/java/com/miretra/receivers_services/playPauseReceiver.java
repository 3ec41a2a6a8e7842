/*
 * Chooses the action from the main play/pause button's text: "playing" pauses, "paused" plays, and
 * any other text does nothing.
 */
package com.miretra.receivers_services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miretra.activities_mplayer.playMusic;
import com.miretra.controller_mplayer.UserInterface_mplayer;

/**
 * The notification's play/pause action: toggles the main player.
 */
public class playPauseReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both checks come first because the button is a static field that can be null, and it is
        // read immediately afterwards.
        if (!playMusic.playMusicIsActive || UserInterface_mplayer.play_pause == null) {
            return;
        }

        String state = UserInterface_mplayer.play_pause.getText().toString();
        if (state.equals("playing")) {
            UserInterface_mplayer.pauseTrackExternal();
        } else if (state.equals("paused")) {
            UserInterface_mplayer.playTrackExternal();
        }
    }
}
