package com.evrorex.echomagicmirroreffect;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.evrorex.echomagicmirroreffect.source.ClipartItem;

import java.util.List;

/**
 * Values shared between the screens for the life of the process.
 */
public class AppState {

    /** Where the apps feed is read from; the start and the tests point it at 127.0.0.1. */
    public static String feedUrl = "https://promo.example/pf1.xml";
    public static List<ClipartItem> clipartItems;
    public static boolean feedLoaded;
    /** 2 when WelcomeActivity's interstitial was shown on the way to FinalScreenActivity. */
    public static int adSource;

    public static String photoPath;
    public static Bitmap sourceBitmap;
    public static Bitmap croppedBitmap;
    /** The saved picture that FinalScreenActivity shows, shares and deletes. */
    public static String imagePath;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Tells the media scanner that the file behind uri is gone. */
    public static void notifyDeleted(Context context, Uri uri) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }
}
