package com.talrefen.fab;

import android.view.View;

/**
 * Moves a view by a distance in pixels; ViewMoverFactory picks the way for the API level.
 */
public abstract class ViewMover {

	/**
	 * The view that is moved.
	 */
	private final View view;

	ViewMover(final View view) {
		this.view = view;
	}

	View getView() {
		return view;
	}

	/**
	 * Moves the view by the given distances along the X and Y axes.
	 *
	 * @param xAxisDelta pixels to the right (negative: left)
	 * @param yAxisDelta pixels down (negative: up)
	 */
	public abstract void move(float xAxisDelta, float yAxisDelta);
}
