/*
 * Shows a ColorPicker, starting at the given color, in an alert dialog with OK and Cancel buttons,
 * and reports the outcome through ColorListener.
 */
package com.evrorex.echomagicmirroreffect.source;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.RelativeLayout;

public class ColorPickerDialog extends AlertDialog {
	public interface ColorListener {
		void onColorSelected(int color);
		void onColorApplied(int color, Boolean apply);
	}
	
	private final ColorListener colorListener;
	private ColorPicker colorPicker;
	
	public ColorPickerDialog(Context context, int initialColor, ColorListener colorListener) {
		super(context);
		this.colorListener = colorListener;

		RelativeLayout layout = new RelativeLayout(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		this.colorPicker = new ColorPicker(context);
		colorPicker.setColor(initialColor);
		layout.addView(colorPicker, params);
		
		// Both buttons share one listener that tells them apart by the which code.
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), buttonListener);
		setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), buttonListener);
		setView(layout);
	}
	
	private OnClickListener buttonListener = new OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			// OK reads the picker's current color and reports it as selected, then as applied with
			// true.
			case BUTTON_POSITIVE:
				int c = colorPicker.getColor();
				colorListener.onColorSelected(c);
				colorListener.onColorApplied(c, true);
				break;
			case BUTTON_NEGATIVE:
				// Cancel reports 0 with false, so listeners must check the flag rather than the
				// color.
				colorListener.onColorApplied(0, false);
				dialog.dismiss();
				break;
			}
		}
	};
}
