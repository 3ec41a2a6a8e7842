package com.miretra.receivers_services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Handler;

import com.miretra.activities_mplayer.playMusic;
import com.miretra.controller_mplayer.UserInterface_mplayer;

/**
 * Registered by playMusic for android.media.VOLUME_CHANGED_ACTION. While "volumeButtonsMove" is 1
 * a change of the music volume skips to the next track, once per press.
 */
public class volumeButtonsReceiver extends BroadcastReceiver {

    // Hidden extra of VOLUME_CHANGED_ACTION naming the stream that changed.
    private static final String EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";
    private static final long HOLD_OFF_MS = 1000;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction())) {
            return;
        }
        if (intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1) != AudioManager.STREAM_MUSIC) {
            return;
        }

        if (playMusic.playMusicIsActive && playMusic.canChangeSongOnVolumeButtons && checkDBase() == 1) {
            // One press can fire several broadcasts, so further ones are ignored for a moment.
            playMusic.canChangeSongOnVolumeButtons = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    playMusic.canChangeSongOnVolumeButtons = true;
                }
            }, HOLD_OFF_MS);

            UserInterface_mplayer.nextTrackExternal();
        }
    }

    /**
     * A missing key reads as 0 (off).
     */
    public int checkDBase() {
        SharedPreferences sharedpreferences_volumeButtons = playMusic.context.getSharedPreferences("volumeButtons", Context.MODE_PRIVATE);
        return sharedpreferences_volumeButtons.getInt("volumeButtonsMove", 0);
    }

    public void updateDBase(int a) {
        SharedPreferences sharedpreferences_volumeButtons = playMusic.context.getSharedPreferences("volumeButtons", Context.MODE_PRIVATE);
        SharedPreferences.Editor dBaseEditor = sharedpreferences_volumeButtons.edit();
        dBaseEditor.putInt("volumeButtonsMove", a);
        dBaseEditor.commit();
    }
}
