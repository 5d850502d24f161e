/*
 * Shows each Favorite as a row through RowAdapter with only its title. RowAdapter also tags the
 * title view with the Favorite, so a row click can recover it.
 */
package com.zalvolia.app.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;

import com.zalvolia.app.bean.Favorite;
import com.zalvolia.volunteermobile.R;

/**
 * 我的收藏的适配器：收藏的标题
 */
public class ListViewFavoriteAdapter extends RowAdapter<Favorite> {

	public ListViewFavoriteAdapter(Context context, List<Favorite> data, int resource) {
		super(context, data, resource);
	}

	@Override
	protected void bind(View row, Favorite favorite) {
		setText(row, R.id.news_listitem_title, favorite.getTitle());
	}
}
