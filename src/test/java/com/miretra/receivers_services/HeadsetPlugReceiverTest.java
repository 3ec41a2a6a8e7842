/*
 * Tests the headset-plug and volume-change receivers against a playing player. The settings screen
 * is built up front so its toggles can be clicked. headset and volume send the broadcasts the
 * system would send and idle the main looper, while musicControlServiceTest supplies the shared
 * start and cleanup. The stopWhenHeadphonesUnpluged toggle decides whether unplugging pauses, and
 * the volumeButtonsClick toggle decides whether a music-stream volume change skips to the next
 * track.
 */
package com.miretra.receivers_services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.TextView;

import com.miretra.activities_mplayer.playMusic;
import com.miretra.activities_mplayer.settings;
import com.miretra.controller_mplayer.UserInterface_mplayer;
import com.miretra.controller_mplayer.wex_mediaPlayer;
import com.miretra.initial_data_creators.tracksListGenerator;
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
public class HeadsetPlugReceiverTest {

    private Application app;
    private playMusic player;
    private settings settingsScreen;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        player = musicControlServiceTest.startPlaying();
        settingsScreen = Robolectric.buildActivity(settings.class).setup().get();
    }

    @After
    public void end() {
        musicControlServiceTest.quiet();
    }

    @Test
    public void unplugPausesUnlessTheSettingIsOne() {
        TextView setting = settingsScreen.findViewById(R.id.stopWhenHeadphonesUnpluged);
        // By default unplugging pauses.
        assertEquals(app.getString(R.string.stopWhenHeadphonesUnpluged_True), setting.getText().toString());
        headset(1);
        // Plugging in leaves playback alone.
        assertTrue(wex_mediaPlayer.mainPlayer.isPlaying());
        headset(0);
        assertFalse(wex_mediaPlayer.mainPlayer.isPlaying());
        assertEquals("paused", UserInterface_mplayer.play_pause.getText().toString());

        // Playback resumes before the toggle, so the next unplug shows that it no longer pauses.
        UserInterface_mplayer.play_pause.performClick();
        setting.performClick();
        assertEquals(app.getString(R.string.stopWhenHeadphonesUnpluged_False), setting.getText().toString());
        // With the toggle switched, checkDBase reads back 1.
        assertEquals(1, new HeadsetPlugReceiver().checkDBase());
        headset(0);
        assertTrue(wex_mediaPlayer.mainPlayer.isPlaying());
    }

    @Test
    public void musicVolumeChangeSkipsOncePerPressWhenTheSettingIsOne() {
        // the same track again on completion: only a skip changes it
        player.findViewById(R.id.lockOnOff).performClick();
        TextView setting = settingsScreen.findViewById(R.id.volumeButtonsClick);
        // By default a volume change does not skip.
        assertEquals(app.getString(R.string.volumeButtonsTextFalse), setting.getText().toString());
        String first = wex_mediaPlayer.nameOfTrack;
        volume(AudioManager.STREAM_MUSIC);
        assertEquals(first, wex_mediaPlayer.nameOfTrack);

        setting.performClick();
        assertEquals(app.getString(R.string.volumeButtonsTextTrue), setting.getText().toString());
        // Only the music stream counts, so a ring-volume change keeps the track.
        volume(AudioManager.STREAM_RING);
        assertEquals(first, wex_mediaPlayer.nameOfTrack);
        // one press the system reports twice
        volume(AudioManager.STREAM_MUSIC, AudioManager.STREAM_MUSIC);
        String second = wex_mediaPlayer.nameOfTrack;
        assertNotEquals(first, second);
        // Two broadcasts from one press still move exactly one track forward.
        assertEquals(second, playedAfter(first));
        assertTrue(musicControlServiceTest.playing());

        // After this idle time a new press counts again and skips once more.
        Host.idleFor(1000);
        assertTrue(musicControlServiceTest.playing());
        volume(AudioManager.STREAM_MUSIC);
        assertEquals(playedAfter(second), wex_mediaPlayer.nameOfTrack);
    }

    /** Headphones plugged in (state 1) or unplugged (state 0). */
    private void headset(int state) {
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
        Host.idleFor(0);
    }

    /** What the system broadcasts after volume keys changed these streams. */
    private void volume(int... streams) {
        for (int stream : streams) {
            app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION").putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", stream));
        }
        Host.idleFor(0);
    }

    /** The track standard mode plays after this one. */
    private static String playedAfter(String track) {
        // The next entry in tracks_filtered, wrapping to the first after the last: with three
        // tracks, index 2 gives index 0.
        int i = tracksListGenerator.tracks_filtered.indexOf(track);
        return tracksListGenerator.tracks_filtered.get((i + 1) % tracksListGenerator.tracks_filtered.size());
    }
}
