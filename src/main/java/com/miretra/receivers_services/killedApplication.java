/*
 * Runs the shutdown work when the app's task is removed, in a fixed order. It first reads the
 * playback position and frees both players, then removes the control service, notification 0 and
 * any pending sleep alarm. It then resets sleep mode and the stored app and player status, and
 * finally records appGotKilled together with the track name and the position read at the start.
 */
package com.miretra.receivers_services;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.miretra.activities_mplayer.playMusic_EXTERNAL;
import com.miretra.controller_mplayer.wex_mediaPlayer;
import com.miretra.database.simpleKeepers;
import com.miretra.debug.errorHandles;

/**
 * Started by playMusic. When the app is removed from the recent tasks it stops the music, removes
 * the notification and the sleep alarm, and records appGotKilled so the next start shows it.
 */
public class killedApplication extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service only waits for onTaskRemoved, and START_NOT_STICKY stops the system from
        // recreating it after the process dies.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        int position = 0;

        if (wex_mediaPlayer.mainPlayer != null) {
            try {
                // The position is read before stop. If either call throws, position keeps the
                // value read so far, which is 0 if the read itself failed.
                position = wex_mediaPlayer.mainPlayer.getCurrentPosition();
                wex_mediaPlayer.mainPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            // release runs even when stop threw. The field is then nulled and trackIsReady reset,
            // so later checks see no player.
            wex_mediaPlayer.mainPlayer.release();
            wex_mediaPlayer.mainPlayer = null;
            wex_mediaPlayer.trackIsReady = false;
        }

        if (playMusic_EXTERNAL.muf != null) {
            playMusic_EXTERNAL.muf.mediaPlayer.stopMediaPlayer();
        }

        stopService(new Intent(this, musicControlService.class));
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 0 is the notification that musicControlService also cancels in its onDestroy.
        mNotificationManager.cancel(0);

        // Same component and request code as UserInterface_settings.setAlarm, so this matches it.
        PendingIntent sleepAlarm = PendingIntent.getBroadcast(this, 0, new Intent(this, sleepAlarmReceiver.class), PendingIntent.FLAG_NO_CREATE);
        // FLAG_NO_CREATE returns null when no such alarm exists, so nothing is created just to be
        // cancelled.
        if (sleepAlarm != null) {
            ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(sleepAlarm);
            sleepAlarm.cancel();
        }
        SharedPreferences.Editor editor = getSharedPreferences("sleepMode", Context.MODE_PRIVATE).edit();
        // 0 is the same value sleepAlarmReceiver stores when the alarm fires.
        editor.putInt("sleepModeData", 0);
        editor.commit();

        simpleKeepers.setAppStatus(this, false);
        simpleKeepers.setPlayerStatus(this, false);

        new errorHandles(this).setError(errorHandles.ERROR_CODE.appGotKilled);
        // nameOfTrack is a static field that is not cleared above, so it still names the track
        // whose position was read.
        errorHandles.setCurrentTrack_and_Position(this, wex_mediaPlayer.nameOfTrack, position);

        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
