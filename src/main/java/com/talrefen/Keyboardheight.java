package com.talrefen;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import com.talrefen.Utils.Utils;

/**
 * Detects the soft keyboard by comparing the root view height with the visible window frame.
 */
public class Keyboardheight implements Global_view {

	boolean keyboard_open;
	// Smallest gap seen so far, taken as the part covered by system bars with no keyboard shown.
	int closed_gap = -1;
	Context context;
    View parentview;
    Activity activity;

	public Keyboardheight(Activity activity,View parentview) {
		this.activity = activity;
	    this.parentview = parentview;
	}

	public boolean GlobalLayout(final View view) {
        view.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() { 
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                Window w= activity.getWindow(); 
                w.getDecorView().getWindowVisibleDisplayFrame(r); 
                w.findViewById(Window.ID_ANDROID_CONTENT).getTop();
                // Example: a root height of 1920 and a visible frame 1100 tall give a gap of 820;
                // the gap taken by system bars alone is subtracted and the rest counts as keyboard.
                int gap = (view.getRootView().getHeight()   - (r.bottom - r.top  ));
                if (closed_gap < 0 || gap < closed_gap) {
                    closed_gap = gap;
                }
                int keyboard_height = gap - closed_gap;
                Log.e("GLObalLayout===","=keyboard_height===="+keyboard_height);
                
                // A gap of 100 px or less counts as closed, so small non-keyboard differences are
                // ignored.
                if (keyboard_height >100) {
                    Utils.keyboard_height = keyboard_height;
                    keyboard_open=true;
                } else {
                     keyboard_open = false;
                }
            } 
        });
        // The listener runs on later layout passes, so this returns the state from before this
        // call.
        return  keyboard_open;
	}

 }
