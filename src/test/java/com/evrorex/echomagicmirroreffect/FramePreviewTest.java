/*
 * Drives the frame preview screen under Robolectric and checks what it shows and how it reacts to
 * touches, menu items and saving. setUp puts a 200 by 300 source picture and a 100 by 100 cropped
 * picture into AppState, and saves and tags a photo, before the activity is built; each test then
 * works on that one activity. Touches go through a helper that builds raw MotionEvents. Sticker
 * tests either tap the first sticker in the list or add a 300 by 300 ClipartView directly, and the
 * last test checks ColorPicker on its own, outside the activity.
 */
package com.evrorex.echomagicmirroreffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrorex.echomagicmirroreffect.source.ClipartView;
import com.evrorex.echomagicmirroreffect.source.ColorPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FramePreviewTest {

    /**
     * Built fresh in setUp for each test, after AppState has been filled.
     */
    Frame_Preview activity;

    @Before
    public void setUp() throws Exception {
        // AppState is static and shared between tests, so it is reset before new pictures are put
        // in.
        AppTestSupport.resetState();
        AppState.sourceBitmap = SelectionEraseTest.solid(200, 300, Color.GRAY);
        // The saved photo gets its rotation tag before the activity is built;
        // backgroundIsTurnedLikeTheSelection relies on it.
        SelectionEraseTest.tagRotate90(SelectionEraseTest.savePhoto());
        AppState.croppedBitmap = SelectionEraseTest.solid(100, 100, Color.RED);
        activity = Robolectric.buildActivity(Frame_Preview.class).setup().get();
        // Runs work posted to the main thread during setup, so views and bitmaps are in place
        // before a test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(View view, int action, float x, float y) {
        // Down events get event time 0 and every other action 50 ms, with down time 0 throughout,
        // so moves and ups belong to the same gesture; x and y are in the target view's own
        // coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(0, action == MotionEvent.ACTION_DOWN ? 0 : 50, action, x, y, 0));
    }

    ClipartView tapFirstSticker() {
        View item = activity.stickerList.getChildAt(0);
        // The centre of the first item in stickerList's coordinates, since getLeft and getTop are
        // measured from the list.
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        // Down then up on the list rather than a click on the item, so the list's own touch
        // handling has to pick the item.
        touch(activity.stickerList, MotionEvent.ACTION_DOWN, x, y);
        touch(activity.stickerList, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idle();
        // A new sticker is expected as the last, topmost child of frameLayout.
        View last = activity.frameLayout.getChildAt(activity.frameLayout.getChildCount() - 1);
        assertTrue(last instanceof ClipartView);
        return (ClipartView) last;
    }

    @Test
    public void backgroundIsTurnedLikeTheSelection() {
        ImageView background = activity.findViewById(R.id.background_image);
        Bitmap shown = ((BitmapDrawable) background.getDrawable()).getBitmap();
        // The source is 200 wide and 300 high, so a quarter turn must show a picture 300 wide and
        // 200 high.
        assertEquals(AppState.sourceBitmap.getHeight(), shown.getWidth());
        assertEquals(AppState.sourceBitmap.getWidth(), shown.getHeight());
    }

    @Test
    public void echoIsLargerAndFainterAtItsEdge() {
        Bitmap echo = ((BitmapDrawable) activity.echoImage.getDrawable()).getBitmap();
        // The cropped picture is 100 by 100, so the echo must come out larger than it in both
        // sizes.
        assertTrue(echo.getWidth() > 100 && echo.getHeight() > 100);
        int alphaAtCentre = Color.alpha(echo.getPixel(echo.getWidth() / 2, echo.getHeight() / 2));
        // Sampled two pixels in from the left edge at mid height; its alpha must be partial,
        // neither 0 nor the centre's 255.
        int alphaAtEdge = Color.alpha(echo.getPixel(2, echo.getHeight() / 2));
        assertEquals(255, alphaAtCentre);
        assertTrue(alphaAtEdge > 0 && alphaAtEdge < alphaAtCentre);
    }

    @Test
    public void dragMovesTheEcho() {
        float[] before = new float[9];
        activity.echoImage.getImageMatrix().getValues(before);
        touch(activity.echoImage, MotionEvent.ACTION_DOWN, 100, 100);
        touch(activity.echoImage, MotionEvent.ACTION_MOVE, 150, 130);
        float[] after = new float[9];
        activity.echoImage.getImageMatrix().getValues(after);
        // A drag from (100,100) to (150,130) must shift the image matrix by exactly that offset,
        // 50 across and 30 down, within 0.01.
        assertEquals(50, after[Matrix.MTRANS_X] - before[Matrix.MTRANS_X], 0.01);
        assertEquals(30, after[Matrix.MTRANS_Y] - before[Matrix.MTRANS_Y], 0.01);
    }

    @Test
    public void stickerTapAddsItAndATouchOnThePictureHidesItsControls() {
        ClipartView sticker = tapFirstSticker();
        View delete = sticker.findViewById(R.id.del);
        assertEquals(View.VISIBLE, delete.getVisibility());
        // A down on the echo image alone is enough to hide the delete control; it becomes
        // INVISIBLE, not GONE.
        touch(activity.echoImage, MotionEvent.ACTION_DOWN, 10, 10);
        assertEquals(View.INVISIBLE, delete.getVisibility());
    }

    @Test
    public void colourOkColoursTheSticker() {
        ClipartView sticker = tapFirstSticker();
        // A new sticker's image carries tag 0 before any colour is applied.
        assertEquals(0, sticker.getImageView().getTag());
        shadowOf(activity).clickMenuItem(R.id.colour);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // OK is pressed without touching the picker, and the tag is then expected to be
        // Color.WHITE.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.WHITE, sticker.getImageView().getTag());
    }

    @Test
    public void saveWritesIntoTheAlbumAndOpensShare() {
        ClipartView sticker = tapFirstSticker();
        shadowOf(activity).clickMenuItem(R.id.save);
        // No idle follows the menu click, so saving must set AppState.imagePath and write the file
        // synchronously.
        File saved = new File(AppState.imagePath);
        File album = new File(Environment.getExternalStorageDirectory(), "Echo Magic Mirror Effect/Saved Album");
        assertEquals(album, saved.getParentFile());
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        assertNotNull(picture);
        // The saved picture is as wide as frameLayout, and the sticker's delete control must be
        // hidden after saving.
        assertEquals(activity.frameLayout.getWidth(), picture.getWidth());
        assertEquals(View.INVISIBLE, sticker.findViewById(R.id.del).getVisibility());
        assertEquals(FinalScreenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    ClipartView bigSticker() {
        // A 300 by 300 sticker added straight to frameLayout, skipping the list, gives the drag
        // and scale tests known sizes.
        ClipartView sticker = new ClipartView(activity, AppState.croppedBitmap, 300, 300);
        activity.frameLayout.addView(sticker);
        shadowOf(Looper.getMainLooper()).idle();
        return sticker;
    }

    @Test
    public void stickerDragKeepsAThirdInsideItsParent() {
        ClipartView sticker = bigSticker();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) sticker.getLayoutParams();
        touch(sticker, MotionEvent.ACTION_DOWN, 150, 150);
        touch(sticker, MotionEvent.ACTION_MOVE, 150 - 190, 150);
        // A 190-pixel drag to the left leaves 110 of the 300 pixels, more than a third, inside, so
        // leftMargin follows it to -190.
        assertEquals(-190, params.leftMargin);
        touch(sticker, MotionEvent.ACTION_MOVE, 150 - 210, 150);
        // A drag to -210 would leave 90 pixels, under a third, and the margin is expected to stay
        // at -190 rather than be clamped to -200.
        assertEquals(-190, params.leftMargin);
    }

    @Test
    public void stickerScaleStopsAt150Pixels() {
        ClipartView sticker = bigSticker();
        View scale = sticker.findViewById(R.id.sacle);
        touch(scale, MotionEvent.ACTION_DOWN, 0, 0);
        touch(scale, MotionEvent.ACTION_MOVE, -50, 0);
        // A 50-pixel drag to the left shrinks the width by 100, from 300 to 200.
        assertEquals(200, sticker.getLayoutParams().width);
        touch(scale, MotionEvent.ACTION_MOVE, -100, 0);
        // A drag to -100 would give 100, below the 150-pixel floor, so the width stays at 200.
        assertEquals(200, sticker.getLayoutParams().width);
    }

    @Test
    public void scaleDragAlongATurnedStickerGrowsItsHeight() {
        ClipartView sticker = bigSticker();
        // A quarter turn set directly on the view before any touch.
        sticker.setRotation(90);
        View scale = sticker.findViewById(R.id.sacle);
        touch(scale, MotionEvent.ACTION_DOWN, 0, 0);
        touch(scale, MotionEvent.ACTION_MOVE, -50, 0);
        // At 90 degrees the same 50-pixel leftward drag leaves the width at 300 and grows the
        // height by 100, to 400.
        assertEquals(300, sticker.getLayoutParams().width);
        assertEquals(400, sticker.getLayoutParams().height);
    }

    @Test
    public void colorPickerMapsWheelToHueAndSaturationAndRightRingToValue() {
        ColorPicker picker = new ColorPicker(RuntimeEnvironment.getApplication());
        // Measured and laid out at 1000 by 1000, so the centre is at (500,500) and the offsets
        // below are fixed.
        picker.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 1000, 1000);
        float[] hsv = new float[3];

        // A down 145 pixels right of centre must give hue 180, saturation 0.5 and value 1;
        // onTouchEvent is called directly, without dispatch.
        picker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500 + 145, 500, 0));
        Color.colorToHSV(picker.getColor(), hsv);
        assertEquals(180, hsv[0], 1);
        assertEquals(0.5, hsv[1], 0.01);
        assertEquals(1, hsv[2], 0.01);

        // A down 390 pixels below centre leaves hue at 180 and value at 1.
        picker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 500 + 390, 0));
        Color.colorToHSV(picker.getColor(), hsv);
        assertEquals(180, hsv[0], 1);
        assertEquals(1, hsv[2], 0.01);

        // A down 390 pixels right of centre, on the right ring, sets value to 0.5.
        picker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500 + 390, 500, 0));
        Color.colorToHSV(picker.getColor(), hsv);
        assertEquals(0.5, hsv[2], 0.01);
    }
}
