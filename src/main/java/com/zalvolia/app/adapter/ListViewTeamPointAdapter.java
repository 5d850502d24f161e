/*
 * Shows the team ranking through RowAdapter as team name, rank and service hours. A null rank
 * leaves the author text empty, and rank 2 shows 第2名. Null hours show 0小时, and 40 shows 40小时.
 */
package com.zalvolia.app.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;

import com.zalvolia.app.bean.Team;
import com.zalvolia.volunteermobile.R;

/**
 * 团队服务时长排名的适配器：团队名称、名次和服务时长
 */
public class ListViewTeamPointAdapter extends RowAdapter<Team> {

	public ListViewTeamPointAdapter(Context context, List<Team> data, int resource) {
		super(context, data, resource);
	}

	@Override
	protected void bind(View row, Team team) {
		setText(row, R.id.news_listitem_title, team.getName());
		setText(row, R.id.news_listitem_author, team.getRk() == null ? "" : "第" + team.getRk() + "名");
		setText(row, R.id.news_listitem_date, (team.getServertime() == null ? "0" : team.getServertime()) + "小时");
	}
}
