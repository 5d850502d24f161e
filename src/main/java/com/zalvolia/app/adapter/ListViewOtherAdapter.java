/*
 * Backs a pop-up list of plain strings. Each row is built in code as a bare TextView instead of
 * being inflated from a layout, and no tag is set on it.
 */
package com.zalvolia.app.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 弹出菜单的适配器：每行显示一个文字选项（如搜索类型）
 */
public class ListViewOtherAdapter extends BaseAdapter {
	private final Context context;
	private final List<String> listItems;

	public ListViewOtherAdapter(Context context, List<String> data) {
		this.context = context;
		this.listItems = data;
	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int position) {
		return listItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only when it is a TextView; anything else is replaced by a new
		// one.
		TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		// setPadding takes pixels, so this gives 8 px left and right and 16 px top and bottom on
		// any screen density. The colour is opaque because its alpha byte is FF.
		text.setPadding(8, 16, 8, 16);
		text.setTextColor(0xFF222222);
		text.setText(listItems.get(position));
		return text;
	}
}
