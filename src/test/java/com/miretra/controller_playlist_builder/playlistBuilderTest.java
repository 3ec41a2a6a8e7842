/*
 * Opens the player's playlist panel and taps its first row to launch the playlist builder from the
 * recorded intent. In the builder it adds and removes tracks, filters the list and saves or
 * discards. It then checks the toasts and the panel's names, which list "Create new playlist" and
 * "All tracks" first and the music folder's name last, with saved playlists in between in the
 * order they were saved.
 */
package com.miretra.controller_playlist_builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.miretra.activities_mplayer.playMusic;
import com.miretra.activities_mplayer.playlistBuilder;
import com.miretra.mplayer.R;

import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class playlistBuilderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private playMusic p;
    private ListView panel;
    private playlistBuilder b;

    @Before
    public void start() {
        Host.install(new File("stubs/music"));
        p = Host.startPlayer();
        panel = p.findViewById(R.id.playListListView);
    }

    private String panelNames() {
        Host.idleFor(100);
        String names = "";
        // Each item is followed by a comma, so three items a, b, c give "a,b,c,".
        for (int i = 0; i < panel.getAdapter().getCount(); i++) names += panel.getAdapter().getItem(i) + ",";
        return names;
    }

    private void openNew() {
        // The panel is opened only when hidden, so repeated calls don't close it; row 0 then
        // starts the builder.
        if (!panel.isShown()) p.findViewById(R.id.playlistClick).performClick();
        Host.row(panel, 0).findViewById(R.id.mainLayout_playlist).performClick();
        b = Robolectric.buildActivity(playlistBuilder.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private View track(String title) {
        ListView lv = b.findViewById(R.id.tracksList_playlistBuilder);
        int i = 0;
        while (!lv.getAdapter().getItem(i).equals(title)) i++;
        return Host.row(lv, i);
    }

    private void tap(String title, int button) {
        track(title).findViewById(button).performClick();
    }

    private boolean highlighted(String title) {
        // Requires the row background to be a ColorDrawable, and compares it with the
        // selected-track color.
        return ((ColorDrawable) track(title).findViewById(R.id.track_element_background).getBackground()).getColor()
                == app.getColor(R.color.playlistBuilderSelectedTrackColor);
    }

    private void filter(String text, int expected) {
        ListView lv = b.findViewById(R.id.tracksList_playlistBuilder);
        ((TextView) b.findViewById(R.id.trackName_playlistBuilder)).setText(text);
        assertTrue(Host.idleUntil(() -> lv.getAdapter().getCount() == expected, 3000));
    }

    /** Saves under name; returns the toast shown, or null when the builder closed. */
    private String save(String name) {
        ShadowToast.reset();
        ((TextView) b.findViewById(R.id.playlistName_playlistBuilder)).setText(name);
        b.findViewById(R.id.PlaylistBuilder_save).performClick();
        Host.idleFor(300);
        // Exactly one outcome must occur: either a toast explains the refusal or the builder
        // finishes with no toast.
        assertEquals(ShadowToast.getLatestToast() == null, b.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void filteredHighlightedTracksSavedUnderDummyName() {
        openNew();
        tap("Morning Light", R.id.addTrackView);
        // A second add leaves the track selected rather than toggling it off.
        tap("Morning Light", R.id.addTrackView);
        assertTrue(highlighted("Morning Light"));
        tap("Morning Light", R.id.removeTrackView);
        assertFalse(highlighted("Morning Light"));
        // Upper-case "RAIN" still filters to Quiet Rain.
        filter("RAIN", 1);
        tap("Quiet Rain", R.id.addTrackView);
        filter("", 3);
        // The selection survives filtering and clearing the filter.
        assertTrue(highlighted("Quiet Rain"));
        assertNull(save(""));
        // An empty name saves as "Playlist 1", placed between "All tracks" and the folder entry.
        assertEquals("Create new playlist,All tracks,Playlist 1,music,", panelNames());
    }

    @Test
    public void saveRefusesEmptyOrTakenNamesAndTakesFirstFreeNumber() {
        String empty = app.getString(R.string.playlistIsEmpty);
        openNew();
        assertEquals(empty, save(""));
        tap("Harbour Walk", R.id.addTrackView);
        // Discard clears the selection, so the save that follows is refused as empty.
        b.findViewById(R.id.PlaylistBuilder_discard).performClick();
        assertFalse(highlighted("Harbour Walk"));
        assertEquals(empty, save("Kept"));
        tap("Harbour Walk", R.id.addTrackView);
        assertNull(save("Playlist 2"));
        openNew();
        tap("Quiet Rain", R.id.addTrackView);
        assertEquals(app.getString(R.string.playlistNameNotUnique), save("Playlist 2"));
        // A blank name of one space saves under the first free number, 1, since only "Playlist 2"
        // exists.
        assertNull(save(" "));
        openNew();
        tap("Quiet Rain", R.id.addTrackView);
        // Numbers 1 and 2 are taken, so this saves as "Playlist 3".
        assertNull(save(""));

        openNew();
        tap("Morning Light", R.id.addTrackView);
        b.findViewById(R.id.backFromPlaylistBuilder).performClick();
        assertTrue(b.isFinishing());
        // Back finishes without saving Morning Light. The panel keeps save order: 2, then 1, then
        // 3.
        assertEquals("Create new playlist,All tracks,Playlist 2,Playlist 1,Playlist 3,music,", panelNames());
    }
}
