package com.evrorex.echomagicmirroreffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Covers the selection and erase screens, starting from a 40x30 red photo.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectionEraseTest {

    File photo;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetState();
        AppState.sourceBitmap = solid(40, 30, Color.RED);
        photo = savePhoto();
    }

    /** Writes AppState.sourceBitmap as the picked photo and points AppState.photoPath at it. */
    static File savePhoto() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            AppState.sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        AppState.photoPath = photo.getAbsolutePath();
        return photo;
    }

    /** Tags the photo as a camera would that stored it turned by 90 degrees. */
    static void tagRotate90(File photo) throws Exception {
        // saveAttributes writes the orientation tag back into the same file.
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
    }

    static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * The first point is sent as DOWN, the last as UP and the rest as MOVE, with the point's index
     * as event time. One point gives only a DOWN, and two points give DOWN then UP.
     */
    static void drag(View view, float[][] points) {
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, action, points[i][0], points[i][1], 0));
        }
    }

    @Test
    public void exifOrientationTurnsTaggedPhotosOnly() throws Exception {
        Bitmap bitmap = AppState.sourceBitmap;
        // An untagged photo gives back the same bitmap instance, not a copy.
        assertSame(bitmap, SelectionActivity.applyExifOrientation(bitmap, photo.getPath()));

        tagRotate90(photo);
        Bitmap turned = SelectionActivity.applyExifOrientation(bitmap, photo.getPath());
        // The 40x30 bitmap comes back turned to 30x40.
        assertEquals(30, turned.getWidth());
        assertEquals(40, turned.getHeight());
    }

    @Test
    public void selectionClosesWithoutAPhotoAndTakesOneWhoseExifCannotBeRead() {
        AppState.photoPath = null;
        // With no photo path the activity finishes during create.
        assertTrue(Robolectric.buildActivity(SelectionActivity.class).create().get().isFinishing());

        AppState.photoPath = new File(photo.getParent(), "missing.jpg").getPath();
        SelectionActivity activity = Robolectric.buildActivity(SelectionActivity.class).setup().get();
        // The file does not exist, yet the pixel is red, so the shown bitmap comes from
        // AppState.sourceBitmap.
        assertEquals(Color.RED, activity.scaledBitmap.getPixel(0, 0));
    }

    @Test
    public void doneWithoutPathAsksForASelection() {
        SelectionActivity activity = Robolectric.buildActivity(SelectionActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.done);
        assertEquals("Please select area to continue", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // With no path, nothing is cut and nothing is started.
        assertNull(AppState.croppedBitmap);
    }

    @Test
    public void closedPathIsCutOutAndHandedToErase() {
        SelectionActivity activity = Robolectric.buildActivity(SelectionActivity.class).setup().get();
        // A triangle with corners (60,100), (260,100) and (160,300); Done closes it. Its bounding
        // box is 200x200.
        drag(activity.cropingView, new float[][]{{60, 100}, {260, 100}, {160, 300}});

        shadowOf(activity).clickMenuItem(R.id.done);
        Bitmap cut = AppState.croppedBitmap;
        // A delta of 1 allows for rounding of the path bounds.
        assertEquals(200, cut.getWidth(), 1);
        assertEquals(200, cut.getHeight(), 1);
        // (100,60) lies inside the triangle, while (3,195) and (196,195) lie outside it near the
        // bottom corners and must be transparent.
        assertEquals(Color.RED, cut.getPixel(100, 60));
        assertEquals(0, Color.alpha(cut.getPixel(3, 195)));
        assertEquals(0, Color.alpha(cut.getPixel(196, 195)));
        assertEquals(EraseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resetEmptiesThePath() {
        SelectionActivity activity = Robolectric.buildActivity(SelectionActivity.class).setup().get();
        drag(activity.cropingView, new float[][]{{60, 100}, {260, 100}, {160, 300}});
        shadowOf(activity).clickMenuItem(R.id.reset);
        assertTrue(activity.cropingView.getPath().isEmpty());
    }

    /** A stroke across the middle of the cut-out, then either Reset or nothing, then Done. */
    Bitmap erase(boolean reset) {
        AppState.croppedBitmap = solid(100, 100, Color.BLUE);
        EraseActivity activity = Robolectric.buildActivity(EraseActivity.class).setup().get();
        View view = activity.eraseView;
        float middle = view.getHeight() / 2f;
        drag(view, new float[][]{{0, middle}, {view.getWidth() / 2f, middle}, {view.getWidth(), middle}});
        if (reset) {
            shadowOf(activity).clickMenuItem(R.id.reset);
        }
        shadowOf(activity).clickMenuItem(R.id.done);
        assertEquals(Frame_Preview.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        return AppState.croppedBitmap;
    }

    @Test
    public void strokeErasesWhereItPasses() {
        Bitmap result = erase(false);
        assertEquals(0, Color.alpha(result.getPixel(50, 50)));
        // (5,50) is also on the stroke's path, so erasing reaches the bitmap's left edge.
        assertEquals(0, Color.alpha(result.getPixel(5, 50)));
        assertEquals(Color.BLUE, result.getPixel(50, 10));
    }

    @Test
    public void resetRestoresTheCutOut() {
        Bitmap result = erase(true);
        // Reset before Done must give back the whole unerased cut-out.
        assertEquals(Color.BLUE, result.getPixel(50, 50));
    }
}
