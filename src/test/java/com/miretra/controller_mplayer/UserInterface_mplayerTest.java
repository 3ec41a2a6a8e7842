/*
 * Drives the player screen through the static views of UserInterface_mplayer and checks what
 * now_playing shows. It covers play and pause, seeking, next and previous, the queue and lock,
 * history, shuffle, filtering, the letter view, volume, keep-screen-on and back-to-quit. Music
 * comes from the folder stubs/music (Harbour Walk, Morning Light, Quiet Rain in list order) or
 * from temporary copies of it. wex_mediaPlayer.mainPlayer and the lists in tracksListGenerator are
 * static and outlive each activity, so start clears the player and stopPlayback releases it. The
 * helpers tap, complete and await advance the main looper, and await also sleeps so other threads
 * can run.
 */
package com.miretra.controller_mplayer;

import static com.miretra.controller_mplayer.UserInterface_mplayer.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import com.miretra.activities_mplayer.playMusic;
import com.miretra.initial_data_creators.tracksListGenerator;
import com.miretra.mplayer.R;
import host.Host;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class UserInterface_mplayerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final File MUSIC = new File("stubs/music");
    private playMusic player;
    private AudioManager am;

    /** Starts the app from the launcher, with the phone's music volume at 7 of 15. */
    private void start(File music) {
        // Static, so a player left from an earlier test would otherwise still be seen here.
        wex_mediaPlayer.mainPlayer = null;
        Host.install(music);
        am = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        // The volume test depends on this start: ten presses of volume up from 7 stop at the
        // maximum of 15.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        player = Host.startPlayer();
    }

    @After
    public void stopPlayback() {
        if (wex_mediaPlayer.mainPlayer != null) wex_mediaPlayer.mainPlayer.release();
    }

    /** Taps v (null: only waits); returns the track shown as playing. */
    private static String tap(View v) {
        if (v != null) v.performClick();
        Host.idleFor(300);
        return now_playing.getText().toString();
    }

    private static View row(int i, int id) {
        Host.idleFor(100);
        // getChildAt counts only visible rows, so the first visible position is subtracted; for
        // example, with row 2 at the top, track 3 is child 1.
        return tracksView.getChildAt(i - tracksView.getFirstVisiblePosition()).findViewById(id);
    }

    private static String rowText(int i, int id) {
        return ((TextView) row(i, id)).getText().toString();
    }

    /** Lets the playing track end; returns what plays next. */
    private static String complete() {
        // The test treats a new MediaPlayer object in mainPlayer as the next track starting; it
        // fails if none appears within 5 s.
        MediaPlayer ended = wex_mediaPlayer.mainPlayer;
        assertTrue(Host.idleUntil(() -> wex_mediaPlayer.mainPlayer != ended, 5000));
        return tap(null);
    }

    /** Runs the device in small steps, other threads in real time, until done holds. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 3000 rounds of 5 ms of device time plus 1 ms of real sleep, about 15 s of device
        // time, so work on other threads can finish while the looper waits.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            Thread.sleep(1);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void search(String text, int found) throws InterruptedException {
        searchViewEditText.setText(text);
        // Only returns once the filtered list has exactly found entries, so callers can read it
        // right after.
        await(() -> tracksListGenerator.tracks_filtered.size() == found);
    }

    private void key(int code) {
        // Sends a down and then an up through the decor view, as one real key press does.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            player.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(action, code));
        }
        Host.idleFor(100);
    }

    private static void drag(SeekBar bar, int progress) {
        // Calls the bar's listener around setProgress in the order a finger would: start tracking,
        // move, stop.
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        l.onStopTrackingTouch(bar);
        Host.idleFor(50);
    }

    private int volume() {
        return am.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    // Play, pause, resume, seek bar (snaps back while nothing plays) and time text, next,
    // previous, tap a track, completion, play counts.
    @Test
    public void playPauseSeekNextPreviousAndPlayCounts() {
        start(MUSIC);
        List<String> titles = tracksListGenerator.tracks_title_STATIC;
        SeekBar bar = player.findViewById(R.id.trackSeekBar);
        // Nothing plays yet, so the dragged bar must snap back to 0.
        drag(bar, 40);
        assertEquals(0, bar.getProgress());
        String first = tap(play_pause);
        tap(play_pause);
        assertFalse(wex_mediaPlayer.mainPlayer.isPlaying());
        tap(play_pause);
        assertTrue(Host.idleUntil(() -> bar.getProgress() > 0, 1000));
        int duration = Integer.parseInt(tracksListGenerator.tracks_duration_STATIC.get(titles.indexOf(first)));
        // Expects the stub tracks to be shorter than 10 s: with a duration of 6000 ms the text
        // must read "00:00 - 00:06" or "00:01 - 00:06".
        assertTrue(trackLenght.getText().toString().matches("00:0[01] - 00:0" + duration / 1000));
        drag(bar, 50);
        // Progress 50 means half the track. The extra 50 ms is the idle in drag() while playback
        // continues; for example, with 6000 ms the position must be 3050 ± 60.
        assertEquals(duration / 2 + 50, wex_mediaPlayer.mainPlayer.getCurrentPosition(), 60);
        // next follows tracks_title_STATIC and wraps after the third title.
        String second = titles.get((titles.indexOf(first) + 1) % 3);
        assertEquals(second, tap(next));
        assertEquals(first, tap(previous));
        assertEquals("Quiet Rain", tap(row(2, R.id.mainLayout_track)));
        assertEquals("Harbour Walk", complete());
        // Every track played so far, in order; the loop counts each title's plays in this list.
        List<String> played = Arrays.asList(first, second, first, "Quiet Rain", "Harbour Walk");
        for (int i = 0; i < 3; i++) {
            int n = Collections.frequency(played, titles.get(i));
            // A title never played shows "Not available". For example, if first is Harbour Walk,
            // the counts are 3, 1 and 1.
            assertEquals("Plays: " + (n == 0 ? "Not available" : n), rowText(i, R.id.track_played_count));
        }
    }

    @Test
    public void nextAndCompletionTakeQueueThenLockThenMode() {
        start(MUSIC);
        tap(row(0, R.id.mainLayout_track));
        // Queues Quiet Rain while Harbour Walk plays; the label counts one queued entry.
        row(2, R.id.queTrackView).performClick();
        assertEquals("Queue (1)", rowText(2, R.id.queTrackView));
        tap(player.findViewById(R.id.lockOnOff));
        // The queued track wins over the lock, and the lock then repeats it once more.
        assertEquals("Quiet Rain", complete());
        assertEquals("Quiet Rain", complete());
        tap(player.findViewById(R.id.lockOnOff));
        // With the lock off, completion follows the list and wraps from Quiet Rain to Harbour
        // Walk, after Quiet Rain played twice.
        assertEquals("Harbour Walk", complete());
        assertEquals("Plays: 2", rowText(2, R.id.track_played_count));
        row(1, R.id.queTrackView).performClick();
        // next also takes the queued Morning Light first.
        assertEquals("Morning Light", tap(next));
    }

    @Test
    public void historyShuffleAndCompletionFollowTheFilter() throws Exception {
        start(MUSIC);
        tap(row(0, R.id.mainLayout_track));
        assertEquals("Morning Light", tap(next));
        assertEquals("Quiet Rain", tap(next));
        // Traced: after Harbour Walk, then Morning Light, then Quiet Rain, previous gives Morning
        // Light and Harbour Walk, and then wraps to Quiet Rain.
        assertEquals("Morning Light", tap(previous));
        assertEquals("Harbour Walk", tap(previous));
        assertEquals("Quiet Rain", tap(previous));
        tap(row(0, R.id.mainLayout_track));
        tap(row(1, R.id.mainLayout_track));
        // After taps on rows 0 and 1, previous goes back to the tapped Harbour Walk.
        assertEquals("Harbour Walk", tap(previous));
        search("morning", 1);
        tap(playMode);
        assertEquals("shuffle", playMode.getText().toString());
        // In shuffle with a one-track filter, every next and the completion can only pick Morning
        // Light.
        for (int i = 0; i < 4; i++) assertEquals("Morning Light", tap(next));
        assertEquals("Morning Light", complete());
        tap(playMode);
        search("rain", 1);
        // A new filter is honoured at once: next leaves the playing Morning Light for the only
        // match, Quiet Rain.
        assertEquals("Quiet Rain", tap(next));
        search("zzz", 0);
        // With no track matching, playback must stop within 5 s and then show the empty-filter
        // toast.
        assertTrue(Host.idleUntil(() -> !wex_mediaPlayer.mainPlayer.isPlaying(), 5000));
        tap(null);
        assertEquals(player.getString(R.string.emptyFilterError), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTrackThatFailsToLoadLeavesTheNextPlayable() throws Exception {
        File dir = tmp.newFolder("music");
        for (String f : new String[]{"Harbour Walk.wav", "Morning Light.wav"}) {
            Files.copy(new File(MUSIC, f).toPath(), new File(dir, f).toPath());
        }
        start(dir);
        // Overwrites one file with a single byte after the list is built, so it stays listed but
        // cannot load.
        Files.write(new File(dir, "Harbour Walk.wav").toPath(), new byte[]{1});
        tap(row(0, R.id.mainLayout_track));
        assertEquals(player.getString(R.string.playError), ShadowToast.getTextOfLatestToast());
        assertEquals("Morning Light", tap(next));
        assertTrue(wex_mediaPlayer.mainPlayer.isPlaying());
    }

    // Filter by artist or title, hold the letter view (titles in lower case), empty result.
    @Test
    public void filterByArtistOrTitleAndLetterJumps() throws Exception {
        File dir = tmp.newFolder("music");
        // Makes nine files: the two marked "?" (apple, birch) are copies of Quiet Rain.wav, and
        // the other seven are copies of Harbour Walk.wav.
        for (String t : "amber ?apple berry ?birch cedar cliff coral crane crest".split(" ")) {
            String from = t.startsWith("?") ? "Quiet Rain.wav" : "Harbour Walk.wav";
            Files.copy(new File(MUSIC, from).toPath(), new File(dir, t.replace("?", "") + ".wav").toPath());
        }
        start(dir);
        // Matches the seven Harbour Walk copies but not apple, so the match comes from the copied
        // file's content rather than its title.
        search("anna", 7);
        assertFalse(tracksListGenerator.tracks_filtered.contains("apple"));
        // Upper-case input still finds birch, so the match ignores case.
        search("BIR", 1);
        assertEquals("birch", rowText(0, R.id.track_name));
        search("", 9);
        await(() -> "A".equals(trackListViewCchar.getText().toString()));
        long t = SystemClock.uptimeMillis();
        // Holding the letter view cycles its letter; the top visible track must start with each
        // letter as it shows.
        trackListViewCchar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        try {
            for (String letter : new String[]{"B", "C", "A"}) {
                await(() -> letter.equals(trackListViewCchar.getText().toString()));
                String top = tracksListGenerator.tracks_filtered.get(tracksView.getFirstVisiblePosition());
                assertEquals(letter, top.substring(0, 1).toUpperCase());
            }
        } finally {
            // The release is sent even when an assertion fails, so the cycling stops.
            trackListViewCchar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        }
        // after filtering, the letters are those of the list shown (birch, c...): B and C in turn
        search("c", 6);
        trackListViewCchar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        await(() -> "C".equals(trackListViewCchar.getText().toString()));
        await(() -> "B".equals(trackListViewCchar.getText().toString()));
        // a cancelled touch stops the jumps as a release does
        trackListViewCchar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        Host.idleFor(300);
        // Samples the letter for about 1 s of device and real time; a single value means the
        // cycling stopped.
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < 100; i++) {
            Host.idleFor(10);
            Thread.sleep(10);
            shown.add(trackListViewCchar.getText().toString());
        }
        assertEquals(1, shown.size());
        search("zzz", 0);
        for (View b : new View[]{play_pause, next, previous}) {
            // Clearing first ensures each button's own click produced the toast.
            ShadowToast.reset();
            b.performClick();
            assertEquals(player.getString(R.string.emptyFilterError), ShadowToast.getTextOfLatestToast());
        }
    }

    // Volume bar and keys (the bar's ends), keep-screen-on toggle, back twice to quit.
    @Test
    public void volumeKeepScreenOnAndBackTwiceToQuit() {
        start(MUSIC);
        for (int i = 0; i < 10; i++) key(KeyEvent.KEYCODE_VOLUME_UP);
        // 7 + 10 presses stop at the maximum of 15, shown as a full bar.
        assertEquals(15, volume());
        assertEquals(100, volumeBar.getProgress());
        drag(volumeBar, 0);
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(0, volume());
        // At volume 0 the bar shows 1, not 0.
        assertEquals(1, volumeBar.getProgress());
        drag(volumeBar, 66);
        // This matches 66 × 15 / 100 = 9.9 rounded down to 9.
        assertEquals(9, volume());
        key(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(10, volume());
        int bar = volumeBar.getProgress();
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(8, volume());
        // Two presses down from 10 give 8, and the bar follows downwards.
        assertTrue(volumeBar.getProgress() < bar);
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        keepUp.performClick();
        assertEquals(keepOn, player.getWindow().getAttributes().flags & keepOn);
        // Turning the flag on shows the deviceUp toast; a second click clears it.
        assertEquals(player.getString(R.string.deviceUp), ShadowToast.getTextOfLatestToast());
        keepUp.performClick();
        assertEquals(0, player.getWindow().getAttributes().flags & keepOn);
        ShadowToast.reset();
        key(KeyEvent.KEYCODE_BACK);
        // The first back press shows no toast; the second warns, and the third opens the home
        // screen.
        assertEquals(0, ShadowToast.shownToastCount());
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(player.getString(R.string.doubleToQuit), ShadowToast.getTextOfLatestToast());
        // Drops earlier recorded starts so only the third press's intent is read.
        shadowOf(player).clearNextStartedActivities();
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(shadowOf(player).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
