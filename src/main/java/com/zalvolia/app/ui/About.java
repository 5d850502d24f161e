/*
 * Shows the version text passed in by the caller; a missing extra is joined into the text as null.
 */
package com.zalvolia.app.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.zalvolia.volunteermobile.R;

/**
 * 关于：显示当前版本号（extra "version"）
 */
public class About extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		TextView version = (TextView) findViewById(R.id.about_version);
		version.setText("版本：" + getIntent().getStringExtra("version"));
	}
}
