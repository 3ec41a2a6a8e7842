/*
 * Tests the playlist panel the player opens from its playlist button. start copies three stub
 * tracks and a cover image into two sibling folders of a temporary root, jazz and jazzrock,
 * installs that root as the library and opens the panel. rowText, chosen and build then read a
 * row, select it, or drive the playlist builder from it. The panel lists two fixed rows, then
 * saved user playlists, then one row per folder. The second test checks that this order and each
 * track count hold across restarts, a deleted file, an edit, a removal and an empty stored
 * playlist.
 */
package com.miretra.initial_data_creators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miretra.activities_mplayer.playMusic;
import com.miretra.activities_mplayer.playlistBuilder;
import com.miretra.database.UserPlaylistDataBase;
import com.miretra.mplayer.R;

import host.Host;
import host.MediaStoreProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class playlistsPanelTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Kept so the second test can delete a file from jazzrock.
     */
    private File rock;
    /**
     * The provider returned by install, used to rescan a deleted file.
     */
    private MediaStoreProvider store;

    private ListView start() throws Exception {
        File jazz = tmp.newFolder("music1", "jazz");
        rock = tmp.newFolder("music1", "jazzrock");
        String[] files = {"Quiet Rain.wav", "Harbour Walk.wav", "Morning Light.wav", "cover.png"};
        for (String f : files) {
            // Only Quiet Rain starts with "Q", so jazz gets one track and jazzrock gets Harbour
            // Walk, Morning Light and cover.png.
            Files.copy(new File("stubs/music", f).toPath(), new File(f.startsWith("Q") ? jazz : rock, f).toPath());
        }
        store = Host.install(tmp.getRoot());
        return panel(Host.startPlayer());
    }

    private static ListView panel(playMusic p) {
        p.findViewById(R.id.playlistClick).performClick();
        return p.findViewById(R.id.playListListView);
    }

    /**
     * Joins a row's three text fields, each followed by "|", as in "music|jazz|tracks 1|".
     */
    private static String rowText(ListView lv, int i) {
        View r = Host.row(lv, i);
        String t = "";
        for (int id : new int[]{R.id.playlist_pre_name, R.id.playlist_name, R.id.playlist_total_tracks}) {
            t += ((TextView) r.findViewById(id)).getText() + "|";
        }
        return t;
    }

    /**
     * Taps a row, waits for the track list to fill, and returns the header text, which already
     * holds the track count, followed by the first track, for example "jazz - tracks 1: Quiet
     * Rain".
     */
    private static String chosen(ListView lv, int i) {
        Host.row(lv, i).findViewById(R.id.mainLayout_playlist).performClick();
        Host.idleFor(500);
        playMusic p = (playMusic) lv.getContext();
        ListView tracks = p.findViewById(R.id.tracksLayout);
        return ((TextView) p.findViewById(R.id.playlistName)).getText() + ": " + tracks.getAdapter().getItem(0);
    }

    /** Taps a row's button that opens the builder, adds titles and saves. */
    private static playlistBuilder build(ListView lv, int i, int button, String name, String... titles) {
        Host.row(lv, i).findViewById(button).performClick();
        playlistBuilder b = Robolectric.buildActivity(playlistBuilder.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ListView tracks = b.findViewById(R.id.tracksList_playlistBuilder);
        for (String t : titles) {
            // Searches the builder's list from its first visible position for the title's row,
            // then taps that row's add button.
            int at = tracks.getFirstVisiblePosition();
            while (!tracks.getAdapter().getItem(at).equals(t)) at++;
            Host.row(tracks, at).findViewById(R.id.addTrackView).performClick();
        }
        TextView field = b.findViewById(R.id.playlistName_playlistBuilder);
        // The name field is disabled when an existing playlist is edited, so it is only filled
        // when enabled.
        if (field.isEnabled()) field.setText(name);
        b.findViewById(R.id.PlaylistBuilder_save).performClick();
        // Saving closes the builder, and the idle afterwards lets the panel refresh.
        assertTrue(b.isFinishing());
        Host.idleFor(300);
        return b;
    }

    @Test
    public void panelListsFoldersWithCoverAndFillsTheList() throws Exception {
        ListView lv = start();
        assertTrue(lv.isShown());
        // Two fixed rows plus one per folder.
        assertEquals(4, lv.getAdapter().getCount());
        assertEquals("My playlists|Create new playlist|-|", rowText(lv, 0));
        assertEquals("My music|All tracks|tracks 3|", rowText(lv, 1));
        // a folder takes none of a sibling's tracks whose name it starts
        assertEquals("music|jazz|tracks 1|", rowText(lv, 2));
        assertEquals("music|jazzrock|tracks 2|", rowText(lv, 3));

        ImageView cover = Host.row(lv, 3).findViewById(R.id.playlistImage);
        // The cover loads in the background, so the test waits for a drawable and then checks that
        // it was not made from the default image resource.
        assertTrue(Host.idleUntil(() -> cover.getDrawable() != null, 3000));
        assertNotEquals(R.drawable.playlist_album_def_image, shadowOf(((BitmapDrawable) cover.getDrawable()).getBitmap()).getCreatedFromResId());

        assertEquals("jazzrock - tracks 2: Harbour Walk", chosen(lv, 3));
        // Choosing a playlist hides the panel.
        assertFalse(lv.isShown());
        // filtering a playlist by artist reads each shown track's own artist (only Quiet Rain's is unknown)
        ((TextView) ((playMusic) lv.getContext()).findViewById(R.id.searchViewEditText)).setText("unknown");
        // Polls up to 2000 rounds, pumping the main looper and sleeping a millisecond, until the
        // filtered list empties; jazzrock holds only tracks with known artists, so "unknown"
        // matches none.
        for (int i = 0; i < 2000 && !tracksListGenerator.tracks_filtered.isEmpty(); i++) {
            Host.idleFor(0);
            Thread.sleep(1);
        }
        assertEquals(0, tracksListGenerator.tracks_filtered.size());
    }

    @Test
    public void userPlaylistsSurviveRestartAndLostTrack() throws Exception {
        ListView lv = start();
        // Row 0 creates a playlist; the one saved with an empty name gets "Playlist 1", as the row
        // check after the restart shows.
        build(lv, 0, R.id.mainLayout_playlist, "", "Quiet Rain");
        build(lv, 0, R.id.mainLayout_playlist, "Evening", "Harbour Walk", "Morning Light");
        // the user deletes a song, then opens the app again while its process lives
        File gone = new File(rock, "Harbour Walk.wav");
        // Harbour Walk is deleted and rescanned, so Evening keeps only Morning Light.
        assertTrue(gone.delete());
        store.scan(gone);
        lv = panel(Host.startPlayer());
        // Two fixed rows, two user playlists and two folders.
        assertEquals(6, lv.getAdapter().getCount());
        assertEquals("User playlist|Playlist 1|tracks 1|", rowText(lv, 2));
        assertEquals("User playlist|Evening|tracks 1|", rowText(lv, 3));
        assertEquals("music|jazz|tracks 1|", rowText(lv, 4));

        // Editing Evening adds Quiet Rain, bringing it back to two tracks, while its first track
        // stays Morning Light.
        playlistBuilder b = build(lv, 3, R.id.playlist_edit, null, "Quiet Rain");
        assertFalse(b.findViewById(R.id.playlistName_playlistBuilder).isEnabled());
        assertEquals("User playlist|Evening|tracks 2|", rowText(lv, 3));
        assertEquals("Evening - tracks 2: Morning Light", chosen(lv, 3));

        // Choosing hid the panel, so it is opened again on the same player.
        lv = panel((playMusic) lv.getContext());
        // Removing Playlist 1 leaves five rows and moves Evening up to row 2, so jazz becomes row
        // 3.
        Host.row(lv, 2).findViewById(R.id.playlist_remove).performClick();
        Host.idleFor(300);
        assertEquals(5, lv.getAdapter().getCount());
        assertEquals("User playlist|Evening|tracks 2|", rowText(lv, 2));
        assertEquals("jazz - tracks 1: Quiet Rain", chosen(lv, 3));

        // a saved playlist whose stored list is empty keeps the folders after it in place
        UserPlaylistDataBase db = new UserPlaylistDataBase(lv.getContext());
        db.openDB();
        // Written straight to the database with an empty list, without the builder.
        db.createTrack("Empty", new ArrayList<String>());
        db.closeDB();
        lv = panel(Host.startPlayer());
        // After the restart it sits right after Evening with zero tracks.
        assertEquals("User playlist|Empty|tracks 0|", rowText(lv, 3));
        assertEquals("jazz - tracks 1: Quiet Rain", chosen(lv, 4));
    }
}
