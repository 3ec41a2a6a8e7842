/*
 * Drives the promo notifications of wexPromo_fromNotification_ONLINE through repeated player
 * starts, against the PromoServer host or a local HttpServer. On the first start, id 333 is posted
 * with fields 4 and 5 of the app's own listed row. On the second, id 444 is posted with fields 1
 * and 2 of another app's row that is not marked "disabled". A third start makes no data request
 * and posts nothing until resetValues is called. A start while offline posts nothing and leaves
 * "popRate" at 0, so the next online start still gives 333.
 */
package com.miretra.wexpromo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import host.Host;
import host.PromoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class wexPromo_fromNotification_ONLINETest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);

    /** Waits in real time too: the icons load on the image loader's own threads. */
    private Notification waitFor(int id) {
        // Polls at most 200 times, idling Host.STEP and sleeping 25 ms each round. That allows at
        // least 5 s of real time, 200 × 25 ms, before giving null.
        for (int i = 0; i < 200; i++) {
            Notification n = shadowOf(nm).getNotification(id);
            if (n != null) return n;
            Host.idleFor(Host.STEP);
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return null;
    }

    private static String title(Notification n) {
        // Prefixing "" turns a missing extra into the text "null", so a comparison fails instead
        // of throwing.
        return "" + n.extras.getCharSequence(Notification.EXTRA_TITLE);
    }

    private static String text(Notification n) {
        return "" + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    private String[] listed(String pkg) {
        // Rows are matched on field 0, the package name. An unknown package fails the test here
        // rather than later with a null.
        for (String[] a : PromoServer.apps()) if (a[0].equals(pkg)) return a;
        throw new AssertionError(pkg + " not listed");
    }

    @Test
    public void rateFirstThenOtherAppThenNothingUntilReset() {
        Host.install(new File("stubs/music"));
        Host.startPlayer();
        Notification rate = waitFor(333);
        assertNotNull(rate);
        String[] self = listed(app.getPackageName());
        assertEquals(self[4], title(rate));
        assertEquals(self[5], text(rate));
        assertNull(shadowOf(nm).getNotification(444));

        nm.cancelAll();
        Host.startPlayer();
        Notification ad = waitFor(444);
        assertNotNull(ad);
        List<String> others = new ArrayList<>();
        for (String[] a : PromoServer.apps()) {
            // Collects a "title|text" pair for each eligible app other than this one. The ad
            // passes only if its own pair is among them.
            if (!a[0].equals(app.getPackageName()) && !"disabled".equals(a[3])) others.add(a[1] + "|" + a[2]);
        }
        assertTrue(title(ad), others.contains(title(ad) + "|" + text(ad)));
        assertNull(shadowOf(nm).getNotification(333));

        nm.cancelAll();
        // Counts requests before the third start, so the equality below proves that start fetched
        // nothing.
        int requests = PromoServer.dataRequests();
        Host.startPlayer();
        Host.idleFor(500);
        assertEquals(requests, PromoServer.dataRequests());
        assertEquals(0, shadowOf(nm).size());

        // Reset is called on a new instance and still takes effect on the next start, so the state
        // it clears is not held by that instance alone.
        new wexPromo_fromNotification_ONLINE(app, app.getPackageName()).resetValues();
        Host.startPlayer();
        assertEquals(self[4], title(waitFor(333)));
    }

    @Test
    public void offlineStartShowsNothingAndStaysDue() {
        Host.install(new File("stubs/music"));
        Host.network(false, false);
        Host.startPlayer();
        Host.idleFor(500);
        assertNull(shadowOf(nm).getNotification(333));
        // With a default of 0, a missing value passes too. Either way the offline start did not
        // record a shown rate.
        assertEquals(0, app.getSharedPreferences("popRate", 0).getInt("popRate", 0));

        Host.network(true, false);
        Host.startPlayer();
        assertNotNull(waitFor(333));
    }

    @Test
    public void aListOfTwoAppsGivesTheListedRateThenTheOtherApp() throws Exception {
        Host.install(new File("stubs/music"));
        String[] self = listed(app.getPackageName()), other = listed("com.miretra.notes");
        // Hand-writes a two-app list page. After the header, each app contributes "<br>" plus each
        // of its six fields, then "<br>-".
        StringBuilder page = new StringBuilder("promo list<br>apps: 2<br>icons<br>fields<br>-");
        for (String[] a : new String[][] {self, other}) {
            for (int i = 0; i < 6; i++) page.append("<br>").append(a[i]);
            page.append("<br>-");
        }
        byte[] body = page.toString().getBytes(StandardCharsets.UTF_8);
        // Port 0 on loopback takes any free port, and the URL built from getAddress() uses the one
        // actually given.
        HttpServer two = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        two.createContext("/sdk.php", ex -> {
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        two.start();
        wexPromo_fromNotification_ONLINE.pullDataUrl = "http://127.0.0.1:" + two.getAddress().getPort() + "/sdk.php";
        try {
            Host.startPlayer();
            assertEquals(self[4], title(waitFor(333)));
            nm.cancelAll();
            Host.startPlayer();
            // With only two apps listed, the 444 ad can only come from the other app, so its title
            // is other[1].
            assertEquals(other[1], title(waitFor(444)));
        } finally {
            // In finally, so the server closes even when an assertion fails.
            two.stop(0);
        }
    }
}
