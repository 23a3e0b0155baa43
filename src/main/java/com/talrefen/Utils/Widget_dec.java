/*
 * Interface pairing a View-to-boolean check with a View initialiser that takes an int unit.
 */
package com.talrefen.Utils;

import android.view.View;

public interface Widget_dec {
	
	public boolean GlobalLayout(View view);
	public View init_widget(int DPUNIT,View view);

}
