/*
 * Launches the player on the stubs/music folder, then checks that the ads SDK is initialized and
 * one interstitial load is requested. It then pauses and resumes the activity three times and
 * expects exactly one more request, on the third resume. Requests are counted as differences from
 * the static InterstitialAd.loadRequests.
 */
package com.miretra.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.miretra.activities_mplayer.playMusic;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class monetizationClassTest {

    @Test
    public void adAskedAtSplashAndOnEveryThirdResume() {
        Host.install(new File("stubs/music"));
        int before = InterstitialAd.loadRequests;
        playMusic player = Host.startPlayer();
        assertTrue(MobileAds.initialized);
        assertEquals(before + 1, InterstitialAd.loadRequests);

        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        // resume starts at 2 because the launch was resume 1; the expected totals trace as resume
        // 2 → before+1, 3 → before+2, 4 → before+2.
        for (int resume = 2; resume <= 4; resume++) {
            in.callActivityOnPause(player);
            in.callActivityOnResume(player);
            Host.idleFor(Host.STEP);
            // the stand-in has no ad, so the third resume asks for one again
            assertEquals(before + (resume >= 3 ? 2 : 1), InterstitialAd.loadRequests);
        }
    }
}
