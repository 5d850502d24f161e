/*
 * Shows ranking search results through RowAdapter with name, rank and hours, replacing missing
 * values. A null rank gives empty text, while rank 5 becomes 第5名. A null servertime shows 0小时; any
 * other value is followed by 小时.
 */
package com.zalvolia.app.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;

import com.zalvolia.app.bean.SearchMessage;
import com.zalvolia.volunteermobile.R;

/**
 * 服务时长排名查询结果的适配器：名称、名次和服务时长
 */
public class ListViewSearchResultAdapter extends RowAdapter<SearchMessage> {

	public ListViewSearchResultAdapter(Context context, List<SearchMessage> data, int resource) {
		super(context, data, resource);
	}

	@Override
	protected void bind(View row, SearchMessage item) {
		setText(row, R.id.news_listitem_title, item.getName());
		setText(row, R.id.news_listitem_author, item.getRk() == null ? "" : "第" + item.getRk() + "名");
		setText(row, R.id.news_listitem_date, (item.getServertime() == null ? "0" : item.getServertime()) + "小时");
	}
}
