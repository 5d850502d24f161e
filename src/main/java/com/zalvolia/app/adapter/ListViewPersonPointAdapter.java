/*
 * Shows the personal service-hour ranking through RowAdapter as name, rank and hours, with missing
 * values replaced before display. Rank 3 with servertime 12 reads 第3名 and 12小时. A null rank gives
 * empty text, and null hours give 0小时.
 */
package com.zalvolia.app.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;

import com.zalvolia.app.bean.UserInfo;
import com.zalvolia.volunteermobile.R;

/**
 * 个人服务时长排名的适配器：姓名、名次和服务时长
 */
public class ListViewPersonPointAdapter extends RowAdapter<UserInfo> {

	public ListViewPersonPointAdapter(Context context, List<UserInfo> data, int resource) {
		super(context, data, resource);
	}

	@Override
	protected void bind(View row, UserInfo user) {
		setText(row, R.id.news_listitem_title, user.getName());
		setText(row, R.id.news_listitem_author, user.getRk() == null ? "" : "第" + user.getRk() + "名");
		setText(row, R.id.news_listitem_date, (user.getServertime() == null ? "0" : user.getServertime()) + "小时");
	}
}
