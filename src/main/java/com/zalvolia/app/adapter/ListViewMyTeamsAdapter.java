/*
 * Shows each MyTeams as one row with its name. It always uses the myteam_item layout, instead of
 * taking a layout from the caller like the other RowAdapter subclasses.
 */
package com.zalvolia.app.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;

import com.zalvolia.app.bean.MyTeams;
import com.zalvolia.volunteermobile.R;

/**
 * 我的团队列表的适配器（参加活动时选择团队）
 */
public class ListViewMyTeamsAdapter extends RowAdapter<MyTeams> {

	public ListViewMyTeamsAdapter(Context context, List<MyTeams> data) {
		super(context, data, R.layout.myteam_item);
	}

	@Override
	protected void bind(View row, MyTeams team) {
		setText(row, R.id.news_listitem_title, team.getName());
	}
}
