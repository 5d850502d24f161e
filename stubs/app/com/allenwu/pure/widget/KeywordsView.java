package com.allenwu.pure.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the third-party keyword-cloud widget, which can't be had. The service-time search
 * (PointRankSearch) only looks it up and hides it; the keyword search screen brings what it needs.
 */
public class KeywordsView extends FrameLayout {

	public KeywordsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
