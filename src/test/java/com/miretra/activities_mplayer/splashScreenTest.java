/*
 * Robolectric tests of the start path, each preparing the music folder through Host first. They
 * cover the static title list, playlist header and per-folder playlist built from three stub
 * tracks, and an upper-case extension. They also cover players that finish without a track base
 * and leave headset receivers as found, the storage permission answer deciding whether the player
 * starts, and the toast for a folder with no audio.
 */
package com.miretra.activities_mplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import com.miretra.controller_mplayer.UserInterface_mplayer;
import com.miretra.initial_data_creators.playListHandler;
import com.miretra.initial_data_creators.tracksListGenerator;
import com.miretra.mplayer.R;
import host.Host;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class splashScreenTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startBuildsTrackListAndPlaylistsAndOpensPlayer() {
        Host.install(new File("stubs/music"));
        Host.startPlayer();
        // Three stub files give these three titles in this order.
        assertEquals(Arrays.asList("Harbour Walk", "Morning Light", "Quiet Rain"), tracksListGenerator.tracks_title_STATIC);
        assertEquals("All tracks - tracks 3", UserInterface_mplayer.playlistName.getText().toString());
        // The playlist named after the folder holds all three tracks.
        int folder = playListHandler.playlistNames.indexOf("music");
        assertEquals(3, playListHandler.arrayPlaylistData.get(folder).size());
    }

    @Test
    public void upperCaseExtensionIsListedAndPlayersLetGoOfTheirReceivers() throws Exception {
        File dir = tmp.newFolder("music");
        // The copy keeps the content but ends in .WAV, and still shows up in the title list.
        Files.copy(new File("stubs/music/Quiet Rain.wav").toPath(), new File(dir, "Quiet Rain.WAV").toPath());
        Host.install(dir);
        Host.startPlayer();
        assertEquals(Arrays.asList("Quiet Rain"), tracksListGenerator.tracks_title_STATIC);

        // two starts in a row that find no track base: each lets go only of what it holds
        for (int i = 0; i < 2; i++) {
            // Clearing the flag makes the player finish during setup.
            tracksListGenerator.INITed_track_base = false;
            assertTrue(Robolectric.buildActivity(playMusic.class).setup().get().isFinishing());
        }
        // Set back so the player below starts with a track base.
        tracksListGenerator.INITed_track_base = true;
        // a player that is destroyed takes its receivers and the static context with it
        Intent unplug = new Intent(Intent.ACTION_HEADSET_PLUG);
        // Receiver count before the player exists; destroy must bring it back to this number.
        int receivers = shadowOf(app).getReceiversForIntent(unplug).size();
        Robolectric.buildActivity(playMusic.class).setup().destroy();
        assertEquals(receivers, shadowOf(app).getReceiversForIntent(unplug).size());
        assertNull(playMusic.context);
    }

    @Test
    public void permissionAnswerDecidesStart() {
        Host.install(new File("stubs/music"));
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        splashScreen refused = answeredSplash(false);
        assertTrue(refused.isFinishing());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.permissionsError)));
        assertFalse(startedPlayer());
        answeredSplash(true);
        assertTrue(startedPlayer());
    }

    /** A splash whose permission dialog the user answers; the answer is what the phone then holds. */
    private splashScreen answeredSplash(boolean grant) {
        splashScreen splash = Robolectric.buildActivity(splashScreen.class).setup().get();
        // Moves the clock 3100 ms so the splash has asked for permissions before the last request
        // is read.
        Host.idleFor(3100);
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        if (grant) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        // Each answer entry is what the app now holds for that permission, granted or denied, as a
        // real dialog result would report.
        int[] answer = new int[request.requestedPermissions.length];
        for (int i = 0; i < answer.length; i++) {
            answer[i] = app.checkSelfPermission(request.requestedPermissions[i]);
        }
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, answer);
        // More idle time lets the splash act on the answer before the caller checks it.
        Host.idleFor(1500);
        return splash;
    }

    private boolean startedPlayer() {
        Intent i;
        // Drains started intents until one targets playMusic; those passed over are consumed, so a
        // later call sees only newer starts, and an empty queue gives false.
        do {
            i = shadowOf(app).getNextStartedActivity();
        } while (i != null && !new Intent(app, playMusic.class).filterEquals(i));
        return i != null;
    }

    @Test
    public void noAudioWarns() throws Exception {
        Host.install(tmp.newFolder("music"));
        Host.startPlayer();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.no_audio_files_found)));
        assertEquals(0, UserInterface_mplayer.tracksView.getAdapter().getCount());
    }
}
