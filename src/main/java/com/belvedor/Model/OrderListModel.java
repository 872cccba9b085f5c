package com.belvedor.Model;

import java.util.ArrayList;

/**
 * The loaded rows of an order list, the pages they fill and the page count the server gave.
 */
public class OrderListModel {

	public ArrayList<SimpleOrderModel> list = new ArrayList<SimpleOrderModel>();
	private int page;
	private int total;

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
