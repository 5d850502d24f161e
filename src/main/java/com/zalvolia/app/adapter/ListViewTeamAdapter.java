/*
 * Shows each Team through RowAdapter with its name, area name and creation time. When getName() is
 * null, the title falls back to getTeamname(), so a team that carries only teamname still gets a
 * title.
 */
package com.zalvolia.app.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;

import com.zalvolia.app.bean.Team;
import com.zalvolia.volunteermobile.R;

/**
 * 团队列表的适配器
 */
public class ListViewTeamAdapter extends RowAdapter<Team> {

	public ListViewTeamAdapter(Context context, List<Team> data, int resource) {
		super(context, data, resource);
	}

	@Override
	protected void bind(View row, Team team) {
		setText(row, R.id.news_listitem_title, team.getName() != null ? team.getName() : team.getTeamname());
		setText(row, R.id.news_listitem_author, team.getAreaname());
		setText(row, R.id.news_listitem_date, team.getCreatetime());
	}
}
