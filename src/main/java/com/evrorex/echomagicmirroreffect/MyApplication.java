package com.evrorex.echomagicmirroreffect;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;

/**
 * Starts the ad SDK and configures the shared imageLoader once per process.
 */
public class MyApplication extends Application {

    public static c.b.a.b.d imageLoader;

    @Override
    public void onCreate() {
        super.onCreate();

        MobileAds.initialize(this, getResources().getString(R.string.Admob_appID));

        imageLoader = c.b.a.b.d.b();
        c.b.a.b.c_2.b_2 optionsBuilder = new c.b.a.b.c_2.b_2();
        optionsBuilder.a(R.drawable.background_pannel); // resource or drawable
        optionsBuilder.b(R.drawable.background_pannel); // resource or drawable
        optionsBuilder.c(R.drawable.background_pannel); // resource or drawable
        optionsBuilder.a(true);
        optionsBuilder.c(true);
        optionsBuilder.b(false);
        c.b.a.b.c_2 options = optionsBuilder.a();
        c.b.a.b.e.b_2 configBuilder = new c.b.a.b.e.b_2(getApplicationContext());
        configBuilder.a(options);
        // Both sizes are 50 * 1024 * 1024 = 52,428,800 bytes (50 MB).
        configBuilder.b(50 * 1024 * 1024);
        configBuilder.a(50 * 1024 * 1024);
        configBuilder.c(5);
        configBuilder.b();
        c.b.a.b.e config = configBuilder.a();
        // imageLoader is a static field, so the setting applies to every user of
        // MyApplication.imageLoader in the process.
        imageLoader.a(config);
    }
}
