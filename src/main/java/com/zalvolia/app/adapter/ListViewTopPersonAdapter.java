/*
 * Shows the top persons by service hours through RowAdapter with name and area name. The
 * servertime value is followed by 小时, so 120 shows as 120小时.
 */
package com.zalvolia.app.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;

import com.zalvolia.app.bean.UserInfo;
import com.zalvolia.volunteermobile.R;

/**
 * 服务时长前五名个人的适配器：姓名、地区和服务时长
 */
public class ListViewTopPersonAdapter extends RowAdapter<UserInfo> {

	public ListViewTopPersonAdapter(Context context, List<UserInfo> data, int resource) {
		super(context, data, resource);
	}

	@Override
	protected void bind(View row, UserInfo user) {
		setText(row, R.id.news_listitem_title, user.getName());
		setText(row, R.id.news_listitem_author, user.getAreaname());
		setText(row, R.id.news_listitem_date, user.getServertime() + "小时");
	}
}
