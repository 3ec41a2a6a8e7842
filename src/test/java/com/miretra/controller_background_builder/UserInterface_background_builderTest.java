/*
 * Checks the wallpaper chooser reached from the player through settings. A grid of six wallpapers
 * drives a preview, and only the save button stores the choice, in the "backgroundBuilder"
 * preferences under "backgroundIndex". Once saved, the running player, a new settings screen and a
 * freshly started player all show it. Leaving without saving keeps wallpaper_0, and a stored index
 * outside the grid falls back to wallpaper_0.
 */
package com.miretra.controller_background_builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.GridView;

import com.miretra.activities_mplayer.backgroundBuilder;
import com.miretra.activities_mplayer.playMusic;
import com.miretra.activities_mplayer.settings;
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
public class UserInterface_background_builderTest {

    /**
     * shadowOf(app) records each activity start, and openBuilder reads those intents in order.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private playMusic player;

    @Before
    public void start() {
        Host.install(new File("stubs/music"));
        player = Host.startPlayer();
    }

    /**
     * Clicks the player's settings button and builds settings from the intent that click recorded.
     * It then clicks the builder button, requires settings to finish, and builds the builder from
     * the next recorded intent. Each getNextStartedActivity call consumes one intent, so it must
     * follow the click that produced it.
     */
    private backgroundBuilder openBuilder() {
        player.findViewById(R.id.settings).performClick();
        settings s = Robolectric.buildActivity(settings.class, shadowOf(app).getNextStartedActivity()).setup().get();
        s.findViewById(R.id.backgroundBuilderButton).performClick();
        assertTrue(s.isFinishing());
        return Robolectric.buildActivity(backgroundBuilder.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /**
     * Returns the drawable resource id that Robolectric recorded for the view's background, so
     * tests compare R.drawable ids rather than pixels.
     */
    private static int shown(Activity a, int id) {
        View v = a.findViewById(id);
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void chosenBackgroundIsSavedAndUsedByEveryScreen() {
        assertEquals(R.drawable.wallpaper_0, shown(player, R.id.rootView));
        backgroundBuilder b = openBuilder();
        GridView grid = b.findViewById(R.id.backgroundsGridView);
        assertEquals(6, grid.getAdapter().getCount());
        assertEquals(R.drawable.wallpaper_0, shown(b, R.id.previewBackgroundLayout));

        // Picking item 3 changes the preview right away, but rootView is checked only after the
        // save.
        shadowOf(grid).performItemClick(3);
        assertEquals(R.drawable.wallpaper_3, shown(b, R.id.previewBackgroundLayout));
        b.findViewById(R.id.saveBackground).performClick();
        assertEquals(app.getString(R.string.backgroundSaved), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.wallpaper_3, shown(b, R.id.rootView));

        b.findViewById(R.id.backFromBackgroundBuilder).performClick();
        assertTrue(b.isFinishing());
        // The already running player shows the saved wallpaper without being rebuilt.
        assertEquals(R.drawable.wallpaper_3, shown(player, R.id.rootView));
        assertEquals(R.drawable.wallpaper_3, shown(Robolectric.buildActivity(settings.class).setup().get(), R.id.rootView));

        playMusic again = Host.startPlayer();
        assertEquals(R.drawable.wallpaper_3, shown(again, R.id.rootView));
    }

    @Test
    public void backWithoutSavingKeepsTheBackground() {
        backgroundBuilder b = openBuilder();
        shadowOf((GridView) b.findViewById(R.id.backgroundsGridView)).performItemClick(5);
        // pressed twice before the builder is destroyed
        b.findViewById(R.id.backFromBackgroundBuilder).performClick();
        b.findViewById(R.id.backFromBackgroundBuilder).performClick();
        // Item 5 was only previewed, so the player and a reopened builder's preview still show
        // wallpaper_0.
        assertEquals(R.drawable.wallpaper_0, shown(player, R.id.rootView));
        assertEquals(R.drawable.wallpaper_0, shown(openBuilder(), R.id.previewBackgroundLayout));
    }

    @Test
    public void aSavedIndexOutOfRangeFallsBackToTheDefault() {
        // The grid holds indices 0 to 5, so 9 is out of range; commit() writes synchronously,
        // before settings is built.
        app.getSharedPreferences("backgroundBuilder", 0).edit().putInt("backgroundIndex", 9).commit();
        assertEquals(R.drawable.wallpaper_0, shown(Robolectric.buildActivity(settings.class).setup().get(), R.id.rootView));
    }
}
