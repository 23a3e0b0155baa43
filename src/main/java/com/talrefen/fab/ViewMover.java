package com.talrefen.fab;

import android.view.View;

/**
 * Moves a view; ViewMoverFactory picks the way for the API level.
 */
public abstract class ViewMover {

	/**
	 * The view that is moved.
	 */
	private final View view;

	ViewMover(final View view) {
		this.view = view;
	}
}
