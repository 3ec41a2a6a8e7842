package com.miretra.common;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

/** @class monetizationClass
 * interstitial ads: started and loaded at the splash, shown by the player
 */
public class monetizationClass {

    // the ad network's published sample codes
    private static final String appCode = "ca-app-pub-3940256099942544~3347511713";
    private static final String interAdCode = "ca-app-pub-3940256099942544/1033173712";

    private static final String tag = "monetizationClass - ";

    public static Context context = null;
    private static InterstitialAd interAd = null;
    private static boolean loading = false;

    public monetizationClass(Context _context) {
        context = _context;
    }

    public static void appInit_admob() {
        if (context != null) {
            MobileAds.initialize(context, appCode);
        }
    }

    /** @method loadInterAd_admob
     * asks for the next interstitial, one request at a time
     */
    public static void loadInterAd_admob() {
        if (context == null || loading) {
            return;
        }
        if (interAd == null) {
            interAd = new InterstitialAd(context);
            interAd.setAdUnitId(interAdCode);
            interAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    loading = false;
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    loading = false;
                    Log.w(tag, "no interstitial, code " + errorCode);
                }

                @Override
                public void onAdClosed() {
                    loadInterAd_admob();
                }
            });
        }
        loading = true;
        interAd.loadAd(new AdRequest.Builder().build());
    }

    /** @method showInterAd_admob
     * shows the loaded interstitial, or asks for one to show next time
     */
    public static void showInterAd_admob() {
        if (interAd != null && interAd.isLoaded()) {
            interAd.show();
        } else {
            loadInterAd_admob();
        }
    }
}
