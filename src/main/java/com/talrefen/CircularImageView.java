/*
 * Clips the image to the largest circle centred in the view and, when a border width is set,
 * strokes a ring on its outer edge. Each setter calls invalidate() so the view redraws.
 */
package com.talrefen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture inside a circle, with an optional ring of the given width and
 * colour around it.
 */
public class CircularImageView extends ImageView {
	private final Path circle = new Path();
	private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int borderWidth;

	public CircularImageView(Context context) {
		this(context, null);
	}

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		border.setStyle(Paint.Style.STROKE);
	}

	public void setBorderWidth(int width) {
		borderWidth = width;
		border.setStrokeWidth(width);
		invalidate();
	}

	public void setBorderColor(int color) {
		border.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy);
		circle.reset();
		// The clip is inset by the full border width: a 100×80 view with width 4 clips to radius
		// 36 around (50, 40).
		circle.addCircle(cx, cy, radius - borderWidth, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(circle);
		super.onDraw(canvas);
		canvas.restore();
		if (borderWidth > 0) {
			// The stroke is centred on radius - width/2, so it fills the band from 36 to 40 in
			// that example, which is exactly the inset the clip left.
			canvas.drawCircle(cx, cy, radius - borderWidth / 2f, border);
		}
	}
}
