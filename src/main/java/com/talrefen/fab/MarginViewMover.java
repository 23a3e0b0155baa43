package com.talrefen.fab;

import android.view.View;

/**
 * Moves the view by changing its left and top margins, for platforms without View.setX/setY.
 */
class MarginViewMover extends ViewMover {

	MarginViewMover(final View view) {
		super(view);
	}
}
