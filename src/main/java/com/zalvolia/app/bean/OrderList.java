/*
 * Holds one page of orders: the catalog filter, the Order list, the page size and a total order
 * count, all exposed through getters only.
 */
package com.zalvolia.app.bean;

import java.util.ArrayList;
import java.util.List;

public class OrderList extends Entity{
	
	public final static int CATALOG_ALL=1;
	public final static int CATALOG_INTEGRATION=2;
	public final static int CATALOG_SOFTWARE=3;
	
	private int catalog;
	/**
	 * Starts as an empty list rather than null; the getter returns this same list object, so a
	 * caller's edits change it.
	 */
	private List<Order> orderList=new ArrayList<Order>(); 
	private int pageSize;
	private int ordersCount;
	private static final long serialVersionUID = 1L;
	
	 public int getCatalog() {
			return catalog;
		}

	public int getPageSize() {
		return pageSize;
	}

	public int getOrdersCount() {
		return ordersCount;
	}

	public List<Order> getOrderslist() {
		return orderList;
	}
}
