/*
 * Builds three one-minute silent WAV files in a temporary folder and starts the player on them. It
 * then sends synthetic down, move and up events through the window's decor view over the first
 * track row. A 20 px move counts as a tap and plays the first filtered track. A right-to-left drag
 * across mainFrame gives the next track, left-to-right the previous, and a drag shorter than
 * MIN_DISTANCE changes nothing.
 */
package com.miretra.controller_mplayer;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.miretra.activities_mplayer.playMusic;
import com.miretra.initial_data_creators.tracksListGenerator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class UserInterface_mplayerSwipeTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private View decor;

    // a minute of 8 kHz 8-bit mono silence, so no track ends during the test
    private static void wav(File f) throws IOException {
        // Standard 44-byte RIFF/WAVE header: the RIFF size 36 + n counts everything after its
        // first 8 bytes, then a 16-byte fmt chunk with PCM format 1, one channel, 8000 Hz, byte
        // rate 8000 and block align 1 at 8 bits. 128 is the zero level of unsigned 8-bit samples,
        // and n = 480000 bytes lasts 60 s.
        int n = 8000 * 60;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
        while (b.hasRemaining()) b.put((byte) 128);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(b.array());
        }
    }

    /**
     * fromX and toX are offsets from the view's left edge, and y is its vertical middle in window
     * coordinates. Dispatching from the decor view sends the events through the normal view
     * hierarchy. The move lands halfway at 50 ms and the release at 100 ms; afterwards the device
     * runs 300 ms for the result.
     */
    private void drag(View over, float fromX, float toX) {
        int[] at = new int[2];
        over.getLocationInWindow(at);
        float y = at[1] + over.getHeight() / 2f;
        float x0 = at[0] + fromX, x1 = at[0] + toX;
        long t = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y, 0));
        Host.idleFor(300);
    }

    @Test
    public void swipeOverTheListGoesToNextAndPreviousWhileTapsStillPlay() throws IOException {
        File music = tmp.newFolder("music");
        for (String name : new String[]{"Alpha", "Bravo", "Charlie"}) {
            wav(new File(music, name + ".wav"));
        }
        Host.install(music);
        decor = Host.startPlayer().getWindow().getDecorView();
        Host.idleFor(1000);

        View row = UserInterface_mplayer.tracksView.getChildAt(0);
        // Swipes span mainFrame's width, starting or ending 10 px inside each edge.
        int w = playMusic.muf.mainFrame.getWidth();
        String first = tracksListGenerator.tracks_filtered.get(0);

        drag(row, w / 2f, w / 2f + 20);               // a short touch stays the row's tap
        assertEquals(first, tracksListGenerator.current_track);

        drag(row, w - 10, 10);                        // right to left: next
        assertEquals(tracksListGenerator.tracks_filtered.get(1), tracksListGenerator.current_track);

        drag(row, 10, w - 10);                        // left to right: previous
        assertEquals(first, tracksListGenerator.current_track);

        // The drag covers w − 10 − (w − 10 − MIN_DISTANCE + 20) = MIN_DISTANCE − 20 px, 20 px
        // short of the skip distance.
        drag(row, w - 10, w - 10 - UserInterface_mplayer.MIN_DISTANCE + 20);  // not far enough to skip
        assertEquals(first, tracksListGenerator.current_track);
    }
}
