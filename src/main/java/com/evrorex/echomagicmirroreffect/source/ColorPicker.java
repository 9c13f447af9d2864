/*
 * Draws a square HSV colour picker: a hue and saturation disc in the middle, a ring whose left
 * half is filled with the picked colour and whose right half is a brightness gradient, and markers
 * for the current values. The colour lives in the hsv array; onTouchEvent writes it, onDraw reads
 * it, and it survives state saving through a Bundle. onSizeChanged must run before onDraw, since
 * it computes the radii and builds the disc bitmap, the ring paths and the rotation matrix that
 * onDraw uses.
 */
package com.evrorex.echomagicmirroreffect.source;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPicker extends View {
    private static final String KEY_SUPER_STATE = "super";
    private static final String KEY_COLOR = "color";
    /**
     * Hue in degrees, saturation and value from 0 to 1; the default is white.
     */
    private float[] hsv = { 0f, 0f, 1f };

    private RectF outerRect, innerRect, huePointerRect;
    private Path valuePath, selectionPath, trianglePath;
    private Matrix rotationMatrix;
    /**
     * All derived from the view width in onSizeChanged; see the worked sizes there.
     */
    private int outerRadius, innerRadius, wheelRadius, ringWidth, triangleInset, wheelPadding, wheelInset;
    private Bitmap wheelBitmap;
    private Paint bitmapPaint, selectionPaint, valuePaint, trianglePaint;
    private Paint huePointerPaint, indicatorPaint;

    public ColorPicker(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorPicker(final Context context) {
        super(context);
        init();
    }

    private void init() {
        huePointerPaint = new Paint();
        huePointerPaint.setStyle(Paint.Style.STROKE);
        huePointerPaint.setStrokeWidth(2);
        huePointerPaint.setARGB(128, 0, 0, 0);
        indicatorPaint = new Paint();
        indicatorPaint.setStyle(Paint.Style.STROKE);
        indicatorPaint.setStrokeWidth(2);
        trianglePaint = new Paint();
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setDither(true);
        valuePaint = new Paint();
        valuePaint.setAntiAlias(true);
        valuePaint.setDither(true);
        selectionPaint = new Paint();
        selectionPaint.setAntiAlias(true);
        selectionPath = new Path();
        valuePath = new Path();
        trianglePath = new Path();
        outerRect = new RectF();
        innerRect = new RectF();
        huePointerRect = new RectF();
    }

    public ColorPicker(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Converts hsv to an opaque ARGB int.
     */
    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(final Canvas canvas) {
        final int cx = getWidth() / 2;
        final int cy = getHeight() / 2;

        // The bitmap is 2 * wheelRadius wide, so this offset centres the disc on the view.
        canvas.drawBitmap(wheelBitmap, cx - wheelRadius, cy - wheelRadius, null);

        // selectionPath is the left half ring, so that half shows the picked colour.
        selectionPaint.setColor(Color.HSVToColor(hsv));
        canvas.drawPath(selectionPath, selectionPaint);

        // Brightness ring, from black through the current hue to white
        final float[] hsv2 = { hsv[0], hsv[1], 1 };
        final Shader shader = new SweepGradient(cx, cy, new int[]{Color.BLACK, Color.HSVToColor(hsv2), Color.WHITE}, null);
        valuePaint.setShader(shader);
        // Rotating by 270° starts the sweep at the top. The right half covered by valuePath then
        // runs from black at the top to the full-value hue at the bottom, matching value 0 to 1 in
        // onTouchEvent.
        shader.setLocalMatrix(rotationMatrix);
        canvas.drawPath(valuePath, valuePaint);

        // tracker bounds
        {
            final float r = (float)Math.toRadians(hsv[0]);
            // Negating cos and sin undoes the 180 degrees added in onTouchEvent, so the marker
            // lands where the finger was. Touching right of centre stores hue 180; cos(180°) is
            // -1, so rx = +saturation * wheelRadius, back on the right.
            final int rx = (int) (-Math.cos(r) * hsv[1] * wheelRadius);
            final int ry = (int) (-Math.sin(r) * hsv[1] * wheelRadius);
            // Marker diameter is 7.5% of wheelRadius, about 10.9 px when wheelRadius is 145.
            final float track = wheelRadius * 0.075f;
            final float center = track / 2;
            huePointerRect.set((int)(rx + cx - center), (int)(ry + cy - center),
                    (int)(rx + cx - center) + track, (int)(ry + cy - center) + track);
            canvas.drawOval(huePointerRect, huePointerPaint);
        }

        // gray focus indicator
        indicatorPaint.setColor(Color.HSVToColor(new float[]{ 0f, 0f, 1 - hsv[2] }));
        // Angle (v - 0.5) * pi puts v = 0 at the top (-pi/2, as screen y points down), 0.5 at the
        // right and 1 at the bottom, the inverse of the mapping in onTouchEvent; the line spans
        // the ring from innerRadius to outerRadius.
        final double r = (hsv[2] - 0.5f) * Math.PI;
        final float cr = (float)Math.cos(r);
        final float sr = (float)Math.sin(r);
        canvas.drawLine(innerRadius * cr + cx, innerRadius * sr + cy, outerRadius * cr + cx, outerRadius * sr + cy, indicatorPaint);

        // Pointer triangle at the brightness position
        if (triangleInset > 0) {
            drawTriangle(canvas);
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Uses the smaller offered size for both sides, whatever the spec modes, so the disc and
        // ring fit a square.
        final int sz = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(sz, sz);
    }
    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        if (state instanceof Bundle) {
            final Bundle bundle = (Bundle)state;
            // Only a Bundle from onSaveInstanceState carries the colour; any other state goes
            // straight to the superclass.
            hsv = bundle.getFloatArray(KEY_COLOR);
            super.onRestoreInstanceState(bundle.getParcelable(KEY_SUPER_STATE));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle state = new Bundle();
        state.putFloatArray(KEY_COLOR, hsv);
        state.putParcelable(KEY_SUPER_STATE, super.onSaveInstanceState());
        return state;
    }

    @Override
    protected void onSizeChanged(final int width, final int height, final int oldWidth, final int oldHeight) {
        final int cx = width / 2;
        final int cy = height / 2;
        // Every size is a percentage of width. At width 500: wheelInset 25, wheelPadding 10,
        // triangleInset 20, ringWidth 50, so outerRadius = 250 - 10 - 20 = 220, innerRadius = 170
        // and wheelRadius = 145, giving a 290 px disc bitmap. The triangleInset gap outside the
        // ring holds the pointer triangle.
        wheelInset = width * 5 / 100;
        wheelPadding =width * 2 / 100;
        triangleInset = width * 4 / 100;
        ringWidth = width *10/100;

        outerRadius = cx - wheelPadding - triangleInset;

        innerRadius = outerRadius - ringWidth;
        wheelRadius = innerRadius - wheelInset;
        outerRect.set(cx - outerRadius, cy - outerRadius, cx + outerRadius, cy + outerRadius);
        innerRect.set(cx - innerRadius, cy - innerRadius, cx + innerRadius, cy + innerRadius);
        wheelBitmap = createWheelBitmap(wheelRadius * 2, wheelRadius * 2);
        rotationMatrix = new Matrix();

        // Turning the brightness sweep 270 degrees about the centre moves its start from the right
        // to the top.
        rotationMatrix.preRotate(270, cx, cy);
        selectionPath.reset();
        valuePath.reset();
        // selectionPath sweeps counter-clockwise from the top, giving the left half ring. valuePath
        // sweeps clockwise, giving the right half ring.
        selectionPath.arcTo(outerRect, 270, -180);
        selectionPath.arcTo(innerRect, 90, 180);
        valuePath.arcTo(outerRect, 270, 180);
        valuePath.arcTo(innerRect, 90, -180);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)  {
        // Only down and move events pick a colour; others, such as up, go to the superclass.
        final int action = event.getAction();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
            return super.onTouchEvent(event);
        }
        final int x = (int)event.getX();
        final int y = (int)event.getY();
        final int cx = x - getWidth() / 2;
        final int cy = y - getHeight() / 2;
        // cx and cy here are offsets of the touch from the view centre, not the centre itself.
        final double d = Math.sqrt(cx * cx + cy * cy);

        // Inside the wheel: hue and saturation; right half of the ring: brightness
        if (d <= wheelRadius) {
            // atan2 gives -180 to 180 degrees, so hue falls in (0, 360]; saturation is the
            // distance as a fraction of wheelRadius.
            hsv[0] = (float) (Math.toDegrees(Math.atan2(cy, cx)) + 180.0);
            hsv[1] = Math.max(0f, Math.min(1f, (float) (d / wheelRadius)));
            invalidate();
        } else if (x >= getWidth() / 2 && d >= innerRadius) {
            hsv[2] = (float) Math.max(0.0, Math.min(1.0, Math.atan2(cy, cx) / Math.PI + 0.5));
            invalidate();
        }
        // Down and move events are consumed even outside both zones, so the gesture stays with
        // this view.
        return true;
    }

    public void setColor(final int color) {
        // Only rewrites hsv in place; nothing is invalidated, so the new colour appears at the
        // next redraw.
        Color.colorToHSV(color, hsv);
    }

    private void drawTriangle(Canvas canvas) {
        int width = getWidth();
        int cx = width / 2;
        int cy = getHeight() / 2;
        // Same angle as the gray indicator line, so the triangle sits at its outer end.
        double r = (hsv[2] - 0.5f) * Math.PI;

        // half of the pointer's angular width
        double r_max = r + 0.032724923474893676;
        double r_min = r - 0.032724923474893676;

        double xMin = Math.cos(r_min);
        double yMin = Math.sin(r_min);
        double xMax = Math.cos(r_max);
        double yMax = Math.sin(r_max);
        double x = Math.cos(r);
        double y = Math.sin(r);

        trianglePath.reset();
        // The tip touches the ring's outer edge and the base lies triangleInset further out, so
        // the triangle points inward at the ring.
        trianglePath.moveTo((float) (x * outerRadius) + cx, (float) (y * outerRadius) + cy);
        trianglePath.lineTo((float) (xMax * (outerRadius+triangleInset)) + cx, (float) (yMax * (outerRadius+triangleInset)) + cy);
        trianglePath.lineTo((float) (xMin * (outerRadius+triangleInset)) + cx, (float) (yMin * (outerRadius+triangleInset)) + cy);
        trianglePath.lineTo((float) (x * outerRadius) + cx, (float) (y * outerRadius) + cy);

       // Filled with the picked colour, then outlined in black; the style is set on each call
       // because trianglePaint is reused for both passes.
       trianglePaint.setColor(Color.HSVToColor(hsv));
       trianglePaint.setStyle(Paint.Style.FILL);

        canvas.drawPath(trianglePath, trianglePaint);

        trianglePaint.setStyle(Paint.Style.STROKE);
        trianglePaint.setStrokeJoin(Paint.Join.ROUND);
        trianglePaint.setColor(Color.BLACK);

        canvas.drawPath(trianglePath, trianglePaint);
    }

    private Bitmap createWheelBitmap(final int width, final int height) {
        final Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final int c[] = new int[13];
        final float[] hsv = { 0f, 1f, 1f };
        final int cx = width / 2;
        final int cy = height / 2;

        for (int i = 0; i < c.length; ++i) {
            // Hue starts at 180 and steps by 30 degrees: i = 0 gives 180, i = 6 gives 0, i = 12
            // gives 180 again, closing the circle. SweepGradient starts at the right and turns
            // clockwise on screen, so the hue at each angle matches onTouchEvent: right is 180,
            // bottom is 270.
            hsv[0] = (float)((i * 30) + 180) % 360;
            c[i] = Color.HSVToColor(hsv);
        }
        c[12] = c[0];

        final SweepGradient s = new SweepGradient(cx, cy, c, null);
        // White at the centre fading to transparent at the rim, drawn over the hues, so saturation
        // grows from 0 at the centre to 1 at the edge as onTouchEvent assumes.
        final RadialGradient r = new RadialGradient(cx, cy, wheelRadius, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP);
        final ComposeShader shader = new ComposeShader(s, r, PorterDuff.Mode.SRC_OVER);
        bitmapPaint.setShader(shader);
        new Canvas(bm).drawCircle(cx, cy, wheelRadius, bitmapPaint);

        return bm;
    }
}
