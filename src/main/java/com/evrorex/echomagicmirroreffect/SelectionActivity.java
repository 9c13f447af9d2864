/*
 * Lets the user outline part of a photo. onCreate reads AppState.sourceBitmap and
 * AppState.photoPath, corrects the bitmap's EXIF orientation, stretches it to a fixed area and
 * hands it to a CropingView, with a hint overlay on top until Continue is tapped. Done crops the
 * outlined area with feathering, stores it in AppState.croppedBitmap and moves on to
 * EraseActivity. The static helpers rotate or mirror a bitmap into a new one.
 */
package com.evrorex.echomagicmirroreffect;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

public class SelectionActivity extends AppCompatActivity {

    int screenWidth,screenHeight;
    RelativeLayout drawingLayout;
    CropingView cropingView;
    String photoPath;
    Bitmap scaledBitmap;
    Bitmap croppedBitmap;
    RelativeLayout hintLayout;
    RelativeLayout hintTopLayout,continueLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selection_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Select Photo Area");
        getSupportActionBar().setElevation(0);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;

        photoPath = AppState.photoPath;

        // Without a photo there is nothing to select, so the screen closes.
        if(photoPath == null){
            finish();
            return;
        }

        drawingLayout = findViewById(R.id.drawing_layout);

        // If reading EXIF fails, the photo is used as it was decoded.
        try {
             scaledBitmap = SelectionActivity.applyExifOrientation(AppState.sourceBitmap, photoPath);
        } catch (IOException e) {
            scaledBitmap = AppState.sourceBitmap;
        }
        // The photo is stretched to the full width and three quarters of the height minus a
        // fifteenth, without keeping its aspect ratio: on 1080 by 1920 that is 1080 by 1312 (1440
        // minus 128).
        scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap,screenWidth,((screenHeight/4)*3)-(screenHeight/15), true);
        cropingView = new CropingView(this);
        cropingView.setBitmap(scaledBitmap);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        drawingLayout.addView(cropingView,params);

        hintLayout = findViewById(R.id.hint_lay);
        hintLayout.getLayoutParams().width = (screenWidth)-((screenWidth)/10);
        hintLayout.getLayoutParams().height = (screenWidth)-((screenWidth)/10);
        hintLayout.setVisibility(View.VISIBLE);

        // Setting a listener makes the overlay clickable, so taps on it are consumed rather than
        // reaching the cropping view beneath.
        hintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        hintTopLayout = findViewById(R.id.hint_top_lay);
        hintTopLayout.getLayoutParams().width = (screenWidth);
        hintTopLayout.getLayoutParams().height = (screenWidth/6);

        continueLayout = findViewById(R.id.continue_lay);
        continueLayout.getLayoutParams().width = (screenWidth/3);
        continueLayout.getLayoutParams().height = (screenWidth/6);

        continueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hintLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.selection_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // An empty path only shows a toast. Feathering is turned on before crop so the crop uses
        // it; a null crop leaves the user on this screen, while a success hands off and finishes
        // so Back from the next screen does not return here.
        if (id == R.id.done){
            if(cropingView.getPath().isEmpty()){
                Toast.makeText(getApplicationContext(),"Please select area to continue",Toast.LENGTH_SHORT).show();
            }else {
                cropingView.setFeather(true);
                croppedBitmap =  cropingView.crop();
                if (croppedBitmap!=null){
                    AppState.croppedBitmap=croppedBitmap;
                    startActivity(new Intent(SelectionActivity.this,EraseActivity.class));
                    finish();
                }
            }
            return true;
        }

        // Reset has no return of its own, so the item then goes on to the superclass handler.
        if(id == R.id.reset){
            cropingView.reset();
        }

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Rotates or flips the bitmap according to the EXIF orientation stored in the file at path.
     */
    public static Bitmap applyExifOrientation(Bitmap bitmap,String path)
            throws IOException {

        // A file without an orientation tag counts as normal. Any value other than the five
        // handled cases, such as transpose or transverse, returns the input bitmap unchanged.
        int orientation = new ExifInterface(path).getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);

        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                return flip(bitmap, true, false);
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return flip(bitmap, false, true);
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotate(bitmap, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotate(bitmap, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotate(bitmap, 270);
        }
        return bitmap;
    }

    /**
     * Returns a new filtered bitmap; a 90 or 270 degree turn swaps the sides, so 4000 by 3000
     * becomes 3000 by 4000.
     */
    public static Bitmap rotate(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(
                bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
    }

    public static Bitmap flip(Bitmap bitmap, boolean horizontal, boolean vertical) {
        Matrix matrix = new Matrix();
        // A scale of -1 mirrors across that axis; createBitmap places the mirrored result back at
        // the origin, so its size stays the same.
        matrix.preScale(horizontal ? -1 : 1, vertical ? -1 : 1);
        return Bitmap.createBitmap(
                bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
    }



}
