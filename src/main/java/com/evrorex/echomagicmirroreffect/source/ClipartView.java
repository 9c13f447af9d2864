/*
 * Builds an image sticker from the inflated clipart layout, sized to the given width and height,
 * that the user can move, resize, rotate and delete. Dragging the body changes its left and top
 * margins inside its RelativeLayout parent. The scale handle resizes it about its center, the
 * rotate handle turns it about its center, and the delete handle removes it. The three touch
 * listeners share params and the drag and center fields, each relying on values it set on its own
 * ACTION_DOWN. The frozen flag blocks every edit.
 */
package com.evrorex.echomagicmirroreffect.source;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.os.Build;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evrorex.echomagicmirroreffect.R;

public class ClipartView extends RelativeLayout {
	RelativeLayout container;
	RelativeLayout parent;
	LayoutParams params;
	public LayoutInflater inflater;
	ImageButton deleteButton, rotateButton, scaleButton;
	ImageView borderImage;
	ImageView clipartImage;
	Context context;

	/**
	 * Shared gesture state whose meaning depends on the gesture. In a body drag, dragOffset is the
	 * raw touch point minus the margins. In scaling it is the raw touch-down point. In rotation it
	 * is the vector from the center to the touch-down point, with y pointing up.
	 */
	int dragOffsetX, dragOffsetY, centerX, centerY, startWidth, startHeight,
			startLeftMargin, startTopMargin;
	float startRotation;

	boolean frozen = false;

	/**
	 * INVISIBLE keeps the handles' layout space, so hiding them does not change the view's size.
	 */
	public void hideControls() {
		deleteButton.setVisibility(View.INVISIBLE);
		rotateButton.setVisibility(View.INVISIBLE);
		scaleButton.setVisibility(View.INVISIBLE);
		borderImage.setVisibility(View.INVISIBLE);
	}

	public void showControls() {
		deleteButton.setVisibility(View.VISIBLE);
		rotateButton.setVisibility(View.VISIBLE);
		scaleButton.setVisibility(View.VISIBLE);
		borderImage.setVisibility(View.VISIBLE);
	}

	public ClipartView(Context context_, final Bitmap bitmap, int width, int height) {
		super(context_);

		context = context_;
		container = this;

		dragOffsetX = 0;
		dragOffsetY = 0;
		centerX = 0;
		centerY = 0;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.clipart, this, true);

		deleteButton = findViewById(R.id.del);
		rotateButton = findViewById(R.id.rotate);
		scaleButton = findViewById(R.id.sacle);
		borderImage = findViewById(R.id.image);

		// The given size becomes the container's own size. The handles below are a sixth of the
		// width, so a 360-pixel-wide clipart gets 60-pixel handles.
		params = new LayoutParams(width, height);
		container.setLayoutParams(params);
		clipartImage = findViewById(R.id.clipart);
		clipartImage.setImageBitmap(bitmap);

		ViewGroup.LayoutParams layoutParams = deleteButton
				.getLayoutParams();
		layoutParams.width = width / 6;
		layoutParams.height = width / 6;

		layoutParams = rotateButton.getLayoutParams();
		layoutParams.width = width / 6;
		layoutParams.height = width / 6;

		layoutParams = scaleButton.getLayoutParams();
		layoutParams.width = width / 6;
		layoutParams.height = width / 6;

		// the tag holds the applied color; 0 means none
		clipartImage.setTag(0);

