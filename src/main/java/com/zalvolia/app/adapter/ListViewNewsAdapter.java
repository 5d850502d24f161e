/*
 * Shows each News row through RowAdapter with its title and publish date. bind sets only the title
 * and date ids and never writes the author id.
 */
package com.zalvolia.app.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;

import com.zalvolia.app.bean.News;
import com.zalvolia.volunteermobile.R;

/**
 * 新闻列表的适配器：标题和发布日期
 */
public class ListViewNewsAdapter extends RowAdapter<News> {

	public ListViewNewsAdapter(Context context, List<News> data, int resource) {
		super(context, data, resource);
	}

	@Override
	protected void bind(View row, News news) {
		setText(row, R.id.news_listitem_title, news.getTitle());
		setText(row, R.id.news_listitem_date, news.getPubDate());
	}
}
