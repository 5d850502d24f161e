/*
 * Shows each Comment as a row through RowAdapter and puts only its content into the title id. The
 * caller's layout decides how the rest of the row looks.
 */
package com.zalvolia.app.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;

import com.zalvolia.app.bean.Comment;
import com.zalvolia.volunteermobile.R;

/**
 * 评论列表的适配器
 */
public class ListViewCommentAdapter extends RowAdapter<Comment> {

	public ListViewCommentAdapter(Context context, List<Comment> data, int resource) {
		super(context, data, resource);
	}

	@Override
	protected void bind(View row, Comment comment) {
		setText(row, R.id.news_listitem_title, comment.getContent());
	}
}
