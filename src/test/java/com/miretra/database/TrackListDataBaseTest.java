/*
 * Stores every track the player found in the stub library into TrackListDataBase, plus one row
 * with a null path. It then checks the row count and reads tracks back by title and by id. The
 * database is opened before the inserts and closed at the end.
 */
package com.miretra.database;

import static org.junit.Assert.assertEquals;

import com.miretra.activities_mplayer.playMusic;
import com.miretra.initial_data_creators.tracksListGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class TrackListDataBaseTest {

    @Test
    public void storesCountsAndReadsTheLibraryTracks() {
        Host.install(new File("stubs/music"));
        playMusic player = Host.startPlayer();
        TrackListDataBase db = new TrackListDataBase(player);
        db.openDB();
        // The generator's static lists are parallel: index i in each describes the same track.
        for (int i = 0; i < tracksListGenerator.TOTAL_TRACKS_STATIC; i++) {
            db.putTrackInDatabase(tracksListGenerator.tracks_data_STATIC.get(i), tracksListGenerator.tracks_title_STATIC.get(i),
                    tracksListGenerator.tracks_duration_STATIC.get(i), tracksListGenerator.tracks_album_STATIC.get(i),
                    tracksListGenerator.tracks_artist_STATIC.get(i));
        }
        // A row missing a not-null value is skipped, not thrown.
        db.putTrackInDatabase(null, "No Path", "1000", "Album", "Artist");

        // The three stub tracks are stored and the null-path row adds none.
        assertEquals(3, db.countAllTracksInDataBase());
        TrackListObject byTitle = db.getTrackDataByTitle("Quiet Rain");
        assertEquals(new File("stubs/music/Quiet Rain.wav").getAbsolutePath(), byTitle.getTrack_data());
        assertEquals("2000", byTitle.getTrack_duration());
        // Quiet Rain's artist comes back as the text "<unknown>", stored like any other value.
        assertEquals("<unknown>", byTitle.getTrack_artist());
        // Row id 1 resolves to Harbour Walk with its album and artist.
        TrackListObject byId = db.getTrackDataById(1);
        assertEquals("Harbour Walk", byId.getTrack_title());
        assertEquals("Open Roads", byId.getTrack_album());
        assertEquals("Anna Vale", byId.getTrack_artist());
        db.closeDB();
    }
}
