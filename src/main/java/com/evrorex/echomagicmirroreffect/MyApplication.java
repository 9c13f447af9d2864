/*
 * Runs once per process before any activity: it initialises the mobile ads SDK with the app ID
 * from resources, then configures the Universal Image Loader singleton and exposes it through the
 * static imageLoader field.
 */
package com.evrorex.echomagicmirroreffect;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {

    public static ImageLoader imageLoader;

    @Override
    public void onCreate() {
        super.onCreate();

        MobileAds.initialize(this, getResources().getString(R.string.Admob_appID));

        imageLoader = ImageLoader.getInstance();
        // The same drawable is shown while loading, for an empty Uri and on failure; results are
        // cached in memory and on disk, and EXIF data is ignored.
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.showImageOnLoading(R.drawable.background_pannel); // resource or drawable
        optionsBuilder.showImageForEmptyUri(R.drawable.background_pannel); // resource or drawable
        optionsBuilder.showImageOnFail(R.drawable.background_pannel); // resource or drawable
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        optionsBuilder.considerExifParams(false);
        DisplayImageOptions options = optionsBuilder.build();
        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(getApplicationContext());
        configBuilder.defaultDisplayImageOptions(options);
        // Both caches are capped at 50 MB, five threads load images, and only one decoded size per
        // image is kept in the memory cache.
        configBuilder.memoryCacheSize(50 * 1024 * 1024);
        configBuilder.diskCacheSize(50 * 1024 * 1024);
        configBuilder.threadPoolSize(5);
        configBuilder.denyCacheImageMultipleSizesInMemory();
        ImageLoaderConfiguration config = configBuilder.build();
        imageLoader.init(config);
    }
}
