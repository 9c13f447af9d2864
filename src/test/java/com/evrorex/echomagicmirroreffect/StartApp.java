/*
 * Runs the app once from its launcher intent and writes out what it shows, asserting nothing.
 */
package com.evrorex.echomagicmirroreffect;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * The start (README): serves the feed stand-in, launches the launcher activity in Robolectric,
 * lets it load, writes target/start-screen.png, prints the texts it shows, then opens the album.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Static AppState is cleared and the feed served before launch, in the same order as
        // WelcomeActivityTest.setUp.
        AppTestSupport.resetState();
        AppTestSupport.serveFeed();
        Activity activity = WelcomeActivityTest.launch();
        // Waits for the feed, so the screen is drawn after it has loaded.
        AppTestSupport.idleUntil(() -> AppState.feedLoaded);
        View screen = activity.getWindow().getDecorView();
        // An ARGB_8888 bitmap the size of the decor view; drawing the decor view into it captures
        // the whole window.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, and FileOutputStream fails if target is
        // missing; try-with-resources closes the stream.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Opened " + activity.getClass().getSimpleName() + ", showing: " + AppTestSupport.texts(screen));
        System.out.println("Screen written to target/start-screen.png");
        // Clicks the album tab and idles, then counts what its adapter holds.
        RecyclerView album = WelcomeActivityTest.openAlbum(activity);
        System.out.println("Saved Album tab: " + album.getAdapter().getItemCount() + " saved pictures");
    }
}
