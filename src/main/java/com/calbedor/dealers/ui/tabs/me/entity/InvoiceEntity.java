/*
 * Data holder for one deal record: customer id, name and phone, vehicle VIN and model spec text,
 * deal time text, invoice image address, and brand, series and spec ids alongside brand and series
 * names. Setters store every value unchanged, with no checks or conversions.
 */
package com.calbedor.dealers.ui.tabs.me.entity;

/**
 * 成交记录（购车资料）
 */
public class InvoiceEntity {

	/**
	 * The record's own id, distinct from cid.
	 */
	private int id;
	private int cid;
	private String phone;
	private String customerName;
	private String vin;
	private String spec;
	private String cjTime;// 成交时间
	private String invoiceUrl;// 发票图片
	private int brandid;
	private String brandname;
	private int seriesid;
	private String seriersname;
	/**
	 * Numeric spec id kept beside the spec text; nothing here keeps the two consistent.
	 */
	private int specid;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getVin() {
		return vin;
	}

	public void setVin(String vin) {
		this.vin = vin;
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

	public String getInvoiceUrl() {
		return invoiceUrl;
	}

	public void setInvoiceUrl(String invoiceUrl) {
		this.invoiceUrl = invoiceUrl;
	}

	public int getBrandid() {
		return brandid;
	}

	public void setBrandid(int brandid) {
		this.brandid = brandid;
	}

	public String getBrandname() {
		return brandname;
	}

	public void setBrandname(String brandname) {
		this.brandname = brandname;
	}

	public int getSeriesid() {
		return seriesid;
	}

	public void setSeriesid(int seriesid) {
		this.seriesid = seriesid;
	}

	public String getSeriersname() {
		return seriersname;
	}

	public void setSeriersname(String seriersname) {
		this.seriersname = seriersname;
	}

	public int getSpecid() {
		return specid;
	}

	public void setSpecid(int specid) {
		this.specid = specid;
	}
}
