package com.talrefen.fab;

import android.graphics.Canvas;

/**
 * The type EffectDrawer.
 */
abstract class EffectDrawer {

    /**
     * The Action button.
     */
    private ActionButton actionButton;

    /**
     * Instantiates a new EffectDrawer.
     *
     * @param parent the parent
     */
    EffectDrawer(final ActionButton parent) {
        // Each drawer belongs to one button and reads its state when drawing.
        this.actionButton = parent;
    }

    /**
     * Gets action button.
     *
     * @return the action button
     */
    ActionButton getActionButton() {
        return this.actionButton;
    }

    /**
     * Is pressed boolean.
     *
     * @return the boolean
     */
    boolean isPressed() {
        // This is true only while the parent's state is exactly PRESSED.
        return (this.actionButton.getState() == ActionButton.State.PRESSED);
    }

    /**
     * Draw.
     *
     * @param canvas the canvas
     */
    abstract void draw(Canvas canvas);
}
