package com.talrefen.fab;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;

/**
 * While the button is pressed, a circle in the pressed colour spreads from the touch point until
 * it covers the button.
 */
class RippleEffectDrawer extends EffectDrawer {

	static final long DURATION_MS = 300;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path clip = new Path();
	private long pressStart = -1;

	RippleEffectDrawer(final ActionButton parent) {
		super(parent);
	}

	@Override
	void draw(final Canvas canvas) {
		if (!isPressed()) {
			pressStart = -1;
			return;
		}
		final ActionButton button = getActionButton();
		final long now = SystemClock.uptimeMillis();
		if (pressStart < 0) {
			pressStart = now;
		}
		final float progress = Math.min(1f, (now - pressStart) / (float) DURATION_MS);
		// Far enough from any touch point inside the circle to cover all of it.
		final float radius = 2 * button.getButtonRadius() * progress;

		clip.reset();
		clip.addCircle(button.getCenterX(), button.getCenterY(), button.getButtonRadius(), Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clip);
		paint.setColor(button.getButtonColorPressed());
		canvas.drawCircle(button.getTouchPoint().x, button.getTouchPoint().y, radius, paint);
		canvas.restore();

		if (progress < 1f) {
			button.postInvalidateOnAnimation();
		}
	}
}
