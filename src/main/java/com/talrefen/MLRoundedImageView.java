package com.talrefen;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The round avatar of the chat title bar and of the contact, search and friend lists: a
 * CircularImageView without a ring.
 */
public class MLRoundedImageView extends CircularImageView {

	public MLRoundedImageView(Context context) {
		super(context);
	}

	public MLRoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
