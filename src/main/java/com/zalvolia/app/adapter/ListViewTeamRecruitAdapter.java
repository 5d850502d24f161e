/*
 * Shows team recruitments through RowAdapter and chooses the fields by whether teamtitle is set.
 * With teamtitle, the title is teamtitle and the second line is the team name. Without it, the
 * rows show name and area. Separately, the date falls back to createtime whenever endtime is null.
 */
package com.zalvolia.app.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;

import com.zalvolia.app.bean.Team;
import com.zalvolia.volunteermobile.R;

/**
 * 团队招募列表的适配器：招募标题、团队名称、截止日期
 */
public class ListViewTeamRecruitAdapter extends RowAdapter<Team> {

	public ListViewTeamRecruitAdapter(Context context, List<Team> data, int resource) {
		super(context, data, resource);
	}

	@Override
	protected void bind(View row, Team team) {
		setText(row, R.id.news_listitem_title, team.getTeamtitle() != null ? team.getTeamtitle() : team.getName());
		setText(row, R.id.news_listitem_author, team.getTeamtitle() != null ? team.getName() : team.getAreaname());
		setText(row, R.id.news_listitem_date, team.getEndtime() != null ? team.getEndtime() : team.getCreatetime());
	}
}
