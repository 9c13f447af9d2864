/*
 * Tests the launcher activity: the feed grid filled by XmlDataParser, the photo pick that leads to
 * SelectionActivity, and the saved album that leads to FinalScreenActivity with or without the
 * interstitial. setUp clears static AppState and serves the feed before each test, and most tests
 * then start the activity through the manifest's launcher intent with launch. The static helpers
 * launch, tab, savePictures and openAlbum are shared; StartApp calls launch and openAlbum. Tests
 * that want no network call setOffline before launching.
 */
package com.evrorex.echomagicmirroreffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.echomagicmirroreffect.source.ClipartItem;
import com.evrorex.echomagicmirroreffect.source.XmlDataParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetState();
        // The feed is served before every test; tests that want no network call setOffline
        // afterwards.
        AppTestSupport.serveFeed();
    }

    /** Starts the activity that the manifest's launcher intent resolves to, as Android does. */
    static Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class named by the resolved intent is loaded by reflection; asSubclass throws
        // ClassCastException if it is not an Activity.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start, resume and visible, with the launcher
        // intent as its intent.
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    @Test
    public void launcherShowsTheFeedFromTheStandIn() throws Exception {
        Activity activity = launch();
        assertTrue(activity instanceof WelcomeActivity);
        // The feed arrives after launch, so this idles until its second title appears before
        // reading the texts.
        AppTestSupport.idleUntil(() -> AppTestSupport.texts(activity.getWindow().getDecorView()).contains("Green Collage"));
        List<String> texts = AppTestSupport.texts(activity.getWindow().getDecorView());
        // The text list is the failure message, so a miss shows what was on screen.
        assertTrue(texts.toString(), texts.contains("Blue Frames"));
        assertTrue(texts.contains("Pick a Photo"));
    }

    @Test
    public void pickedPhotoOpensSelection() throws Exception {
        Activity activity = launch();
        activity.findViewById(R.id.pick_photo).performClick();
        // The pick button must start a GET_CONTENT request for any image type, expecting a result.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        File photo = new File(activity.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 40 by 30 PNG in the cache directory is handed back as the picked photo's URI.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returning RESULT_OK with that file URI must start SelectionActivity and decode the photo
        // at full size, 40 by 30.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        assertEquals(SelectionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(AppState.photoPath);
        assertEquals(40, AppState.sourceBitmap.getWidth());
        assertEquals(30, AppState.sourceBitmap.getHeight());
    }

    static View tab(Activity activity, String tag, int id) {
        // Finds the tab's fragment by tag, then the view inside it; a fragment not yet added or
        // without a view gives a NullPointerException.
        return ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(id);
    }

    /** Saves two pictures into the album and returns them in the order the album should show. */
    static File[] savePictures() throws Exception {
        File album = new File(Environment.getExternalStorageDirectory(), "Echo Magic Mirror Effect/Saved Album");
        // The folder may already exist; the result of mkdirs is not checked.
        album.mkdirs();
        for (String name : new String[]{"one.png", "two.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(album, name))) {
                SelectionEraseTest.solid(10, 10, Color.RED).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        String[] listed = album.list();
        // File.list promises no order, so the expected order is taken from it: the album is
        // expected to show the reverse, listed[1] first.
        return new File[]{new File(album, listed[1]), new File(album, listed[0])};
    }

    static RecyclerView openAlbum(Activity activity) {
        activity.findViewById(R.id.album_tab).performClick();
        // Idling lets the tab's fragment transaction finish so tab can find its view.
        shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) tab(activity, "album", R.id.recycler_view);
    }

    @Test
    public void offlineAlbumTapOpensShareOnThatPicture() throws Exception {
        File[] pictures = savePictures();
        AppTestSupport.setOffline();
        Activity activity = launch();
        RecyclerView album = openAlbum(activity);
        assertEquals(2, album.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            album.getChildAt(i).performClick();
            // The expected file is looked up by adapter position, not child index, so the check
            // holds even if the two differ.
            assertEquals(pictures[album.getChildAdapterPosition(album.getChildAt(i))].getPath(), AppState.imagePath);
            assertEquals(FinalScreenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // adSource stays 0 offline, against 2 when the tap goes through the interstitial.
        assertEquals(0, AppState.adSource);

        FragmentManager manager = ((AppCompatActivity) activity).getSupportFragmentManager();
        Fragment albumFragment = manager.findFragmentByTag("album");
        // Detach destroys the fragment's view and attach builds a new one; commitNow runs each at
        // once, and the new list must still hold both pictures.
        manager.beginTransaction().detach(albumFragment).commitNow();
        manager.beginTransaction().attach(albumFragment).commitNow();
        assertEquals(2, ((RecyclerView) tab(activity, "album", R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void onlineAlbumTapGoesThroughTheInterstitial() throws Exception {
        File[] pictures = savePictures();
        Activity activity = launch();
        RecyclerView album = openAlbum(activity);
        // The InterstitialAd shown here marks itself loaded as soon as loadAd runs, so it is
        // loaded by the time the album opens.
        assertTrue(WelcomeActivity.interstitialAd.isLoaded());
        album.getChildAt(0).performClick();
        // InterstitialAd clears loaded only in show, so false means the tap showed the ad; show
        // also calls onAdOpened and onAdClosed at once.
        assertFalse(WelcomeActivity.interstitialAd.isLoaded());
        assertEquals(2, AppState.adSource);
        assertEquals(pictures[0].getPath(), AppState.imagePath);
        assertEquals(FinalScreenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void parserReadsTheAppsAndKeepsOneWhoseImageFails() {
        // FEED is AppTestSupport's prefix for served feed files; broken.xml has an entry whose
        // image cannot be read.
        new XmlDataParser().parse(AppTestSupport.FEED + "broken.xml");
        List<ClipartItem> items = AppState.clipartItems;
        assertEquals(2, items.size());
        assertEquals("Blue Frames", items.get(0).getTitle());
        assertEquals("https://example.org/blue", items.get(0).getLink());
        // The first item's image decodes, 96 pixels wide.
        assertEquals(96, items.get(0).getBitmap().getWidth());
        assertEquals("No Picture", items.get(1).getTitle());
        assertEquals("https://example.org/none", items.get(1).getLink());
        // The second entry is kept with its title and link even though its bitmap is null.
        assertNull(items.get(1).getBitmap());
    }

    @Test
    public void feedGridIsFetchedOnceAndOpensTheAppLink() throws Exception {
        Activity activity = launch();
        AppTestSupport.idleUntil(() -> AppState.feedLoaded);
        // Once the feed has loaded the spinner is GONE, not just invisible.
        assertEquals(View.GONE, tab(activity, "feed", R.id.progress_loading).getVisibility());
        RecyclerView grid = (RecyclerView) tab(activity, "feed", R.id.recycler_view);
        assertEquals(2, grid.getChildCount());
        // The second item's image view holds a drawable, so images reach the grid.
        assertNotNull(((ImageView) grid.getChildAt(1).findViewById(R.id.image)).getDrawable());
        grid.getChildAt(1).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Tapping an item opens its store link with ACTION_VIEW.
        assertEquals("https://play.google.com/store/apps/details?id=example.green.collage", view.getDataString());

        // The list from the first launch is kept to compare by identity.
        List<ClipartItem> fetched = AppState.clipartItems;
        Activity again = launch();
        // The pause gives any background fetch from the second launch time to finish before the
        // main looper is idled.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // The same object means the second launch reused the list rather than fetching a new one,
        // yet it still fills the grid and hides the spinner.
        assertSame(fetched, AppState.clipartItems);
        assertEquals(2, ((RecyclerView) tab(again, "feed", R.id.recycler_view)).getChildCount());
        assertEquals(View.GONE, tab(again, "feed", R.id.progress_loading).getVisibility());
    }

    @Test
    public void offlineFeedFetchesNothingAndHidesTheSpinner() throws Exception {
        AppTestSupport.setOffline();
        Activity activity = launch();
        // Same pause as above, so any fetch the launch started would have had time to fill
        // clipartItems.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Offline, clipartItems stays null after the reset, and the spinner still ends up GONE.
        assertNull(AppState.clipartItems);
        assertEquals(View.GONE, tab(activity, "feed", R.id.progress_loading).getVisibility());
    }
}
