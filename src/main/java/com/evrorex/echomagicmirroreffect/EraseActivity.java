package com.evrorex.echomagicmirroreffect;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.evrorex.echomagicmirroreffect.source.ShapeData;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user rub out what the selection left around the cut-out, then hands the result to
 * Frame_Preview through AppState.
 */
public class EraseActivity extends AppCompatActivity {

    EraseView eraseView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.erase_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Erase Extra Area");
        getSupportActionBar().setElevation(0);

        eraseView = new EraseView(this, AppState.croppedBitmap);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout eraseLayout = findViewById(R.id.erase_layout);
        eraseLayout.addView(eraseView, params);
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
        if (id == R.id.done) {
            AppState.croppedBitmap = eraseView.result;
            startActivity(new Intent(EraseActivity.this, Frame_Preview.class));
            finish();
            return true;
        }
        if (id == R.id.reset) {
            eraseView.shapes.clear();
            eraseView.applyShapes();
            return true;
        }
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the cut-out fitted to the view; each finished stroke is kept as a ShapeData in view
     * coordinates with the view-to-bitmap matrix, and the result is the original less every kept
     * stroke.
     */
    static class EraseView extends View {

        Bitmap original;
        Bitmap result;
        List<ShapeData> shapes = new ArrayList<>();
        Path stroke = new Path();
        Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Matrix matrix = new Matrix();
        Matrix inverse = new Matrix();

        EraseView(Context context, Bitmap original) {
            super(context);
            this.original = original;
            erasePaint.setStyle(Paint.Style.STROKE);
            erasePaint.setStrokeWidth(40);
            erasePaint.setStrokeCap(Paint.Cap.ROUND);
            erasePaint.setStrokeJoin(Paint.Join.ROUND);
            strokePaint.set(erasePaint);
            strokePaint.setColor(Color.argb(128, 255, 255, 255));
            erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            applyShapes();
        }

        void applyShapes() {
            result = original.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(result);
            for (ShapeData shape : shapes) {
                canvas.save();
                canvas.concat(shape.getMatrix());
                canvas.drawPath(shape.getPath(), shape.getPaint());
                canvas.restore();
            }
            invalidate();
        }

        @Override
        protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
            super.onSizeChanged(width, height, oldWidth, oldHeight);
            matrix.setRectToRect(new RectF(0, 0, original.getWidth(), original.getHeight()),
                    new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
            matrix.invert(inverse);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.save();
            canvas.concat(matrix);
            canvas.drawBitmap(result, 0, 0, null);
            canvas.restore();
            canvas.drawPath(stroke, strokePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    stroke.reset();
                    stroke.moveTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    stroke.lineTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    stroke.lineTo(event.getX(), event.getY());
                    shapes.add(new ShapeData(stroke, inverse, erasePaint));
                    stroke.reset();
                    applyShapes();
                    break;
            }
            invalidate();
            return true;
        }
    }
}
