package com.evrorex.echomagicmirroreffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.echomagicmirroreffect.source.ClipartItem;
import com.evrorex.echomagicmirroreffect.source.XmlDataParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FinalScreenActivityTest {

    File picture;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetState();
        picture = WelcomeActivityTest.savePictures()[0];
        AppState.imagePath = picture.getPath();
    }

    static FinalScreenActivity open() {
        FinalScreenActivity activity = Robolectric.buildActivity(FinalScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void installShareApp(String label, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Share";
        info.activityInfo.nonLocalizedLabel = label;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), info);
    }

    /** Taps the cell that the share grid laid out at position and returns the share intent inside the chooser. */
    Intent share(FinalScreenActivity activity, int position) {
        View cell = activity.shareGrid.getChildAt(position);
        cell.findViewById(R.id.shareicon).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.evrorex.echomagicmirroreffect.provider/external_files/Echo%20Magic%20Mirror%20Effect/Saved%20Album/"
                + picture.getName(), stream.toString());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Try this app : Echo Magic Mirror"));
        return send;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void shareGridOffersTheFirstThreeAppsByNameThenMore() {
        installShareApp("Notes", "com.example.notes");
        installShareApp("LinkedIn", "com.linkedin.android");
        installShareApp("Facebook", "com.facebook.katana");
        installShareApp("Gmail", "com.google.android.gm");
        installShareApp("WhatsApp", "com.whatsapp");
        FinalScreenActivity activity = open();

        String[] labels = {"WhatsApp", "Gmail", "Facebook", "More"};
        assertEquals(labels.length, activity.shareGrid.getChildCount());
        for (int i = 0; i < labels.length; i++) {
            View cell = activity.shareGrid.getChildAt(i);
            assertEquals(labels[i], ((TextView) cell.findViewById(R.id.appnametv)).getText().toString());
        }
        assertEquals("com.google.android.gm", share(activity, 1).getPackage());
        assertNull(share(activity, 3).getPackage());
    }

    @Test
    public void deleteRemovesTheFileNotifiesAndLeaves() {
        FinalScreenActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.delete);
        assertFalse(picture.exists());
        Intent notice = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, notice.getAction());
        assertEquals("file://" + picture.getPath(), notice.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backShowsTheLoadedInterstitialThenFinishes() {
        FinalScreenActivity activity = open();
        assertTrue(activity.interstitialAd.isLoaded());
        activity.onBackPressed();
        assertFalse(activity.interstitialAd.isLoaded());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moreOpensTheStoreSearch() {
        FinalScreenActivity activity = open();
        activity.findViewById(R.id.more_title_lay).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://search?q=pub:Example+Studio", intent.getDataString());
    }

    @Test
    public void recommendedStripShowsTheFeedAndOpensItsLinks() throws Exception {
        AppTestSupport.serveFeed();
        new XmlDataParser().parse(AppState.feedUrl);
        FinalScreenActivity activity = open();
        RecyclerView strip = activity.findViewById(R.id.recycler_view_recommend);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertTrue(AppTestSupport.texts(strip).containsAll(Arrays.asList("Blue Frames", "Green Collage")));
        strip.getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=example.blue.frames", intent.getDataString());
    }

    @Test
    public void recommendedStripNeedsItemsAndANetwork() {
        TextView label = open().findViewById(R.id.internet_label);
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals("Something Wrong..!", label.getText().toString());

        AppState.clipartItems = new ArrayList<>(Collections.singletonList(new ClipartItem()));
        AppTestSupport.setOffline();
        label = open().findViewById(R.id.internet_label);
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals("Something Wrong..!", label.getText().toString());
    }
}
