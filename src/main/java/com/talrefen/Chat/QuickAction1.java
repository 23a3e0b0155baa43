package com.talrefen.Chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.talrefen.Application;

/**
 * The message-actions popup shown over a long-pressed chat row. It holds the inflated
 * chat_delete_row view, whose copy / forward / delete items the caller has already shown or hidden
 * for the mode (1 location: delete; 2 sticker: forward and delete; 3 text: all) and wired.
 * A touch outside closes it.
 */
public class QuickAction1 {

	Context context;
	View content;
	int position;
	String frnd_jid;
	LinearLayout linear_actions;
	int mode;
	PopupWindow popup;

	public QuickAction1(Context context, View content, int position, String frnd_jid,
			LinearLayout linear_actions, int mode) {
		this.context = context;
		this.content = content;
		this.position = position;
		this.frnd_jid = frnd_jid;
		this.linear_actions = linear_actions;
		this.mode = mode;

		popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setOutsideTouchable(true);
	}

	/**
	 * Shows the actions over the row: at its right end for the user's own messages, at its left end
	 * for received ones.
	 */
	public void show(View anchor) {
		content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int xoff = 0;
		if (isOwnMessage()) {
			xoff = Math.max(0, anchor.getWidth() - content.getMeasuredWidth());
		}
		int yoff = -(anchor.getHeight() + content.getMeasuredHeight()) / 2;
		popup.showAsDropDown(anchor, xoff, yoff);
	}

	public void dismiss() {
		if (popup.isShowing()) {
			popup.dismiss();
		}
	}

	boolean isOwnMessage() {
		String own = Application.prefrence.get_user_email_for_chat().replace("$", "@");
		return frnd_jid != null && frnd_jid.replace("$", "@").equals(own);
	}
}
