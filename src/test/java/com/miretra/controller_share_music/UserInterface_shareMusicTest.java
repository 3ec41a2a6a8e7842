/*
 * Robolectric tests of the share-music screen opened from the player's share button. Each test
 * starts from the stub library with the static now-playing and last-posted fields reset. It then
 * either posts to the wall as other users, plays a track and opens the screen with the intent the
 * player fired, or reports the network as down. The assertions check the wall's order and links,
 * the posting rules, the stored user name and the copied YouTube link. The tests share state only
 * through those static fields, the app's preferences and the clipboard.
 */
package com.miretra.controller_share_music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.miretra.activities_mplayer.playMusic;
import com.miretra.activities_mplayer.shareMusic;
import com.miretra.controller_mplayer.UserInterface_mplayer;
import com.miretra.controller_mplayer.wex_mediaPlayer;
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
import java.net.URL;
import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class UserInterface_shareMusicTest {

    /**
     * The application whose started-activity queue, preferences, strings and clipboard the
     * assertions read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private playMusic player;

    @Before
    public void start() {
        Host.install(new File("stubs/music"));
        // A fresh process has played and posted nothing yet.
        wex_mediaPlayer.nameOfTrack = "";
        // Both fields are static, so they are reset here before every test.
        UserInterface_shareMusic.currentPostedTrack = "emptyTrack";
        player = Host.startPlayer();
    }

    /**
     * Clicks share, asserts that the next started activity is shareMusic, and builds it from that
     * same intent so it starts as the player asked.
     */
    private shareMusic openShareMusic() {
        player.findViewById(R.id.shareMusic).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(shareMusic.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(shareMusic.class, next).setup().get();
    }

    private static void postByAnotherUser(String user, String track) throws Exception {
        // Posts straight to the wall endpoint as another user with an empty artist; names are
        // URL-encoded, so "Slow Tide" is sent as "Slow+Tide", and opening then closing the stream
        // sends the request.
        new URL(UserInterface_shareMusic.musicWallUrl + "postTrack.php?table=music_wall&user_name=" + URLEncoder.encode(user, "UTF-8")
                + "&artist=&track=" + URLEncoder.encode(track, "UTF-8")).openStream().close();
    }

    @Test
    public void wallShowsPostsNewestFirstAndPostingAddsTheTrackAtTheTop() throws Exception {
        // ann posts before bo, so bo's post is the newest and must head the wall.
        postByAnotherUser("ann", "Slow Tide");
        postByAnotherUser("bo", "Quarry");
        // Pressing next loads a track, and the wait ends once now_playing shows its name, which
        // the share screen should prefill.
        player.findViewById(R.id.next).performClick();
        Host.idleUntil(() -> UserInterface_mplayer.now_playing.getText().length() > 0, 5000);
        String track = UserInterface_mplayer.now_playing.getText().toString();

        shareMusic screen = openShareMusic();
        TextView wall = screen.findViewById(R.id.music_wall);
        String shown = wall.getText().toString();
        // Each post renders as user, track and a blank line, so the newest post reads
        // "bo\nQuarry\n" at the start.
        assertTrue(shown, shown.startsWith("bo\nQuarry\n"));
        assertTrue(shown.indexOf("Quarry") < shown.indexOf("Slow Tide"));
        // The first link span belongs to the top post and searches YouTube for its track.
        URLSpan[] links = ((Spanned) wall.getText()).getSpans(0, wall.length(), URLSpan.class);
        assertEquals("https://www.youtube.com/results?search_query=Quarry", links[0].getURL());
        assertEquals(track, ((EditText) screen.findViewById(R.id.trackToShare)).getText().toString());

        ((EditText) screen.findViewById(R.id.user_name_editText)).setText("tess");
        // Posting puts tess's post above bo's and stores the name under "user_name" in the
        // "user_name" preferences.
        screen.findViewById(R.id.postToMusicWall).performClick();
        assertTrue(wall.getText().toString().startsWith("tess\n" + track + "\n\nbo\nQuarry"));
        assertEquals("tess", app.getSharedPreferences("user_name", Context.MODE_PRIVATE).getString("user_name", ""));

        // Posting the same track again gives the already-posted toast.
        screen.findViewById(R.id.postToMusicWall).performClick();
        assertEquals(app.getString(R.string.songHasBeenPosted), ShadowToast.getTextOfLatestToast());

        // The copied link URL-encodes the track, so a space becomes "+".
        screen.findViewById(R.id.getYoutubeLink).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://www.youtube.com/results?search_query=" + URLEncoder.encode(track, "UTF-8"),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.gotYouTubeLInk), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void postingWithoutATrackGivesPostErrorThenATypedTrackIsPosted() {
        // Nothing has played here, so the track field opens empty and the user field shows the
        // default name.
        shareMusic screen = openShareMusic();
        assertEquals("", ((EditText) screen.findViewById(R.id.trackToShare)).getText().toString());
        assertEquals(app.getString(R.string.defUser), ((EditText) screen.findViewById(R.id.user_name_editText)).getText().toString());
        screen.findViewById(R.id.postToMusicWall).performClick();
        assertEquals(app.getString(R.string.postError), ShadowToast.getTextOfLatestToast());

        // a track typed in after the screen opened is what gets posted and linked
        ((EditText) screen.findViewById(R.id.trackToShare)).setText("Night Bus");
        screen.findViewById(R.id.postToMusicWall).performClick();
        TextView wall = screen.findViewById(R.id.music_wall);
        // The typed track is posted under the default name and is also the one linked.
        assertTrue(wall.getText().toString(), wall.getText().toString().startsWith(app.getString(R.string.defUser) + "\nNight Bus\n"));
        screen.findViewById(R.id.getYoutubeLink).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://www.youtube.com/results?search_query=Night+Bus", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void withoutANetworkTheShareButtonGivesItsToast() {
        // With both network flags off, share starts no activity and only shows the connection
        // toast.
        Host.network(false, false);
        player.findViewById(R.id.shareMusic).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.internetConnectionMsgShareMusic), ShadowToast.getTextOfLatestToast());
    }
}
