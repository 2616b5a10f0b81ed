package com.jfeinstein.jazzyviewpager;

// Small stand-in for the jazzy view pager library, which is not served by any registry: a plain
// frame that may wrap a pager page.

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Draws no outline, unlike the library's container, which paints one around its page.
 */
public class OutlineContainer extends FrameLayout {

	public OutlineContainer(Context context) {
		super(context);
	}

	public OutlineContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
