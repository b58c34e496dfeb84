/*
 * Mutable pair of an integer sid and a customer phone string returned by a purchase-code check;
 * setters store values unchecked.
 */
package com.calbedor.dealers.ui.tabs.me.entity;

/**
 * 购车码验证结果
 */
public class SalesUserCode {

	private int sid;
	private String customerPhone;

	public int getSid() {
		return sid;
	}

	public void setSid(int sid) {
		this.sid = sid;
	}

	public String getCustomerPhone() {
		return customerPhone;
	}

	public void setCustomerPhone(String customerPhone) {
		this.customerPhone = customerPhone;
	}
}
