// Stand-in for the mobile ads SDK (com.google.android.gms.ads), which is a service not rebuilt here.
// Only the calls the app makes; it starts and never serves an ad.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static boolean initialized = false;

    public static void initialize(Context context, String applicationCode) {
        initialized = true;
    }
}
