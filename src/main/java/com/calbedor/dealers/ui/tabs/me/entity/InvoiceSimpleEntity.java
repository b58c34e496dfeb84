/*
 * Lighter deal record for list rows: customer name, upload time, model spec, deal time text and an
 * integer invoiceSum, all stored as given.
 */
package com.calbedor.dealers.ui.tabs.me.entity;

/**
 * 成交记录列表项
 */
public class InvoiceSimpleEntity {

	private String customerName;
	/**
	 * Upload time and deal time are both plain strings; no format is enforced here.
	 */
	private String uploadTime;
	private String spec;
	private String cjTime;// 成交时间
	private int invoiceSum;

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getUploadTime() {
		return uploadTime;
	}

	public void setUploadTime(String uploadTime) {
		this.uploadTime = uploadTime;
	}

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public String getCjTime() {
		return cjTime;
	}

	public void setCjTime(String cjTime) {
		this.cjTime = cjTime;
	}

	public int getInvoiceSum() {
		return invoiceSum;
	}

	public void setInvoiceSum(int invoiceSum) {
		this.invoiceSum = invoiceSum;
	}
}
