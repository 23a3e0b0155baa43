package com.talrefen.Utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.TextView;

public class Init_Widget implements Widget_dec
{
	View widget;
	TextView tv;
	boolean keyboard_open=false;
	Context context;
	View view;
	Activity activity;

	public Init_Widget(Context context)
	{
		this.context=context;
	}
	
	public Init_Widget(View view,Context context,Activity act)
	{
		this.context=context;
		this.view=view;
		this.activity=act;
	}

	@Override
	public View init_widget(int widget_id, View root_view) {
		// widget holds only the most recently looked-up view. findViewById returns null when the id
		// is not under root_view.
		widget=root_view.findViewById(widget_id);
		return widget;
	}


	@Override
	public boolean GlobalLayout(final View v) {
		v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		   
		   @Override
		   public void onGlobalLayout() {

			   Rect rectgle= new Rect();
			   // Needs the three-argument constructor, because activity is left null by the
			   // context-only one.
			   Window window= activity.getWindow();
			   window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
			   int contentViewTop=  window.findViewById(Window.ID_ANDROID_CONTENT).getTop();

			   // Root view height minus visible frame height. For example, a 1920 root with a 1200
			   // visible frame gives 720, which is over 100, so the keyboard counts as open.
			   int heightDiff = v.getRootView().getHeight()-(rectgle.bottom - rectgle.top);
			   if (heightDiff>100) {
				   // keyboard is open

				   keyboard_open=true;

			   } else {
				   // keyboard is closed
				   keyboard_open=false;
			   }
		   }
		});
		// The listener has not run yet at this point, so the current state is measured here.
		// keyboard_open is also updated later, on each layout pass.
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		keyboard_open = v.getRootView().getHeight()-(frame.bottom - frame.top) > 100;
		return keyboard_open;
	}
}
