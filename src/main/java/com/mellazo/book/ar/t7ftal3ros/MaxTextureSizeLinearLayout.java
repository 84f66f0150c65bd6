/*
 * A LinearLayout that stores the canvas's maximum bitmap width and height in TextureLimits for
 * other code to use.
 */
package com.mellazo.book.ar.t7ftal3ros;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * This layout records the maximum texture size of a hardware-accelerated canvas on its first draw.
 */
public class MaxTextureSizeLinearLayout extends LinearLayout {

	public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Layouts skip onDraw by default, so drawing is enabled to receive the first draw.
		setWillNotDraw(false);
	}

	public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (canvas.isHardwareAccelerated()) {
				TextureLimits.maxWidth = canvas.getMaximumBitmapWidth();
				TextureLimits.maxHeight = canvas.getMaximumBitmapHeight();
			}
		}
		// Drawing is switched off after the first pass, even when the canvas was not hardware
		// accelerated and nothing was recorded.
		setWillNotDraw(true);
	}

}
