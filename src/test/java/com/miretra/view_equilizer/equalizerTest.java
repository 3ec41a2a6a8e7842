/*
 * Exercises the equalizer panel and the waveform visualizer of the player activity, with native
 * graphics mode so drawn pixels can be read back. Each test installs the stubs/music folder and
 * starts a fresh player. It first plays a track, because the equalizer refuses to open before one
 * has started. The first test covers the on/off state, the preset and the band SeekBars, shows
 * that these survive a new player, and shows that turning the equalizer off and on again releases
 * the old Equalizer. The second renders the waveform view to a bitmap, then checks that tapping it
 * releases both Visualizers and that each tap appends a new child view.
 */
package com.miretra.view_equilizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.miretra.activities_mplayer.playMusic;
import com.miretra.controller_mplayer.UserInterface_mplayer;
import com.miretra.mplayer.R;

import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class equalizerTest {

    /**
     * bars() reads SeekBar progress, which is the level in millibels plus 1500. For example, 500
     * mB reads as 2000 and -100 mB reads as 1400.
     */
    private static final int[] ROCK = {2000, 1800, 1400, 1800, 2000}; // 500, 300, -100, 300, 500 mB on -1500..1500
    private playMusic p;

    @Before
    public void start() {
        Host.install(new File("stubs/music"));
        // Every helper below reads its views from p, so the later p = Host.startPlayer() switches
        // them all to the new activity.
        p = Host.startPlayer();
    }

    private void play() {
        p.findViewById(R.id.play_pause).performClick();
        TextView now = p.findViewById(R.id.playing_now);
        // Fails unless the playing_now text fills within 3000 ms. The 300 ms that follow give the
        // player more idle time after the track starts.
        assertTrue(Host.idleUntil(() -> now.getText().length() > 0, 3000));
        Host.idleFor(300);
    }

    private String onOff() {
        return ((TextView) p.findViewById(R.id.equilizerOnOffButton)).getText().toString();
    }

    private int[] bars() {
        LinearLayout bands = p.findViewById(R.id.equlizerLinearLayout);
        // Band rows sit at the odd child indices, so half the child count gives the band count.
        // With 10 children, indices 1, 3, 5, 7 and 9 are read, and the SeekBar is child 1 of each
        // row.
        int[] out = new int[bands.getChildCount() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = ((SeekBar) ((LinearLayout) bands.getChildAt(2 * i + 1)).getChildAt(1)).getProgress();
        }
        return out;
    }

    @Test
    public void equalizerOpensAfterATrackOnlyAndKeepsOnOffAndPreset() {
        // Tapping before any track has played must only raise the eqWarning toast and leave the
        // panel hidden.
        p.findViewById(R.id.equalizerClick).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.eqWarning), ShadowToast.getTextOfLatestToast());
        assertFalse(p.findViewById(R.id.equilizerLayout).isShown());
        play();
        p.findViewById(R.id.equalizerClick).performClick();
        assertTrue(p.findViewById(R.id.equilizerLayout).isShown());
        assertEquals("Equalizer off", onOff());
        p.findViewById(R.id.equilizerOnOffButton).performClick();
        Host.idleFor(500);
        assertEquals("Equalizer on", onOff());
        assertTrue(p.findViewById(R.id.equlizerLinearLayout).isShown());
        ((Spinner) p.findViewById(R.id.eqPreSpinner)).setSelection(9);
        Host.idleFor(300);
        assertArrayEquals(ROCK, bars());

        // A new player with no changes of its own must still come up "on" with the Rock preset and
        // its bands.
        p = Host.startPlayer();
        play();
        p.findViewById(R.id.equalizerClick).performClick();
        Host.idleFor(300);
        assertEquals("Equalizer on", onOff());
        assertEquals("Rock", ((Spinner) p.findViewById(R.id.eqPreSpinner)).getSelectedItem());
        assertArrayEquals(ROCK, bars());
        // Reaches the live Equalizer through the private fields weq and mEqualizer, by the names
        // as they stand.
        Equalizer eq = ReflectionHelpers.getField(ReflectionHelpers.getField(UserInterface_mplayer.mediaPlayer, "weq"), "mEqualizer");
        assertTrue(eq.getEnabled());
        p.findViewById(R.id.equilizerOnOffButton).performClick();
        assertFalse(eq.getEnabled());
        // on again: a new Equalizer, and the former one is released
        p.findViewById(R.id.equilizerOnOffButton).performClick();
        assertThrows(IllegalStateException.class, eq::getEnabled);
    }

    /** Rows the drawn waveform reaches: 1 for a flat line, more for a live one. */
    private static int rowsReached(View v) {
        // The view is measured and laid out at exactly 100 by 64 so that draw() has a size to
        // paint into.
        v.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(64, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 100, 64);
        Bitmap b = Bitmap.createBitmap(100, 64, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        int rows = 0;
        // A row counts once if any of its 100 pixels is exactly 0xFFF22929.
        for (int y = 0; y < 64; y++) {
            int x = 0;
            while (x < 100 && b.getPixel(x, y) != 0xFFF22929) x++;
            rows += x < 100 ? 1 : 0;
        }
        return rows;
    }

    @Test
    public void visualizerDrawsTrackAndTapsTurnItOffAndOn() {
        play();
        LinearLayout wave = p.findViewById(R.id.dynamicWaveFormView);
        // Child 0 is hidden and child 1 is the live drawing view.
        assertEquals(2, wave.getChildCount());
        View live = wave.getChildAt(1);
        assertFalse(wave.getChildAt(0).isShown());
        assertTrue(live.isShown());
        // Waits up to 1000 ms for the drawing to reach more than 10 rows, which a flat line would
        // not.
        assertTrue(Host.idleUntil(() -> rowsReached(live) > 10, 1000));
        // Kept from before the tap, so that both instances can be shown released afterwards.
        Visualizer mine = playMusic.dsv.myVisualizer, fake = playMusic.dsv.FakeMyVisualizer;
        p.findViewById(R.id.waveFormMainView).performClick();
        Host.idleFor(100);
        assertFalse(live.isShown());
        // turning it off releases both Visualizers
        assertThrows(IllegalStateException.class, mine::getEnabled);
        assertThrows(IllegalStateException.class, fake::getEnabled);
        // Turning the waveform off appends a third child and shows it.
        assertEquals(3, wave.getChildCount());
        assertTrue(wave.getChildAt(2).isShown());

        p.findViewById(R.id.waveFormMainView).performClick();
        Host.idleFor(100);
        // Turning it on again appends a fourth child and hides the third, so the count only grows.
        assertEquals(4, wave.getChildCount());
        assertFalse(wave.getChildAt(2).isShown());
        assertTrue(wave.getChildAt(3).isShown());
        assertTrue(Host.idleUntil(() -> rowsReached(wave.getChildAt(3)) > 10, 1000));
        // the next track's Visualizer replaces and releases this one
        Visualizer on = playMusic.dsv.myVisualizer;
        // Waits up to 5000 ms for the next track to install a different Visualizer.
        assertTrue(Host.idleUntil(() -> playMusic.dsv.myVisualizer != on, 5000));
        assertThrows(IllegalStateException.class, on::getEnabled);
    }
}
