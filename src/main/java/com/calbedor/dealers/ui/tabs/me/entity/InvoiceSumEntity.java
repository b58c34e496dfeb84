/*
 * Plain holder that pairs an invoice time string with an integer invoice count, exposed through
 * getters and setters.
 */
package com.calbedor.dealers.ui.tabs.me.entity;

public class InvoiceSumEntity {

	private String invoiceTime;
	
	private int invoiceSum;

	public String getInvoiceTime() {
		return invoiceTime;
	}

	public void setInvoiceTime(String invoiceTime) {
		this.invoiceTime = invoiceTime;
	}

	public int getInvoiceSum() {
		return invoiceSum;
	}

	public void setInvoiceSum(int invoiceSum) {
		this.invoiceSum = invoiceSum;
	}
}
