/*
 * Image view that clips all its drawing to a rounded rectangle the size of the view. The corner
 * radius is a static field, so one value applies to every instance. On API levels 11 to 17 the
 * view uses a software layer, since hardware-accelerated canvases there do not support clipPath.
 */
package com.evrorex.echomagicmirroreffect.source;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class CustomImageView extends ImageView {
    public static float cornerRadius = 18;

    void configureLayerType() {
        if (Build.VERSION.SDK_INT < 18 && Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public CustomImageView(Context context) {
        super(context);
        configureLayerType();
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureLayerType();
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configureLayerType();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The clip is set before super.onDraw so the image is drawn inside it.
        Path clipPath = new Path();
        RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());
        clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
