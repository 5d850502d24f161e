/*
 * Shows each ActionTest as one row through RowAdapter. The row layout comes from the caller, and
 * bind writes the name, area and start time into the shared title, author and date ids.
 */
package com.zalvolia.app.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;

import com.zalvolia.app.bean.ActionTest;
import com.zalvolia.volunteermobile.R;

/**
 * 活动列表的适配器
 */
public class ListViewActionsAdapter extends RowAdapter<ActionTest> {

	public ListViewActionsAdapter(Context context, List<ActionTest> data, int resource) {
		super(context, data, resource);
	}

	@Override
	protected void bind(View row, ActionTest action) {
		setText(row, R.id.news_listitem_title, action.getName());
		setText(row, R.id.news_listitem_author, action.getArea());
		setText(row, R.id.news_listitem_date, action.getStarttime());
	}
}
