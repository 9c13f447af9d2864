package com.evrorex.echomagicmirroreffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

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
        AppTestSupport.serveFeed();
    }

    /** Starts the activity that the manifest's launcher intent resolves to, as Android does. */
    static Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    @Test
    public void launcherShowsTheFeedFromTheStandIn() throws Exception {
        Activity activity = launch();
        assertTrue(activity instanceof WelcomeActivity);
        AppTestSupport.idleUntil(() -> AppTestSupport.texts(activity.getWindow().getDecorView()).contains("Green Collage"));
        List<String> texts = AppTestSupport.texts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Blue Frames"));
        assertTrue(texts.contains("Pick a Photo"));
    }

    @Test
    public void pickedPhotoOpensSelection() throws Exception {
        Activity activity = launch();
        activity.findViewById(R.id.pick_photo).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        File photo = new File(activity.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        assertEquals(SelectionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(AppState.photoPath);
        assertEquals(40, AppState.sourceBitmap.getWidth());
        assertEquals(30, AppState.sourceBitmap.getHeight());
    }
}
