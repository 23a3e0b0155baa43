package com.talrefen.fab;

import android.os.Build;
import android.view.View;

/**
 * The type ViewMoverFactory.
 */
public abstract class ViewMoverFactory {

    /**
     * Create instance view mover.
     *
     * @param targetView the target view
     * @return the view mover
     */
    public static ViewMover createInstance(final View targetView) {
        final ViewMover viewMover;
        // The API level decides the mover: API 16 and above gets PositionViewMover, older versions
        // get MarginViewMover.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            viewMover = new PositionViewMover(targetView);
        } else {
            viewMover = new MarginViewMover(targetView);
        }
        return viewMover;
    }

}
