package com.miretra.receivers_services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.miretra.activities_mplayer.playMusic;
import com.miretra.controller_mplayer.UserInterface_mplayer;
import com.miretra.controller_mplayer.wex_mediaPlayer;

/**
 * Started by wex_mediaPlayer.playTrack for every track: keeps the player's ongoing notification
 * (id 0) for the current track. Stopping the service removes it.
 */
public class musicControlService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        buildNotification("play");
        return START_NOT_STICKY;
    }

    /**
     * "pause" shows the PLAY action (the player is paused), anything else the PAUSE action.
     */
    public static void buildNotification(String state) {
        // The notification is built through the player's interface, which needs its context.
        if (playMusic.context == null) {
            return;
        }
        UserInterface_mplayer.currentTrackNotification(wex_mediaPlayer.nameOfTrack, "pause".equals(state) ? 1 : 0);
    }

    @Override
    public void onDestroy() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(0);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
