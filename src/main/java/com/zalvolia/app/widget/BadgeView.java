/*
 * A TextView that can only be built from layout XML, since it declares just the (Context,
 * AttributeSet) constructor.
 */
package com.zalvolia.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 角标：显示在其他控件上的数字
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
