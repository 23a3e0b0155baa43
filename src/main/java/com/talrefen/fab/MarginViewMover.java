package com.talrefen.fab;

import android.view.View;
import android.view.ViewGroup;

/**
 * Moves the view by changing its left and top margins, for platforms without View.setX/setY.
 */
class MarginViewMover extends ViewMover {

	MarginViewMover(final View view) {
		super(view);
	}

	@Override
	public void move(final float xAxisDelta, final float yAxisDelta) {
		final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getView().getLayoutParams();
		params.leftMargin += (int) xAxisDelta;
		params.topMargin += (int) yAxisDelta;
		getView().setLayoutParams(params);
	}
}
