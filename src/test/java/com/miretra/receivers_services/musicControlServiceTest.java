/*
 * Tests the playback notification built by musicControlService and holds the helpers the other
 * receiver tests use. startPlaying resets the player's static state, opens it on the stub library
 * and waits until the main player plays, and quiet releases it. playing and settle poll for
 * playback while tracks load off the main thread. The test runs the service with the last intent
 * the app started and presses notification actions 0, 1 and 2. These go back, toggle play and
 * pause, and skip forward, and the test checks the player, the button and the action title after
 * each.
 */
package com.miretra.receivers_services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.miretra.activities_mplayer.playMusic;
import com.miretra.controller_mplayer.UserInterface_mplayer;
import com.miretra.controller_mplayer.wex_mediaPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.function.BooleanSupplier;

import host.Host;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class musicControlServiceTest {

    private Application app;
    private NotificationManager nm;

    @Before
    public void player() {
        app = RuntimeEnvironment.getApplication();
        nm = app.getSystemService(NotificationManager.class);
        startPlaying();
    }

    @After
    public void end() {
        quiet();
    }

    @Test
    public void notificationButtonsControlThePlayer() throws Exception {
        ServiceController<musicControlService> service = startedService();
        Notification n = shadowOf(nm).getNotification(0);
        // The notification is ongoing and its text ends with the current track name.
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertTrue(shadowOf(n).getContentText().toString().endsWith(wex_mediaPlayer.nameOfTrack));
        assertEquals("PAUSE", n.actions[1].title);

        // Action 1 pauses, and its title turns to PLAY.
        press(1);
        assertFalse(wex_mediaPlayer.mainPlayer.isPlaying());
        assertEquals("paused", UserInterface_mplayer.play_pause.getText().toString());
        assertEquals("PLAY", shadowOf(nm).getNotification(0).actions[1].title);

        press(1);
        assertTrue(wex_mediaPlayer.mainPlayer.isPlaying());
        assertEquals("PAUSE", shadowOf(nm).getNotification(0).actions[1].title);

        String first = wex_mediaPlayer.nameOfTrack;
        // Action 2 skips forward to another track.
        press(2);
        assertNotEquals(first, wex_mediaPlayer.nameOfTrack);
        assertTrue(playing());
        // The skip started the service again, and running that start refreshes the notification
        // text.
        startedService();
        assertTrue(shadowOf(shadowOf(nm).getNotification(0)).getContentText().toString().endsWith(wex_mediaPlayer.nameOfTrack));

        // Action 0 goes back to the first track.
        press(0);
        assertEquals(first, wex_mediaPlayer.nameOfTrack);
        assertTrue(playing());

        // Destroying the service removes the notification.
        service.destroy();
        assertNull(shadowOf(nm).getNotification(0));
    }

    /** Runs the notification service the player last started, as the system does. */
    private ServiceController<musicControlService> startedService() {
        // Drains every queued start and keeps the last, which must carry the
        // "com.miretra.mplayer.NULL" action.
        Intent started = shadowOf(app).getNextStartedService();
        Intent last = started;
        while (started != null) {
            last = started;
            started = shadowOf(app).getNextStartedService();
        }
        assertEquals("com.miretra.mplayer.NULL", last.getAction());
        return Robolectric.buildService(musicControlService.class, last).create().startCommand(0, 1);
    }

    private void press(int action) throws Exception {
        // Sends the pending intent behind the chosen action and idles so it takes effect.
        shadowOf(nm).getNotification(0).actions[action].actionIntent.send();
        Host.idleFor(0);
    }

    /** Opens the app on stubs/music as a new process would find it and starts playing. */
    static playMusic startPlaying() {
        Host.install(new File("stubs/music"));
        // These fields are static and outlive a test, so each is reset; clearing mainPlayer keeps
        // an earlier test's player out of this one.
        playMusic.context = null;
        playMusic.playMusicIsActive = false;
        playMusic.stopedFromPlaying = false;
        playMusic.canChangeSongOnVolumeButtons = true;
        wex_mediaPlayer.mainPlayer = null;
        playMusic player = Host.startPlayer();
        // Play is pressed once the player is up, and playing waits for the track to load.
        UserInterface_mplayer.play_pause.performClick();
        assertTrue(playing());
        return player;
    }

    /** Ends a test with no track loading and the player gone, as when the process ends. */
    static void quiet() {
        // Releases and clears the shared player; when none exists it does nothing.
        if (wex_mediaPlayer.mainPlayer != null) {
            wex_mediaPlayer.mainPlayer.release();
            wex_mediaPlayer.mainPlayer = null;
        }
    }

    /** Lets the device run until the main player plays (a track loads in the background). */
    static boolean playing() {
        return settle(() -> wex_mediaPlayer.mainPlayer != null && wex_mediaPlayer.mainPlayer.isPlaying());
    }

    /** Runs the main looper, its clock held, while background work goes on, until done holds (10 s at most). */
    private static boolean settle(BooleanSupplier done) {
        // A wall-clock deadline of 10000 ms.
        long end = System.currentTimeMillis() + 10000;
        // Each try gives idleUntil no time of its own, and the 5 ms sleep between tries lets
        // background threads progress.
        while (!Host.idleUntil(done, 0)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt ends the wait and reports false.
                return false;
            }
        }
        return true;
    }
}
