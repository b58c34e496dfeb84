/*
 * Named group of customers: holds the group label and the member list by reference, without
 * sorting or copying it.
 */
package com.calbedor.dealers.ui.tabs.customer.entity;

import java.util.List;

/**
 * 客户分组
 */
public class CustomersGroup {

	private String groupName;
	private List<Customer> customers;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public List<Customer> getCustomers() {
		return customers;
	}

	public void setCustomers(List<Customer> customers) {
		this.customers = customers;
	}
}
