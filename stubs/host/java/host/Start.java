// The launcher of the README: starts the player on a music folder (args[0]) inside Robolectric,
// with the device stand-ins of Host, and prints what the player screen shows.
package host;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.miretra.controller_mplayer.UserInterface_mplayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Passes the folder in a system property because the Robolectric runner creates Phone itself and
 * hands it no arguments; exits with 2 on a bad argument and 1 when the test fails.
 */
public class Start {

    public static void main(String[] args) {
        if (args.length < 1 || !new File(args[0]).isDirectory()) {
            System.err.println("usage: host.Start MUSIC_FOLDER");
            System.exit(2);
        }
        System.setProperty("host.musicFolder", new File(args[0]).getAbsolutePath());
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result result = JUnitCore.runClasses(Phone.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The phone session Start runs: install, open the app, print the player screen. */
    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35)
    public static class Phone {

        @Test
        public void showPlayer() {
            Host.install(new File(System.getProperty("host.musicFolder")));
            Host.startPlayer();
            ListView list = UserInterface_mplayer.tracksView;
            List<View> rows = new ArrayList<>();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // getChildAt counts from the first visible position, so rows off screen are built
                // fresh from the adapter.
                int child = i - list.getFirstVisiblePosition();
                boolean shown = child >= 0 && child < list.getChildCount();
                rows.add(shown ? list.getChildAt(child) : list.getAdapter().getView(i, null, list));
            }
            // The rows fill their text in background tasks.
            Host.idleFor(1000);
            StringBuilder out = new StringBuilder("Player screen\n");
            out.append("  playlist: ").append(UserInterface_mplayer.playlistName.getText()).append('\n');
            for (View row : rows) {
                List<String> labels = new ArrayList<>();
                labels(row, labels);
                out.append("  ").append(String.join(" | ", labels)).append('\n');
            }
            System.out.print(out);
        }

        private static void labels(View view, List<String> out) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView) {
                String text = ((TextView) view).getText().toString().trim();
                if (!text.isEmpty()) {
                    out.add(text.replace('\n', ' '));
                }
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    labels(((ViewGroup) view).getChildAt(i), out);
                }
            }
        }
    }
}
