/*
 * Robolectric tests of interfaceClass helpers: lookups by title in the static library lists and
 * the filtered list, time formatting, and the title cleaners for artist search and the optimizer.
 * They also cover vibration and the autostart warning gated by shared preferences, and the
 * external-file helpers for names, copying and audio checks.
 */
package com.miretra.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Vibrator;

import com.miretra.initial_data_creators.tracksListGenerator;
import com.miretra.mplayer.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class interfaceClassTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private final interfaceClass inc = new interfaceClass(context);

    private static ArrayList<String> list(String... s) {
        return new ArrayList<>(Arrays.asList(s));
    }

    @Test
    public void positionsReadTheLibraryAndTheFilter() {
        // The library lists are parallel, one entry per track at the same index; the filtered list
        // holds titles in its own order.
        tracksListGenerator.tracks_title_STATIC = list("Alpha", "Beta", "Gamma");
        tracksListGenerator.tracks_data_STATIC = list("/m/a.wav", "/m/b.wav", "/m/c.wav");
        tracksListGenerator.tracks_duration_STATIC = list("1000", "215000", "3000");
        tracksListGenerator.tracks_album_STATIC = list("A1", "A2", "A3");
        tracksListGenerator.tracks_artist_STATIC = list("X", "Y", "<unknown>");
        tracksListGenerator.tracks_filtered = list("Gamma", "Beta");

        // Beta sits at index 1 in both the library and the filter; Alpha is absent from the filter
        // and Delta from the library, each giving -1.
        int real = interfaceClass.getRealPosOfTrack("Beta");
        assertEquals(1, real);
        assertEquals(1, interfaceClass.getFilterPosOfTrack("Beta"));
        assertEquals(-1, interfaceClass.getFilterPosOfTrack("Alpha"));
        assertEquals(-1, interfaceClass.getRealPosOfTrack("Delta"));
        assertEquals("Beta /m/b.wav 215000 A2 Y", interfaceClass.getTitleOfTrack(real) + " " + interfaceClass.getDataOfTrack(real)
                + " " + interfaceClass.getDurationOfTrack(real) + " " + interfaceClass.getAlbumOfTrack(real) + " " + interfaceClass.getArtistOfTrack(real));
    }

    @Test
    public void timeIsMinutesAndSeconds() {
        // Worked: 215 s is 3 min 35 s; 59.9 is cut to 59, not rounded; 3661 s stays 61 minutes
        // rather than wrapping into hours; NaN gives 00:00.
        assertEquals("03:35", inc.turnSecInToFormatedShit(215.0f));
        assertEquals("00:59", inc.turnSecInToFormatedShit(59.9f));
        assertEquals("61:01", inc.turnSecInToFormatedShit(3661f));
        assertEquals("00:00", inc.turnSecInToFormatedShit(0f / 0f));
    }

    @Test
    public void artistFilterLeavesThePlainName() {
        // Drops the leading track number, the bracketed and parenthesised parts and the extension.
        assertEquals("Artist Name - Song", inc.filterTrackStringForArtist("01 - Artist Name - Song (Live) [Remastered].mp3"));
        // Underscores become spaces and the doubled one collapses.
        assertEquals("Some Band - Title", inc.filterTrackStringForArtist("07_Some_Band__-_Title.flac"));
        assertEquals("Song", inc.filterTrackStringForArtist("1. Song.wav"));
        // A number that is part of the name is kept.
        assertEquals("50 Cent", inc.filterTrackStringForArtist("50 Cent"));
        // The braced part and outer spaces go; the dot inside the name stays.
        assertEquals("Dr.Dre", inc.filterTrackStringForArtist("  Dr.Dre {x} "));
    }

    @Test
    public void optimizerFilterGivesACleanFileName() {
        // Underscores become spaces and the parenthesised site goes.
        assertEquals("Artist - Title", inc.filterTrackStringForOptimizer("Artist_-_Title (www.free-mp3.com)"));
        // The slash turns into a space, while the colon, question mark, quotes, angle brackets and
        // bar vanish.
        assertEquals("AC DC Back In Black", inc.filterTrackStringForOptimizer("AC/DC: Back? \"In\" <Black>|"));
        // The address is removed and the leftover spaces collapse into one.
        assertEquals("Song Mix", inc.filterTrackStringForOptimizer("Song http://x.org/a?b=1   Mix"));
        assertEquals("Track - Name", inc.filterTrackStringForOptimizer("Track zaycev.net - Name"));
        // a clean title stays as it is, so the optimizer leaves the file alone
        assertEquals("Harbour Walk (Live)", inc.filterTrackStringForOptimizer("Harbour Walk (Live)"));
    }

    @Test
    public void vibratesOnlyWhileTheSettingIsOn() {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        inc.vibrateDevice();
        // With nothing stored, the device does not vibrate.
        assertEquals(0, shadowOf(vibrator).getMilliseconds());

        // Storing 0 under vibrateOnClick is what turns vibration on.
        context.getSharedPreferences("vibrateOnClick", 0).edit().putInt("vibrateOnClick", 0).commit();
        inc.vibrateDevice();
        assertTrue(shadowOf(vibrator).getMilliseconds() > 0);
    }

    @Test
    public void autostartWarningShowsOnceAfterTheFlagWentToZero() {
        ShadowToast.reset();
        // Before the flag is set here, no toast shows.
        interfaceClass.autostart_protectred_Warning();
        assertEquals(0, ShadowToast.shownToastCount());

        // After the flag is set to 0 the warning shows once and stores 1, so the call after it
        // stays silent.
        interfaceClass.updateDBaseForAutostartProtected(0);
        interfaceClass.autostart_protectred_Warning();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(context.getString(R.string.autostartProtectedWarning), ShadowToast.getTextOfLatestToast());
        assertEquals(1, context.getSharedPreferences("autostartProtected", 0).getInt("autostartProtected", -1));

        interfaceClass.autostart_protectred_Warning();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void externalFileNameAndAudioCheck() throws IOException {
        assertEquals("My Song", interfaceClass.getFileName(Uri.fromFile(new File("/music/My Song.wav"))));

        File wav = new File(tmp.getRoot(), "ok.wav");
        // The copy matches the source in length and still passes the audio check.
        interfaceClass.copyInputStreamToFile(new java.io.FileInputStream("stubs/music/Quiet Rain.wav"), wav);
        assertEquals(new File("stubs/music/Quiet Rain.wav").length(), wav.length());
        assertTrue(interfaceClass.checkIfAudioFileIsValid(wav.getPath()));

        File text = tmp.newFile("notes.mp3");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("just some text".getBytes("UTF-8"));
        }
        // Plain text, an empty file and a missing path all fail the check.
        assertFalse(interfaceClass.checkIfAudioFileIsValid(text.getPath()));
        assertFalse(interfaceClass.checkIfAudioFileIsValid(tmp.newFile("empty.wav").getPath()));
        assertFalse(interfaceClass.checkIfAudioFileIsValid(new File(tmp.getRoot(), "missing.wav").getPath()));
    }
}
