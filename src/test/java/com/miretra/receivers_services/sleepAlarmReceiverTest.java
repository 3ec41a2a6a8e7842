/*
 * Checks the sleep-mode path end to end under Robolectric at SDK 35. Playback is started with the
 * musicControlServiceTest helpers, and tapping the sleep text in the settings activity must store
 * 1 under "sleepMode"/"sleepModeData" and schedule an alarm. Firing that alarm's PendingIntent by
 * hand must pause the main player, show "paused" on the play/pause control, store 0 and reset the
 * text.
 */
package com.miretra.receivers_services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.widget.TextView;

import com.miretra.activities_mplayer.settings;
import com.miretra.controller_mplayer.UserInterface_mplayer;
import com.miretra.controller_mplayer.wex_mediaPlayer;
import com.miretra.mplayer.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;


import host.Host;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class sleepAlarmReceiverTest {

    /**
     * Runs after every test, even one whose assertion threw, so musicControlServiceTest.quiet is
     * always applied.
     */
    @After
    public void end() {
        musicControlServiceTest.quiet();
    }

    @Test
    public void sleepModeAlarmStopsTheMusicAndTurnsSleepModeOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        musicControlServiceTest.startPlaying();
        TextView sleep = Robolectric.buildActivity(settings.class).setup().get().findViewById(R.id.sleepModeText);

        sleep.performClick();
        Host.idleFor(1000);
        assertTrue(sleep.getText().toString().startsWith(app.getString(R.string.sleepModeTextTrue)));
        // The getInt default of 0 means a missing key fails here, just as a stored 0 would.
        assertEquals(1, app.getSharedPreferences("sleepMode", 0).getInt("sleepModeData", 0));
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Takes the alarm the tap just scheduled. Sending its operation below delivers it at once,
        // without waiting for its trigger time.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();

        assertTrue(musicControlServiceTest.playing());
        alarm.operation.send();
        Host.idleFor(0);

        assertFalse(wex_mediaPlayer.mainPlayer.isPlaying());
        assertEquals("paused", UserInterface_mplayer.play_pause.getText().toString());
        // The getInt default is 1 this time, so the check passes only if 0 was actually written.
        assertEquals(0, app.getSharedPreferences("sleepMode", 0).getInt("sleepModeData", 1));
        Host.idleFor(1000);
        assertEquals(app.getString(R.string.sleepModeTextFalse), sleep.getText().toString());
    }
}
