package com.evrorex.echomagicmirroreffect;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.echomagicmirroreffect.source.ClipartView;
import com.evrorex.echomagicmirroreffect.source.ColorPickerDialog;
import com.evrorex.echomagicmirroreffect.source.CustomImageView;
import com.evrorex.echomagicmirroreffect.source.ImageTouchListener;
import com.evrorex.echomagicmirroreffect.source.OnItemClickListener;
import com.evrorex.echomagicmirroreffect.source.RecyclerItemClickListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The effect preview: the photo as background, the cut-out on top as an echo that the user moves,
 * zooms and turns, stickers over both; Save writes the picture into the saved album.
 */
public class Frame_Preview extends AppCompatActivity {

    static final int ECHO_COPIES = 4;
    static final int[] STICKERS = {R.drawable.sticker_1, R.drawable.sticker_2, R.drawable.sticker_3};

    /** Static, so ImageTouchListener can reach the stickers through resetEditors(). */
    static RelativeLayout frameLayout;
    ImageView echoImage;
    RecyclerView stickerList;
    ClipartView currentSticker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_preview);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Echo Preview");

        frameLayout = findViewById(R.id.frame_layout);
        ImageView backgroundImage = findViewById(R.id.background_image);
        try {
            backgroundImage.setImageBitmap(SelectionActivity.applyExifOrientation(AppState.sourceBitmap, AppState.photoPath));
        } catch (IOException e) {
            backgroundImage.setImageBitmap(AppState.sourceBitmap);
        }

        final Bitmap echo = makeEcho(AppState.croppedBitmap);
        echoImage = findViewById(R.id.echo_image);
        echoImage.setImageBitmap(echo);
        echoImage.setOnTouchListener(new ImageTouchListener());
        // The touch matrix is shared by every ImageTouchListener; start it with the echo fitted
        // in the middle of the picture.
        echoImage.post(new Runnable() {
            @Override
            public void run() {
                float scale = Math.min((float) echoImage.getWidth() / echo.getWidth(), (float) echoImage.getHeight() / echo.getHeight());
                ImageTouchListener.matrix.setScale(scale, scale);
                ImageTouchListener.matrix.postTranslate((echoImage.getWidth() - echo.getWidth() * scale) / 2,
                        (echoImage.getHeight() - echo.getHeight() * scale) / 2);
                echoImage.setImageMatrix(ImageTouchListener.matrix);
            }
        });

        stickerList = findViewById(R.id.sticker_list);
        stickerList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        stickerList.setAdapter(new StickerAdapter());
        stickerList.addOnItemTouchListener(new RecyclerItemClickListener(this, stickerList, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                addSticker(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
    }

    /**
     * The cut-out on top of a few copies of itself, each larger and fainter than the one in front.
     */
    static Bitmap makeEcho(Bitmap cutOut) {
        float largest = 1 + 0.15f * ECHO_COPIES;
        int width = Math.round(cutOut.getWidth() * largest);
        int height = Math.round(cutOut.getHeight() * largest);
        Bitmap echo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(echo);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        for (int i = ECHO_COPIES; i >= 0; i--) {
            float scale = 1 + 0.15f * i;
            float copyWidth = cutOut.getWidth() * scale;
            float copyHeight = cutOut.getHeight() * scale;
            float left = (width - copyWidth) / 2;
            float top = (height - copyHeight) / 2;
            paint.setAlpha(255 * (ECHO_COPIES + 1 - i) / (ECHO_COPIES + 1));
            canvas.drawBitmap(cutOut, null, new RectF(left, top, left + copyWidth, top + copyHeight), paint);
        }
        return echo;
    }

    void addSticker(int position) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), STICKERS[position]);
        int size = frameLayout.getWidth() / 3;
        final ClipartView sticker = new ClipartView(this, bitmap, size, size);
        sticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentSticker = sticker;
            }
        });
        frameLayout.addView(sticker);
        currentSticker = sticker;
    }

    /**
     * Hides the handles and border of every sticker on the picture.
     */
    public static void resetEditors() {
        for (int i = 0; i < frameLayout.getChildCount(); i++) {
            if (frameLayout.getChildAt(i) instanceof ClipartView) {
                ((ClipartView) frameLayout.getChildAt(i)).hideControls();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.preview_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.colour) {
            new ColorPickerDialog(this, Color.WHITE, new ColorPickerDialog.ColorListener() {
                @Override
                public void onColorSelected(int color) {
                    if (currentSticker != null) {
                        currentSticker.setColor(color);
                    }
                }

                @Override
                public void onColorApplied(int color, Boolean apply) {
                }
            }).show();
            return true;
        }
        if (id == R.id.save) {
            save();
            return true;
        }
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes the picture, without sticker handles, as a PNG into the folder SavedAlbumFragment
     * lists, then opens the share screen on it.
     */
    void save() {
        resetEditors();
        Bitmap picture = Bitmap.createBitmap(frameLayout.getWidth(), frameLayout.getHeight(), Bitmap.Config.ARGB_8888);
        frameLayout.draw(new Canvas(picture));
        File album = new File(Environment.getExternalStorageDirectory(), "Echo Magic Mirror Effect" + File.separator + "Saved Album");
        album.mkdirs();
        File file = new File(album, "Echo_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Toast.makeText(this, "Unable to save the picture", Toast.LENGTH_SHORT).show();
            return;
        }
        AppState.imagePath = file.getAbsolutePath();
        startActivity(new Intent(this, FinalScreenActivity.class));
    }

    class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CustomImageView imageView = new CustomImageView(parent.getContext());
            int size = parent.getHeight();
            imageView.setLayoutParams(new RecyclerView.LayoutParams(size, size));
            imageView.setPadding(size / 8, size / 8, size / 8, size / 8);
            return new RecyclerView.ViewHolder(imageView) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ImageView) holder.itemView).setImageResource(STICKERS[position]);
        }

        @Override
        public int getItemCount() {
            return STICKERS.length;
        }
    }
}
