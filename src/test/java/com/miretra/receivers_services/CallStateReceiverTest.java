/*
 * Checks how phone-state and outgoing-call broadcasts pause and resume a playing player. Each test
 * starts playback through musicControlServiceTest.startPlaying and releases the player afterwards
 * with quiet. phone sends the system broadcast and idles the main looper, so the receiver's work
 * has run before the assertions. The playMusicDuringCall toggle on the settings screen decides
 * whether an outgoing call pauses, and CallStateInterface.checkDBase reads that choice back as 1
 * or 0.
 */
package com.miretra.receivers_services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.miretra.activities_mplayer.settings;
import com.miretra.controller_mplayer.UserInterface_mplayer;
import com.miretra.controller_mplayer.wex_mediaPlayer;
import com.miretra.mplayer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


import host.Host;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CallStateReceiverTest {

    private Application app;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        musicControlServiceTest.startPlaying();
    }

    @After
    public void end() {
        musicControlServiceTest.quiet();
    }

    @Test
    public void incomingCallPausesAndItsEndResumes() {
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        assertFalse(wex_mediaPlayer.mainPlayer.isPlaying());
        assertEquals("paused", UserInterface_mplayer.play_pause.getText().toString());
        // Answering keeps the music paused.
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertFalse(wex_mediaPlayer.mainPlayer.isPlaying());

        // The end of the call resumes playback and restores the button text.
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertTrue(wex_mediaPlayer.mainPlayer.isPlaying());
        assertEquals("playing", UserInterface_mplayer.play_pause.getText().toString());
    }

    @Test
    public void outgoingCallPausesUnlessPlayDuringCallsIsOne() {
        TextView setting = Robolectric.buildActivity(settings.class).setup().get().findViewById(R.id.playMusicDuringCall);
        // The toggle starts off, so outgoing calls pause.
        assertEquals(app.getString(R.string.playMusicDuringCall_False), setting.getText().toString());

        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
        Host.idleFor(0);
        assertFalse(wex_mediaPlayer.mainPlayer.isPlaying());
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertFalse(wex_mediaPlayer.mainPlayer.isPlaying());
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertTrue(wex_mediaPlayer.mainPlayer.isPlaying());

        // Turning the toggle on stores 1, and answering then leaves music playing.
        setting.performClick();
        assertEquals(app.getString(R.string.playMusicDuringCall_True), setting.getText().toString());
        assertEquals(1, new CallStateInterface(app).checkDBase());
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertTrue(wex_mediaPlayer.mainPlayer.isPlaying());
        // The call is ended before the toggle is switched back, so the next step starts from an
        // idle phone.
        phone(TelephonyManager.EXTRA_STATE_IDLE);

        setting.performClick();
        // Switching back stores 0, and an incoming call pauses again.
        assertEquals(0, new CallStateInterface(app).checkDBase());
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        assertFalse(wex_mediaPlayer.mainPlayer.isPlaying());
        phone(TelephonyManager.EXTRA_STATE_IDLE);
    }

    @Test
    public void endOfCallLeavesMusicPausedBeforeTheCallPaused() {
        // The user pauses before the call, so its end must not resume playback.
        UserInterface_mplayer.play_pause.performClick();
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertFalse(wex_mediaPlayer.mainPlayer.isPlaying());
        assertEquals("paused", UserInterface_mplayer.play_pause.getText().toString());
    }

    /** The system's phone-state broadcast. */
    private void phone(String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        Host.idleFor(0);
    }
}
