package com.zalvolia.app.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;

import com.zalvolia.app.bean.UserInfo;

/**
 * TEMP: the lead writes this with AllScoreListActivity; here only so that MyScoreDetail, which
 * names AllScoreListActivity, compiles.
 */
public class ListViewPersonPointAdapter extends RowAdapter<UserInfo> {

	public ListViewPersonPointAdapter(Context context, List<UserInfo> data, int resource) {
		super(context, data, resource);
	}

	@Override
	protected void bind(View row, UserInfo user) {
	}
}
