/*
 * Shows SearchMessage rows through RowAdapter, writing name, content and time into the title,
 * author and date ids. Any of these ids that the caller's layout lacks is skipped by
 * RowAdapter.setText.
 */
package com.zalvolia.app.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;

import com.zalvolia.app.bean.SearchMessage;
import com.zalvolia.volunteermobile.R;

/**
 * 我负责的当前活动列表的适配器
 */
public class ListViewAdminActiveAdapter extends RowAdapter<SearchMessage> {

	public ListViewAdminActiveAdapter(Context context, List<SearchMessage> data, int resource) {
		super(context, data, resource);
	}

	@Override
	protected void bind(View row, SearchMessage active) {
		setText(row, R.id.news_listitem_title, active.getName());
		setText(row, R.id.news_listitem_author, active.getContent());
		setText(row, R.id.news_listitem_date, active.getTime());
	}
}
