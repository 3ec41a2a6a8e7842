/*
 * Robolectric tests of the artist panel filled when a track plays. Before each test Host installs
 * the stub music and starts the player, and play taps a track's row and waits for the panel to
 * settle. They cover a known artist with summary and linked top tracks, an unknown artist, and
 * network settings under which no request reaches the server stub until the artist-search
 * preference allows it.
 */
package com.miretra.artist_pull_data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.miretra.controller_mplayer.UserInterface_mplayer;
import com.miretra.mplayer.R;

import host.ArtistInfoServer;
import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class searchForArtistTrackDataTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        Host.install(new File("stubs/music"));
        Host.startPlayer();
    }

    // Taps the track's row in the list and waits until the artist panel has left its loading view.
    private void play(String title) {
        ListView list = UserInterface_mplayer.tracksView;
        // Gives the list time to lay out its rows, since only rows that are current children are
        // searched.
        Host.idleFor(500);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.track_name)).getText().toString())) {
                row.findViewById(R.id.mainLayout_track).performClick();
                // Waits up to 5000 ms until the title shows as now playing and the panel title is
                // no longer the loading text.
                Host.idleUntil(() -> UserInterface_mplayer.now_playing.getText().toString().equals(title)
                        && !UserInterface_mplayer.infosTitle.getText().toString().equals(app.getString(R.string.loading)), 5000);
                return;
            }
        }
        // No laid-out row carried the title.
        fail("no row " + title);
    }

    private void assertFailedView() {
        assertEquals(app.getString(R.string.failedToGetArtist), UserInterface_mplayer.infosTitle.getText().toString());
        assertEquals("", UserInterface_mplayer.infos.getText().toString());
        assertEquals("", UserInterface_mplayer.topTracks.getText().toString());
    }

    @Test
    public void knownArtistFillsSummaryAndLinkedTopTracks() {
        play("Harbour Walk");
        assertEquals(app.getString(R.string.aboutTheArtistTitle), UserInterface_mplayer.infosTitle.getText().toString());
        assertTrue(UserInterface_mplayer.infos.getText().toString().startsWith("Anna Vale is a singer-songwriter"));
        assertEquals(app.getString(R.string.topTracksTitle), UserInterface_mplayer.topTracksTitle.getText().toString());
        CharSequence tracks = UserInterface_mplayer.topTracks.getText();
        // The first text line is the artist name and each top track takes five lines after it, so
        // the seventh line starts the second track.
        String[] lines = tracks.toString().split("\n");
        assertEquals("Anna Vale", lines[0]);
        assertEquals("Morning Light", lines[1]);
        assertEquals("Rank: 1", lines[2]);
        assertEquals("Harbour Walk", lines[6]);
        URLSpan[] links = ((Spanned) tracks).getSpans(0, tracks.length(), URLSpan.class);
        // Five link spans; the first is a YouTube search for artist and title, and the fifth
        // covers the text Last Ferry.
        assertEquals(5, links.length);
        assertEquals("https://www.youtube.com/results?search_query=Anna Vale - Morning Light", links[0].getURL());
        assertEquals("Last Ferry", tracks.subSequence(((Spanned) tracks).getSpanStart(links[4]), ((Spanned) tracks).getSpanEnd(links[4])).toString());
    }

    @Test
    public void unknownArtistShowsFailedView() {
        play("Quiet Rain");
        assertFailedView();
    }

    @Test
    public void noAllowedNetworkShowsFailedViewWithoutRequest() {
        // Request count kept to prove that neither network state below sends a request.
        int before = ArtistInfoServer.requests();
        Host.network(false, false);
        play("Harbour Walk");
        assertFailedView();
        Host.network(false, true);
        play("Morning Light");
        assertFailedView();
        assertEquals(before, ArtistInfoServer.requests());

        // Setting artistSearchOnOff to 1 lets the search run under the same network state that
        // just failed.
        app.getSharedPreferences("artistSearchOnOff", Context.MODE_PRIVATE).edit().putInt("artistSearchOnOff", 1).commit();
        play("Harbour Walk");
        assertEquals(app.getString(R.string.aboutTheArtistTitle), UserInterface_mplayer.infosTitle.getText().toString());
    }
}
