/*
 * Writes the name, content and time of each SearchMessage into the title, author and date ids
 * through RowAdapter. The binding is the same as in ListViewAdminActiveAdapter, and the caller
 * supplies the row layout.
 */
package com.zalvolia.app.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;

import com.zalvolia.app.bean.SearchMessage;
import com.zalvolia.volunteermobile.R;

/**
 * 项目列表（及项目记录列表）的适配器
 */
public class ListViewPlanAdapter extends RowAdapter<SearchMessage> {

	public ListViewPlanAdapter(Context context, List<SearchMessage> data, int resource) {
		super(context, data, resource);
	}

	@Override
	protected void bind(View row, SearchMessage plan) {
		setText(row, R.id.news_listitem_title, plan.getName());
		setText(row, R.id.news_listitem_author, plan.getContent());
		setText(row, R.id.news_listitem_date, plan.getTime());
	}
}
