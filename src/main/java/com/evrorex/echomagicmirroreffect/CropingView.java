package com.evrorex.echomagicmirroreffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the photo fitted to the view and records the finger path around the area to keep. The
 * path is kept in the bitmap's coordinates, so crop() can cut it from the bitmap directly.
 */
public class CropingView extends View {

    static final float FEATHER_RADIUS = 8;

    Bitmap bitmap;
    Path path = new Path();
    boolean feather;
    /** Bitmap to view, and back for touches. */
    Matrix matrix = new Matrix();
    Matrix inverse = new Matrix();
    Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropingView(Context context) {
        super(context);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setColor(Color.YELLOW);
        pathPaint.setStrokeWidth(4);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public Path getPath() {
        return path;
    }

    public void setFeather(boolean feather) {
        this.feather = feather;
    }

    public void reset() {
        path.reset();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (bitmap != null) {
            matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
            matrix.invert(inverse);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.concat(matrix);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.drawPath(path, pathPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                path.moveTo(point[0], point[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(point[0], point[1]);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(point[0], point[1]);
                path.close();
                break;
        }
        invalidate();
        return true;
    }

    /**
     * The bitmap's pixels inside the closed path, transparent outside, cut to the path's bounds;
     * null when no part of the bitmap lies inside them.
     */
    public Bitmap crop() {
        RectF pathBounds = new RectF();
        path.computeBounds(pathBounds, true);
        Rect bounds = new Rect();
        pathBounds.roundOut(bounds);
        if (!bounds.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.translate(-bounds.left, -bounds.top);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (feather) {
            paint.setMaskFilter(new BlurMaskFilter(FEATHER_RADIUS, BlurMaskFilter.Blur.NORMAL));
        }
        canvas.drawPath(path, paint);
        paint.setMaskFilter(null);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return result;
    }
}
