/*
 * Base for most list adapters here. getView inflates the caller's row layout or reuses a recycled
 * row, tags the row's title view with the row object, and hands the row to the subclass's bind.
 * bind then fills the texts through setText.
 */
package com.zalvolia.app.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvolia.volunteermobile.R;

/**
 * 列表适配器的基类：按给定的行布局显示每一行，并把行对象设为标题 news_listitem_title 的 tag
 */
public abstract class RowAdapter<T> extends BaseAdapter {
	protected final Context context;
	protected final List<T> listItems;
	private final int itemViewResource;

	public RowAdapter(Context context, List<T> data, int resource) {
		this.context = context;
		this.listItems = data;
		this.itemViewResource = resource;
	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int position) {
		return listItems.get(position);
	}

	/**
	 * The id is the position, so it shifts when rows are inserted or removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(itemViewResource, parent, false);
		T item = listItems.get(position);
		View title = convertView.findViewById(R.id.news_listitem_title);
		if (title != null)
			title.setTag(item);
		// bind also runs for reused rows, so a subclass must set every id it uses on each call.
		// Otherwise another row's text remains.
		bind(convertView, item);
		return convertView;
	}

	/** 显示一行的内容 */
	protected abstract void bind(View row, T item);

	/** 行布局中有这个控件时设置它的文字 */
	protected static void setText(View row, int id, CharSequence text) {
		View v = row.findViewById(id);
		// Ids that are absent from the layout, or are not TextViews, are skipped. This lets
		// subclasses share ids across layouts that lack some of them.
		if (v instanceof TextView)
			((TextView) v).setText(text);
	}
}