		// main container onTouch for Move (Drag event)
		container.setOnTouchListener(new OnTouchListener() {
			final GestureDetector gestureDetector = new GestureDetector(
					context, new GestureDetector.SimpleOnGestureListener() {
						@Override
						public boolean onDoubleTap(MotionEvent e) {
							return false;
						}
					});

			@Override
			public boolean onTouch(View v, MotionEvent e) {
				// Handles reappear on any touch of the body, even while frozen.
				showControls();

				if (!frozen) {
					switch (e.getAction()) {
									case MotionEvent.ACTION_DOWN:
										container.invalidate();
										gestureDetector.onTouchEvent(e);
										container.bringToFront();

										container.performClick();

										// Keeping the finger's offset from the margins stops the
										// view jumping to put its corner under the finger.
										dragOffsetX = (int) (e.getRawX() - params.leftMargin);
										dragOffsetY = (int) (e.getRawY() - params.topMargin);
										break;

									case MotionEvent.ACTION_MOVE:
										int x_cord = (int) e.getRawX();
										int y_cord = (int) e.getRawY();

										parent = (RelativeLayout) getParent();
										// A new margin is taken only while at least a third of the
										// view stays inside the parent. For a 300-pixel view in a
										// 1000-pixel parent, leftMargin must stay between -200 and
										// 900; otherwise that axis keeps its last value.
										if (x_cord - dragOffsetX > -(container.getWidth() * 2 / 3)
												&& x_cord - dragOffsetX < parent.getWidth()
														- container.getWidth() / 3) {
											params.leftMargin = x_cord - dragOffsetX;
										}
										if (y_cord - dragOffsetY > -(container.getHeight() * 2 / 3)
												&& y_cord - dragOffsetY < parent.getHeight()
														- container.getHeight() / 3) {
											params.topMargin = y_cord - dragOffsetY;
										}

										// Very negative right and bottom margins leave only the
										// left and top margins deciding the position.
										params.rightMargin = -9999999;
										params.bottomMargin = -9999999;
										container.setLayoutParams(params);
										break;
									}
				}
				return true;
			}
		});

