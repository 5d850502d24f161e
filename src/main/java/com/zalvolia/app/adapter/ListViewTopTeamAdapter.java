/*
 * Shows the top teams by service hours through RowAdapter with name and area name. The servertime
 * value is followed by 小时, so 300 shows as 300小时.
 */
package com.zalvolia.app.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;

import com.zalvolia.app.bean.Team;
import com.zalvolia.volunteermobile.R;

/**
 * 服务时长前五名团队的适配器：名称、地区和服务时长
 */
public class ListViewTopTeamAdapter extends RowAdapter<Team> {

	public ListViewTopTeamAdapter(Context context, List<Team> data, int resource) {
		super(context, data, resource);
	}

	@Override
	protected void bind(View row, Team team) {
		setText(row, R.id.news_listitem_title, team.getName());
		setText(row, R.id.news_listitem_author, team.getAreaname());
		setText(row, R.id.news_listitem_date, team.getServertime() + "小时");
	}
}
