/*
 * Shows each Order through RowAdapter as its name, with the count followed by 件 on the second
 * line. A count of 3 reads 3件, and no date text is set.
 */
package com.zalvolia.app.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;

import com.zalvolia.app.bean.Order;
import com.zalvolia.volunteermobile.R;

/**
 * 我的订单的适配器：商品名称和兑换数量
 */
public class ListViewOrderAdapter extends RowAdapter<Order> {

	public ListViewOrderAdapter(Context context, List<Order> data, int resource) {
		super(context, data, resource);
	}

	@Override
	protected void bind(View row, Order order) {
		setText(row, R.id.news_listitem_title, order.getName());
		setText(row, R.id.news_listitem_author, order.getCount() + "件");
	}
}