		// scale button onTouch
		scaleButton.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				if (!frozen) {
					int X = (int) e.getRawX();
					int Y = (int) e.getRawY();

					params = (LayoutParams) container.getLayoutParams();

					switch (e.getAction()) {
						case MotionEvent.ACTION_DOWN:
							container.invalidate();
							dragOffsetX = X;
							dragOffsetY = Y;
							// Size and margins at touch-down are the baseline, so each move
							// recomputes from them instead of adding to the previous step.
							startWidth = container.getWidth();
							startHeight = container.getHeight();
							// container position on screen
							int[] location = new int[2];
							container.getLocationOnScreen(location);

							startLeftMargin = params.leftMargin;
							startTopMargin = params.topMargin;
							break;
		
						case MotionEvent.ACTION_MOVE:
							// angle of the drag from the touch-down point, 0 to 180 or 0 to -180
							float dragDegrees = (float) Math.toDegrees(Math
									.atan2(Y - dragOffsetY, X - dragOffsetX));
		
							// always positive, 0 to 360 degree
							if (dragDegrees < 0) {
								dragDegrees = 360f + dragDegrees;
							}
		
							int dragX = X - dragOffsetX;
							int dragY = Y - dragOffsetY;
		
							// Projecting the drag onto the view's rotated axes (length times
							// cosine and sine of the angle relative to the rotation) gives the
							// parts along width and height.
							double dragLength = Math.sqrt(dragX * dragX + dragY * dragY);
		
							double angleRotation = Math.toRadians(dragDegrees
									- container.getRotation());
		
							int dragAlongWidth = (int) (dragLength * Math
									.cos(angleRotation));
		
							int dragAlongHeight = (int) (dragLength * Math
									.sin(angleRotation));
		
							// Sides grow by twice the drag while margins shift back by once the
							// drag, keeping the center fixed. Unrotated, a drag of (30, 40) has
							// length 50, adds 60 to the width and 80 to the height, and lowers the
							// margins by 30 and 40.
							int widthToAdd = dragAlongWidth * 2;
							int heightToAdd = dragAlongHeight * 2;
		
							int newWidth = startWidth + widthToAdd;
							int newHeight = startHeight + heightToAdd;
		
							// Each axis changes only while it stays above 150 pixels,
							// independently of the other.
							if (newWidth > 150) {
								params.width = newWidth;
								params.leftMargin = startLeftMargin
										- dragAlongWidth;
							}
							if (newHeight > 150) {
								params.height = newHeight;
								params.topMargin = startTopMargin - dragAlongHeight;
							}
		
							container.setLayoutParams(params);
							container.performLongClick();
							break;
		
						case MotionEvent.ACTION_UP:
							hideControls();
							break;
					}
					return true;
				}
				// Reached only while frozen, so the touch is still consumed.
				return frozen;
			}
		});

		// rotate button onTouch
		rotateButton.setOnTouchListener(new OnTouchListener() {

			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				if (!frozen) {
					params = (LayoutParams) container.getLayoutParams();
					parent = (RelativeLayout) container.getParent();

					int[] location = new int[2];
					parent.getLocationOnScreen(location);
					int XX = (int) e.getRawX() - location[0];
					int YY = (int) e.getRawY() - location[1];

					switch (e.getAction()) {
											case MotionEvent.ACTION_DOWN:
												container.invalidate();
												startRotation = container.getRotation();
												// The center is in parent coordinates, matching the
												// parent-relative touch point. dragOffsetY is
												// flipped so y points up for atan2.
												centerX = params.leftMargin + getWidth() / 2;
												centerY = params.topMargin + getHeight() / 2;
												dragOffsetX = XX - centerX;
												dragOffsetY = centerY - YY;
												break;

											case MotionEvent.ACTION_MOVE:
												int X = (int) e.getRawX() - location[0];
												int Y = (int) e.getRawY() - location[1];

												// angle swept around the center since the
												// touch-down, -180 to 180
												int degreesFromCenterNew = (int) (Math.toDegrees(Math
														.atan2(dragOffsetY, dragOffsetX)) - Math
														.toDegrees(Math.atan2(centerY - Y, X - centerX)));

												// Get non-negative value ranging 0 to 360
												if (degreesFromCenterNew < 0) {
													degreesFromCenterNew = 360 + degreesFromCenterNew;
												}
												// Start angle minus current angle is positive for
												// clockwise motion, matching setRotation. Starting
												// right of the center and moving to directly below
												// gives 0 - (-90) = 90, a quarter turn clockwise.
												container.setRotation((startRotation + degreesFromCenterNew)
														% 360);
												break;

											case MotionEvent.ACTION_UP:
												hideControls();
												break;
					}
					return true;
				}
				return frozen;
			}

		});

		// delete image
		deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!frozen) {
					parent = (RelativeLayout) container.getParent();
					parent.performClick();
					parent.removeView(container);
				}
			}
		});
	}

	public ImageView getImageView() {
		return clipartImage;
	}

	// getting opacity
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public float getOpacity() {
		return clipartImage.getAlpha();
	}
	
	// set color
	public void setColor (int color)
	{
		// Clears the earlier filter so tints don't stack. Each channel then becomes about the mean
		// of the source red, green and blue plus the color's channel, with alpha kept. A gray
		// pixel of 100 tinted with pure red becomes 255 (capped), 99, 99.
		this.clipartImage.getDrawable().setColorFilter(null);
	    final float[] tintMatrix = new float[]{
	            0.33f, 0.33f, 0.33f, 0, Color.red(color), 
	            0.33f, 0.33f, 0.33f, 0, Color.green(color), 
	            0.33f, 0.33f, 0.33f, 0, Color.blue(color),
	            0, 0, 0, 1f, 0   
	    };

	    this.clipartImage.getDrawable().setColorFilter(new ColorMatrixColorFilter(tintMatrix));
	    // The tag records the applied color, replacing the 0 set at construction.
	    this.clipartImage.setTag(color);
	    container.performLongClick();
	}
	// set freeze to forbid selection
	public void setFreeze(boolean frz) {
		this.frozen = frz;
	}
}
