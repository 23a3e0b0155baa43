/*
 * Runs from ActionButton.onDraw before the main circle is drawn. While the button is pressed it
 * draws a circle in the button colour whose shadow radius and offset are PRESSED_FACTOR times the
 * normal ones. Nothing is drawn when the button is not pressed or when the shadow radius is 0.
 */
package com.talrefen.fab;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * While the button is pressed, its shadow is drawn larger, as if the button rose.
 */
class ShadowResponsiveDrawer extends EffectDrawer {

	/**
	 * ActionButton.getShadowSpace reserves room using this same factor, so the grown shadow fits
	 * inside the measured view.
	 */
	static final float PRESSED_FACTOR = 1.75f;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	ShadowResponsiveDrawer(final ActionButton parent) {
		super(parent);
	}

	@Override
	void draw(final Canvas canvas) {
		final ActionButton button = getActionButton();
		final float radius = button.getShadowRadiusPx() * PRESSED_FACTOR;
		if (isPressed() && radius > 0) {
			paint.setColor(button.getButtonColor());
			paint.setShadowLayer(radius, 0, button.getShadowYOffsetPx() * PRESSED_FACTOR, ActionButton.SHADOW_COLOR);
			canvas.drawCircle(button.getCenterX(), button.getCenterY(), button.getButtonRadius(), paint);
		}
	}
}
