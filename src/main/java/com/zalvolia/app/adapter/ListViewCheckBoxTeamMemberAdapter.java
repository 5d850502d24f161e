/*
 * Lists UserInfo names beside checkboxes and keeps the checked state outside the views, in a
 * static map keyed by row position. The constructor resets the map so every position starts
 * unchecked. getView reads the map to set each checkbox, and other code reaches it through
 * getIsSelected(). Rows are recycled through a ViewHolder stored as the row view's tag.
 */
package com.zalvolia.app.adapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalvolia.app.bean.UserInfo;
import com.zalvolia.volunteermobile.R;

/**
 * 带复选框的成员列表的适配器：每行的勾选状态按位置记在 getIsSelected() 中
 */
public class ListViewCheckBoxTeamMemberAdapter extends BaseAdapter {
	/** 各行是否勾选，键为行的位置 */
	private static Map<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
	private final List<UserInfo> list;
	private final Context context;

	/** 行视图上的控件，设为行视图的 tag */
	public static class ViewHolder {
		public TextView name;
		public CheckBox checkBox;
	}

	public ListViewCheckBoxTeamMemberAdapter(List<UserInfo> list, Context context) {
		this.list = list;
		this.context = context;
		// The map is static, so building a new adapter replaces the state that every instance and
		// getIsSelected() see.
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < list.size(); i++)
			isSelected.put(i, false);
	}

	public static Map<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.team_member_item, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.spinner_content);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.spinner_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(list.get(position).getName());
		// A missing entry gives null and so shows unchecked. This happens, for example, for a
		// position added to the list after construction.
		holder.checkBox.setChecked(Boolean.TRUE.equals(isSelected.get(position)));
		return convertView;
	}
}
