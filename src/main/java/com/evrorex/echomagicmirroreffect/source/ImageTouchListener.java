/*
 * Pans, pinch-zooms and twists an ImageView's content by rewriting its image matrix from touch
 * events. One finger translates the image from the matrix saved at touch-down. A second finger
 * switches to zoom, which scales about the fingers' midpoint by the ratio of their spacing to the
 * starting spacing and rotates about the view's center by the change in their angle. The matrices
 * and gesture values are static, so every instance edits the same transform.
 */
package com.evrorex.echomagicmirroreffect.source;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.evrorex.echomagicmirroreffect.Frame_Preview;

public class ImageTouchListener implements View.OnTouchListener {

	public ImageTouchListener() {

	}

	// These matrices will be used to move and zoom image
	public static Matrix matrix = new Matrix();
	/**
	 * Snapshot taken at touch-down or second-finger-down; drag and scale moves rebuild matrix from
	 * it.
	 */
	public static Matrix savedMatrix = new Matrix();

	// We can be in one of these 3 states
	static int MODE_NONE = 0;
	static int MODE_DRAG = 1;
	static int MODE_ZOOM = 2;
	int mode = MODE_NONE;
	static PointF startPoint = new PointF();
	static PointF midPoint = new PointF();
	static float oldDist = 1f;
	/**
	 * Non-null only between a second finger going down and any finger lifting; it enables
	 * rotation.
	 */
	static float[] lastEvent = null;
	static float oldRotation = 0;
	static float newRotation = 0;
	ImageView imageView;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		imageView = (ImageView) v;
		logEvent(event);

		Frame_Preview.resetEditors();

		// Handle touch events here...
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
									case MotionEvent.ACTION_DOWN:
										savedMatrix.set(matrix);
										startPoint.set(event.getX(), event.getY());
										mode = MODE_DRAG;
										break;
									case MotionEvent.ACTION_POINTER_DOWN:
										oldDist = spacing (event);
										// A second finger within 10 pixels of the first does not
										// start zooming, which also keeps the later division by
										// oldDist away from zero.
										if (oldDist > 10f) {
											savedMatrix.set(matrix);
											midPoint(midPoint, event);
											mode = MODE_ZOOM;
										}
										lastEvent = new float[4];
										lastEvent[0] = event.getX(0);
										lastEvent[1] = event.getX(1);
										lastEvent[2] = event.getY(0);
										lastEvent[3] = event.getY(1);
										oldRotation = angleBetween(event);
										break;
									// Lifting any finger ends the gesture, and the remaining
									// finger does nothing until a new touch-down.
									case MotionEvent.ACTION_POINTER_UP:
										lastEvent = null;
										mode = MODE_NONE;
										break;
									case MotionEvent.ACTION_UP:
										lastEvent = null;
										mode = MODE_NONE;
										break;
									case MotionEvent.ACTION_MOVE:
										if (mode == MODE_DRAG)
										{
											matrix.set(savedMatrix);
											matrix.postTranslate(event.getX() - startPoint.x, event.getY()
													- startPoint.y);
										}
										else if(mode == MODE_ZOOM)
										{
											float newDist = spacing (event);
											if (newDist > 10f) {
												matrix.set(savedMatrix);
												// For example, fingers 100 pixels apart at
												// second-finger-down that spread to 150 give a scale
												// of 1.5.
												float scale = (newDist / oldDist);
												matrix.postScale(scale, scale, midPoint.x, midPoint.y);
											}
				
											if (lastEvent != null) {
												// The angle change is applied about the view's
												// center, not the fingers' midpoint.
												newRotation = angleBetween(event);
												float rotation = newRotation - oldRotation;
												matrix.postRotate(rotation, imageView.getMeasuredWidth() / 2,
														imageView.getMeasuredHeight() / 2);
											}
										}
										break;
		}

		// ImageView shows this matrix only with the MATRIX scale type.
		imageView.setImageMatrix(matrix);
		return true; // indicate event was handled
	}

	/**
	 * Degrees, -180 to 180, of the line from the second pointer to the first.
	 */
	private float angleBetween(MotionEvent event) {
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}

	/**
	 * Build a description of an event for debugging; the text is not output
	 */
	private void logEvent(MotionEvent event) {
		String names[] = { "DOWN" , "UP" , "MOVE" , "CANCEL" , "OUTSIDE" ,
										"POINTER_DOWN" , "POINTER_UP" , "7?" , "8?" , "9?" };
		StringBuilder sb = new StringBuilder();
		int action = event.getAction();
		int actionCode = action & MotionEvent.ACTION_MASK;
		sb.append("event ACTION_" ).append(names[actionCode]);
		if (actionCode == MotionEvent.ACTION_POINTER_DOWN
				|| actionCode == MotionEvent.ACTION_POINTER_UP) {
			// Shifting the action by ACTION_POINTER_ID_SHIFT yields the index of the pointer that
			// went down or up.
			sb.append("(pid " ).append(action >>
					MotionEvent.ACTION_POINTER_ID_SHIFT);
			sb.append(")" );
		}
		sb.append("[" );
		for (int i = 0; i < event.getPointerCount(); i++) {
			sb.append("#" ).append(i);
			sb.append("(pid " ).append(event.getPointerId(i));
			sb.append(")=" ).append((int) event.getX(i));
			sb.append("," ).append((int) event.getY(i));
			if (i + 1 < event.getPointerCount())
				sb.append(";" );
		}
		sb.append("]" );
	}

	/**
	 * Determine the space between the first two fingers
	 */
	@SuppressLint("FloatMath")
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Calculate the mid point of the first two fingers
	 */
	private void midPoint(PointF point, MotionEvent event) {
		point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
	}
}
