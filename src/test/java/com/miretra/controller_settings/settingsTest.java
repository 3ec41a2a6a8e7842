/*
 * Opens settings from the player through the recorded intent. It checks the statistics text, five
 * on/off rows stored as 0 or 1 in their own preference files, and buttons that only show the
 * inDevelopment toast. It also checks the link to the background builder and the sleep-mode period
 * and countdown. Finally it checks the music optimizer, which renames files and refuses to leave
 * settings while it runs, including when its task is cancelled.
 */
package com.miretra.controller_settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.TextView;

import com.miretra.activities_mplayer.backgroundBuilder;
import com.miretra.activities_mplayer.playMusic;
import com.miretra.activities_mplayer.settings;
import com.miretra.mplayer.R;

import host.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class settingsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private playMusic p;
    private settings s;

    private void open() {
        p.findViewById(R.id.settings).performClick();
        // Uses the intent the settings click recorded; a new instance is needed after each finish.
        s = Robolectric.buildActivity(settings.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private String text(int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }

    private String tap(int id) {
        ShadowToast.reset();
        s.findViewById(id).performClick();
        // Clears toasts first, so null means this tap showed none.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void statsTogglesAndButtons() {
        Host.install(new File("stubs/music"));
        p = Host.startPlayer();
        p.findViewById(R.id.play_pause).performClick();
        TextView now = p.findViewById(R.id.playing_now);
        assertTrue(Host.idleUntil(() -> now.getText().length() > 0, 3000));
        open();
        // The three short tracks round to 0.00 hours, and one play is counted, with the playing
        // title as the most played track.
        assertEquals("Total tracks : 3\nTracks playlenght : 0.00 hours\nLlifetime played tracks : 1"
                + "\nMost played track - 1 times \n" + now.getText(), text(R.id.statsTextView));

        // view, preferences file and key, stored default, labels for stored 0 and 1
        Object[][] toggles = {
                {R.id.playMusicDuringCall, "callData", "playDuringCall", 0, R.string.playMusicDuringCall_False, R.string.playMusicDuringCall_True},
                {R.id.stopWhenHeadphonesUnpluged, "headsetData", "headsetPlayStop", 0, R.string.stopWhenHeadphonesUnpluged_True, R.string.stopWhenHeadphonesUnpluged_False},
                {R.id.volumeButtonsClick, "volumeButtons", "volumeButtonsMove", 0, R.string.volumeButtonsTextFalse, R.string.volumeButtonsTextTrue},
                {R.id.vibrateOnClick, "vibrateOnClick", "vibrateOnClick", 1, R.string.vibrateOnClickTrue, R.string.vibrateOnClickFalse},
                {R.id.searchForArtistInfoOption, "artistSearchOnOff", "artistSearchOnOff", 0, R.string.searchForArtistInfoOptionFalse, R.string.searchForArtistInfoOptionTrue}};
        for (Object[] t : toggles) {
            int stored = (Integer) t[3];
            for (int n = 0; n < 3; n++, stored = 1 - stored) {
                // Picks the label for the value stored now, taps, and expects the stored value to
                // flip; the default of -1 makes a missing write fail. The message names the key
                // and round.
                assertEquals(t[2] + " " + n, app.getString((Integer) t[4 + stored]), text((Integer) t[0]));
                tap((Integer) t[0]);
                assertEquals(1 - stored, app.getSharedPreferences((String) t[1], 0).getInt((String) t[2], -1));
            }
        }
        // backToPlayer finishes settings, so open() builds a fresh one.
        tap(R.id.backToPlayer);
        assertTrue(s.isFinishing());
        open();
        String soon = app.getString(R.string.inDevelopment);
        assertEquals(soon, tap(R.id.playedTracksHistory));
        assertEquals(soon, tap(R.id.resetDefault));
        assertEquals(soon, tap(R.id.optimizeMyMusic));
        tap(R.id.backgroundBuilderButton);
        assertTrue(s.isFinishing());
        // The builder button finishes settings and starts backgroundBuilder.
        assertEquals(backgroundBuilder.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private int sleepPref(String key) {
        return app.getSharedPreferences("sleepMode", 0).getInt(key, -1);
    }

    private float minutesLeft() {
        String label = text(R.id.sleepModeText);
        assertTrue(label, label.matches("Sleep mode: on, music stops in \\d+\\.\\d\\d minutes"));
        // Keeps only digits and the dot, so "music stops in 1.98 minutes" parses to 1.98.
        return Float.parseFloat(label.replaceAll("[^\\d.]", ""));
    }

    @Test
    public void sleepPeriodCyclesAndCountdownRuns() throws Exception {
        Host.install(new File("stubs/music"));
        p = Host.startPlayer();
        open();
        String period = "Sleep mode period (tap to change)\n";
        assertEquals(period + "1 minutes", text(R.id.sleepModeTime));
        for (int n = 0; n < 8; n++) tap(R.id.sleepModeTime);
        // 1 doubled eight times is 256.
        assertEquals(period + "256 minutes", text(R.id.sleepModeTime));
        tap(R.id.sleepModeTime);
        tap(R.id.sleepModeTime);
        // The ninth tap wraps from 256 to 1, and the tenth gives 2.
        assertEquals(period + "2 minutes", text(R.id.sleepModeTime));
        assertEquals(2, sleepPref("sleepModePeriod"));

        tap(R.id.sleepModeText);
        assertEquals(1, sleepPref("sleepModeData"));
        float left = minutesLeft();
        // A two-minute period starts with between 1.5 and 2.5 minutes shown.
        assertTrue(left > 1.5f && left <= 2.5f);
        Thread.sleep(1500); // the countdown reads the wall clock
        // Lets the label refresh after the real time has passed.
        Host.idleFor(1100);
        assertTrue(minutesLeft() < left);
        tap(R.id.sleepModeText);
        assertEquals("Sleep mode: off", text(R.id.sleepModeText));
        assertEquals(0, sleepPref("sleepModeData"));
    }

    /**
     * Only the first and last names differ from clean, so the optimizer has exactly two files to
     * rename.
     */
    private final String[] names = {"Harbour Walk [example.com].wav", "Morning Light.wav", "Quiet_Rain.wav"};
    private final String[] clean = {"Harbour Walk.wav", "Morning Light.wav", "Quiet Rain.wav"};

    /** Opens settings on a music folder holding names, two of which the optimizer renames. */
    private File openOnMusicToOptimize() throws Exception {
        File music = tmp.newFolder("music");
        for (int i = 0; i < 3; i++) {
            Files.copy(new File("stubs/music", clean[i]).toPath(), new File(music, names[i]).toPath());
        }
        Host.install(music);
        // The directory must exist before StatFs stats are registered for it. Queries on that path
        // then return these block counts.
        Environment.getExternalStorageDirectory().mkdirs();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        p = Host.startPlayer();
        open();
        return music;
    }

    @Test
    public void optimizeRenamesFilesAndBlocksLeaving() throws Exception {
        File music = openOnMusicToOptimize();

        tap(R.id.optimizeMyMusicControlPanel);
        String wait = app.getString(R.string.optimizeMyMusicWait);
        // While the optimizer runs, both the back button and the back key show the wait toast and
        // leave settings open.
        assertEquals(wait, tap(R.id.backToPlayer));
        s.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(wait, ShadowToast.getTextOfLatestToast());
        assertFalse(s.isFinishing());

        assertTrue(Host.idleUntil(() -> text(R.id.optimizeMyMusicControlPanel).equals("Done"), 10000));
        // The log reports three files checked and two renamed, and the folder then holds exactly
        // the clean names.
        assertEquals("Checked 3 - 3, renamed 2 tracks\n" + app.getString(R.string.optimizeMyMusicMsg) + "\n", text(R.id.optimizeMyMusicLog));
        String[] left = music.list();
        Arrays.sort(left);
        assertArrayEquals(clean, left);
        tap(R.id.backToPlayer);
        assertTrue(s.isFinishing());
    }

    @Test
    public void cancelledOptimizeStopsRenamingAndFreesLeaving() throws Exception {
        File music = openOnMusicToOptimize();
        // A one-element array lets the anonymous wrapper refer to the task before it is assigned.
        optimizeMusicFiles.optimizeMusicAsync[] task = {null};
        // cancelled as it sends the scan broadcast for its first renamed copy
        task[0] = new optimizeMusicFiles.optimizeMusicAsync(new ContextWrapper(s) {
            @Override
            public void sendBroadcast(Intent intent) {
                super.sendBroadcast(intent);
                task[0].cancelAsyncTask();
                // cancel(true) interrupts the thread running the task, here the test's own: clear
                // its flag
                Thread.interrupted();
            }
        });
        task[0].execute();
        Host.idleFor(500);
        List<String> left = Arrays.asList(music.list());
        // Exactly one of the two renamable files keeps its original name, so renaming stopped
        // after the first; the message lists the folder.
        assertTrue(left.toString(), left.contains(names[0]) != left.contains(names[2]));
        // Once the task is cancelled, leaving is allowed again.
        tap(R.id.backToPlayer);
        assertTrue(s.isFinishing());
    }
}
