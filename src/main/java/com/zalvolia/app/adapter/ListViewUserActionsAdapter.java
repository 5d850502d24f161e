/*
 * Shows a user's recent activities through RowAdapter from UserInfo rows. actname is the title,
 * createtime the second line, and servertime plus 小时 the date, so 4 becomes 4小时.
 */
package com.zalvolia.app.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;

import com.zalvolia.app.bean.UserInfo;
import com.zalvolia.volunteermobile.R;

/**
 * 用户最近参加的活动的适配器：活动名称、日期和服务时长
 */
public class ListViewUserActionsAdapter extends RowAdapter<UserInfo> {

	public ListViewUserActionsAdapter(Context context, List<UserInfo> data, int resource) {
		super(context, data, resource);
	}

	@Override
	protected void bind(View row, UserInfo action) {
		setText(row, R.id.news_listitem_title, action.getActname());
		setText(row, R.id.news_listitem_author, action.getCreatetime());
		setText(row, R.id.news_listitem_date, action.getServertime() + "小时");
	}
}
