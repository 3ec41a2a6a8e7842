/*
 * Checks that removing the app from recents tears playback down and that the next launch reports
 * it. The test starts playing, turns sleep mode on from settings, and runs the notification and
 * killedApplication services with the intents the app queued. It confirms that a notification and
 * one alarm exist before the removal. onTaskRemoved must then clear the player, notification,
 * alarm and sleep-mode value, mark app and player as stopped, save the current track and stop the
 * service. A player started afterwards with its static state reset shows the general and
 * app-killed error toasts.
 */
package com.miretra.receivers_services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;

import com.miretra.activities_mplayer.playMusic;
import com.miretra.activities_mplayer.settings;
import com.miretra.controller_mplayer.wex_mediaPlayer;
import com.miretra.database.simpleKeepers;
import com.miretra.debug.errorHandles;
import com.miretra.mplayer.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import host.Host;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class killedApplicationTest {

    @After
    public void end() {
        musicControlServiceTest.quiet();
    }

    @Test
    public void removedFromRecentsStopsEverythingAndTheNextStartShowsIt() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        AlarmManager am = app.getSystemService(AlarmManager.class);
        musicControlServiceTest.startPlaying();
        Robolectric.buildActivity(settings.class).setup().get().findViewById(R.id.sleepModeText).performClick();
        // The queue is drained once, and each service is then built from its own intent.
        Map<String, Intent> started = startedServices(app);
        Robolectric.buildService(musicControlService.class, started.get(musicControlService.class.getName())).create().startCommand(0, 1);
        killedApplication killed = Robolectric.buildService(killedApplication.class, started.get(killedApplication.class.getName()))
                .create().startCommand(0, 1).get();
        assertNotNull(shadowOf(nm).getNotification(0));
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
        String track = wex_mediaPlayer.nameOfTrack;

        killed.onTaskRemoved(new Intent());

        assertNull(wex_mediaPlayer.mainPlayer);
        assertNull(shadowOf(nm).getNotification(0));
        assertEquals(0, shadowOf(am).getScheduledAlarms().size());
        // Reading with a default of 1 shows that 0 was actually stored, not merely absent.
        assertEquals(0, app.getSharedPreferences("sleepMode", 0).getInt("sleepModeData", 1));
        assertFalse(simpleKeepers.getAppStatus(app));
        assertFalse(simpleKeepers.getPlayerStatus(app));
        assertEquals(track, errorHandles.getCurrentTrack_and_Position(app)[1]);
        assertTrue(shadowOf(killed).isStoppedBySelf());
        // The app-killed toast only appears on the next launch.
        assertFalse(ShadowToast.showedToast(app.getString(R.string.errorAppGotKilled)));

        // Reset as a new process would start.
        playMusic.context = null;
        playMusic.playMusicIsActive = false;
        Host.startPlayer();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.errorGeneralMsg)));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.errorAppGotKilled)));
    }

    /** The services the app asked the system to start, by class. */
    private static Map<String, Intent> startedServices(Application app) {
        // Drains every queued service start; a later start of the same class replaces the earlier
        // intent, so the last one is kept.
        Map<String, Intent> byClass = new HashMap<>();
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            byClass.put(i.getComponent().getClassName(), i);
        }
        return byClass;
    }
}
