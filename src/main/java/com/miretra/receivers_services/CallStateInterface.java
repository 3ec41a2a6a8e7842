/*
 * Pauses the main and external players when a call broadcast arrives and resumes them when the
 * call ends, unless the stored playDuringCall setting is 1. pauseForCall sets a flag for each
 * player it paused: playMusic.stopedFromPlaying for the main one and the static
 * externalStopedFromPlaying for the external one. resumeAfterCall resumes only a player whose flag
 * is set, clearing that flag first. The receivers act only once they are registered for the
 * matching actions, and the Context given to the constructor backs every preference read and
 * write.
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

/**
 * Keeps the play-during-calls setting and holds the receivers for the "OUTGOING", "INCOMING" and
 * "ENDED" broadcasts sent by CallStateReceiver.
 */
public class CallStateInterface {
    /**
     * Set by the constructor and used only to open the "callData" preferences.
     */
    private Context context = null;

    // playMusic.stopedFromPlaying marks the main player; this marks the external one.
    private static boolean externalStopedFromPlaying = false;

    /**
     * Outgoing and incoming calls are handled the same way; both only call pauseForCall.
     */
    public BroadcastReceiver outgoingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            pauseForCall();
        }
    };

    public BroadcastReceiver incomingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            pauseForCall();
        }
    };

    public BroadcastReceiver endedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            resumeAfterCall();
        }
    };

    public CallStateInterface(Context c) {
        context = c;
    }

    /**
     * Pauses whichever player is playing unless music may play during calls (setting 1).
     */
    private void pauseForCall() {
        // With the setting at 1 no flag is set here, so the following ENDED broadcast has nothing
        // new to resume.
        if (checkDBase() == 1) {
            return;
        }

        // isPlaying is checked so that a track the user had already paused is not marked and then
        // started again when the call ends.
        if (playMusic.playMusicIsActive && wex_mediaPlayer.mainPlayer != null && wex_mediaPlayer.mainPlayer.isPlaying()) {
            UserInterface_mplayer.pauseTrackExternal();
            playMusic.stopedFromPlaying = true;
        }

        if (playMusic_EXTERNAL.EXTERNAL_PLAYING && playMusic_EXTERNAL.muf != null
                && playMusic_EXTERNAL.muf.mediaPlayer.mainPlayer != null
                && playMusic_EXTERNAL.muf.mediaPlayer.mainPlayer.isPlaying()) {
            playMusic_EXTERNAL.muf.pauseTrackExternal();
            externalStopedFromPlaying = true;
        }
    }

    /**
     * Resumes only what a call paused.
     */
    private void resumeAfterCall() {
        // The flag is cleared even when the main player is no longer active, so it cannot resume
        // playback after some later call.
        if (playMusic.stopedFromPlaying) {
            playMusic.stopedFromPlaying = false;
            if (playMusic.playMusicIsActive) {
                UserInterface_mplayer.playTrackExternal();
            }
        }

        if (externalStopedFromPlaying) {
            externalStopedFromPlaying = false;
            // The external player may have stopped during the call; in that case the flag is only
            // cleared.
            if (playMusic_EXTERNAL.EXTERNAL_PLAYING && playMusic_EXTERNAL.muf != null) {
                playMusic_EXTERNAL.muf.playTrackExternal();
            }
        }
    }

    /**
     * 1 lets music play during calls. A missing key reads as 0.
     */
    public int checkDBase() {
        SharedPreferences sharedpreferences_callData = context.getSharedPreferences("callData", Context.MODE_PRIVATE);
        return sharedpreferences_callData.getInt("playDuringCall", 0);
    }

    public void updateDBase(int a) {
        SharedPreferences.Editor dBaseEditor = context.getSharedPreferences("callData", Context.MODE_PRIVATE).edit();
        dBaseEditor.putInt("playDuringCall", a);
        // commit writes synchronously, so the next checkDBase already returns the new value.
        dBaseEditor.commit();
    }
}
