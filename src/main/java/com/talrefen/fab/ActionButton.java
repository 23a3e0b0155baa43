/*
 * Draws a round button whose dimensions start as dp and are turned into pixels by multiplying by
 * the display density. onMeasure reserves the circle plus room for the shadow on every side.
 * onTouchEvent records the touch point, flips the state between NORMAL and PRESSED, and
 * invalidates; onDraw then reads that state. The two EffectDrawer objects receive this button and
 * read its centre, radius, colours, shadow values and touch point through the package-private
 * getters. Each frame draws in this order: the grown shadow, then the circle with its own shadow
 * layer, then the ripple clipped to the circle, then the image on top.
 */
package com.talrefen.fab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A floating action button: a filled circle with an image in its middle, drawn in the pressed
 * colour while it is touched. Optional effects: a ripple that spreads from the touch point, and a
 * shadow that grows while the button is pressed. Sizes are given in dp.
 */
public class ActionButton extends View {

	/**
	 * The touch state of the button.
	 */
	public enum State {
		NORMAL, PRESSED
	}

	static final float DEFAULT_SIZE_DP = 56f;
	static final float DEFAULT_SHADOW_RADIUS_DP = 2f;
	static final float SHADOW_Y_OFFSET_DP = 1f;
	static final float IMAGE_SIZE_DP = 24f;
	static final int SHADOW_COLOR = Color.parseColor("#757575");

	private State state = State.NORMAL;
	private int buttonColor = Color.parseColor("#43A047");
	/**
	 * The pressed colour is derived once from the default colour. setButtonColor does not
	 * recompute it, so a caller who changes the main colour must also set the pressed colour.
	 */
	private int buttonColorPressed = ColorModifier.modifyExposure(buttonColor, 0.8f);
	private float size = DEFAULT_SIZE_DP;
	private float shadowRadius = DEFAULT_SHADOW_RADIUS_DP;
	private Drawable image;
	private boolean shadowResponsiveEffectEnabled;
	private boolean rippleEffectEnabled;
	/**
	 * A single PointF is updated in place on every ACTION_DOWN, and RippleEffectDrawer reads this
	 * same object while drawing.
	 */
	private final PointF touchPoint = new PointF();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final EffectDrawer rippleEffectDrawer = new RippleEffectDrawer(this);
	private final EffectDrawer shadowResponsiveDrawer = new ShadowResponsiveDrawer(this);

	public ActionButton(Context context) {
		super(context);
		init();
	}

	public ActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// Shadow layers are drawn only in software.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		// Making the view clickable lets View.onTouchEvent claim the whole gesture, so ACTION_UP
		// and ACTION_CANCEL reach this view. The state tracking below also runs only while
		// isClickable() is true.
		setClickable(true);
	}

	public State getState() {
		return state;
	}

	public int getButtonColor() {
		return buttonColor;
	}

	public void setButtonColor(int buttonColor) {
		this.buttonColor = buttonColor;
		invalidate();
	}

	public int getButtonColorPressed() {
		return buttonColorPressed;
	}

	public void setButtonColorPressed(int buttonColorPressed) {
		this.buttonColorPressed = buttonColorPressed;
		invalidate();
	}

	/**
	 * @param size the button's diameter in dp
	 */
	public void setSize(float size) {
		this.size = size;
		// requestLayout is needed because the measured side length depends on the size.
		requestLayout();
		invalidate();
	}

	/**
	 * @param shadowRadius the shadow's blur radius in dp; 0 draws no shadow
	 */
	public void setShadowRadius(float shadowRadius) {
		this.shadowRadius = shadowRadius;
		requestLayout();
		invalidate();
	}

	float getShadowRadiusPx() {
		return dpToPx(shadowRadius);
	}

	float getShadowYOffsetPx() {
		// With no shadow the offset is also 0, so getShadowSpace returns 0 and the circle fills
		// the measured box.
		return shadowRadius > 0 ? dpToPx(SHADOW_Y_OFFSET_DP) : 0;
	}

	public void setImageDrawable(Drawable image) {
		this.image = image;
		invalidate();
	}

	public void setShadowResponsiveEffectEnabled(boolean enabled) {
		this.shadowResponsiveEffectEnabled = enabled;
		// The effect changes the reserved shadow space by PRESSED_FACTOR, so the view has to be
		// measured again.
		requestLayout();
		invalidate();
	}

	public void setRippleEffectEnabled(boolean enabled) {
		this.rippleEffectEnabled = enabled;
		// The ripple stays inside the circle and needs no extra space, so a redraw alone is
		// enough.
		invalidate();
	}

	PointF getTouchPoint() {
		return touchPoint;
	}

	float getCenterX() {
		return getWidth() / 2f;
	}

	float getCenterY() {
		return getHeight() / 2f;
	}

	float getButtonRadius() {
		return dpToPx(size) / 2f;
	}

	/**
	 * Room kept around the circle for the shadow, the grown one included.
	 */
	private float getShadowSpace() {
		float space = getShadowRadiusPx() + getShadowYOffsetPx();
		// At density 2, a 2dp radius becomes 4px and the 1dp offset becomes 2px, giving 6px of
		// space. With the responsive effect on, that becomes 6 × 1.75 = 10.5px.
		return shadowResponsiveEffectEnabled ? space * ShadowResponsiveDrawer.PRESSED_FACTOR : space;
	}

	private float dpToPx(float dp) {
		return dp * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// At density 2 the default 56dp gives a 56px radius. With 6px of shadow space the side is
		// ceil(2 × 62) = 124px; with the effect on it is ceil(2 × 66.5) = 133px. resolveSize lets
		// an EXACTLY spec override this, and lets an AT_MOST spec cap it.
		int side = (int) Math.ceil(2 * (getButtonRadius() + getShadowSpace()));
		setMeasuredDimension(resolveSize(side, widthMeasureSpec), resolveSize(side, heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isClickable()) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// The event coordinates are relative to this view, which matches the canvas
				// coordinates onDraw uses.
				touchPoint.set(event.getX(), event.getY());
				state = State.PRESSED;
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				state = State.NORMAL;
				invalidate();
				break;
			}
		}
		// Calling super keeps normal click handling, including performClick on a tap.
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (shadowResponsiveEffectEnabled) {
			shadowResponsiveDrawer.draw(canvas);
		}
		paint.setStyle(Paint.Style.FILL);
		// With the ripple enabled the circle keeps the normal colour, and the pressed colour
		// appears only through the spreading ripple.
		paint.setColor(state == State.PRESSED && !rippleEffectEnabled ? buttonColorPressed : buttonColor);
		// The paint object is reused across frames, so the shadow layer has to be set or cleared
		// on every draw.
		if (getShadowRadiusPx() > 0) {
			paint.setShadowLayer(getShadowRadiusPx(), 0, getShadowYOffsetPx(), SHADOW_COLOR);
		} else {
			paint.clearShadowLayer();
		}
		canvas.drawCircle(getCenterX(), getCenterY(), getButtonRadius(), paint);
		if (rippleEffectEnabled) {
			rippleEffectDrawer.draw(canvas);
		}
		if (image != null) {
			// The image is always a 24dp square centred on the view, whatever the button's size.
			// Converting the half-size and centre to int can shift it by up to a pixel.
			int half = (int) (dpToPx(IMAGE_SIZE_DP) / 2);
			int cx = (int) getCenterX();
			int cy = (int) getCenterY();
			image.setBounds(cx - half, cy - half, cx + half, cy + half);
			image.draw(canvas);
		}
	}
}
