/*
 * Groups sales advisers under one group name; the grouping and ordering are built by callers, and
 * the list is kept by reference.
 */
package com.calbedor.dealers.ui.tabs.customer.entity;

import java.util.List;

/**
 * 顾问分组（按姓名首字母）
 */
public class SalesGroup {

	private String groupName;
	private List<Sales> salesList;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public List<Sales> getSalesList() {
		return salesList;
	}

	public void setSalesList(List<Sales> salesList) {
		this.salesList = salesList;
	}
}
