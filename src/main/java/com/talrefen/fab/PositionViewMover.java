package com.talrefen.fab;

import android.view.View;

/**
 * Moves the view by changing its X and Y position (API 11 and above).
 */
class PositionViewMover extends ViewMover {

	PositionViewMover(final View view) {
		super(view);
	}
}
