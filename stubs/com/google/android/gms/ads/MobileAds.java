/*
 * Stand-in for Google Mobile Ads' MobileAds, which no registry here serves: the app's
 * initialize call runs and does nothing; no ad network is reached.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String appId) {
    }
}
