/*
 * Declares one check that takes a view and returns a boolean; Keyboardheight implements it.
 */
package com.talrefen;

import android.view.View;

public interface Global_view {

	boolean GlobalLayout(final View view);
	

}
