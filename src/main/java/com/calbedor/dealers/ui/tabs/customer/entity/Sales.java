/*
 * Data holder for one sales adviser: numeric id, name, an integer sex code and a photo reference
 * string, stored as given without checks.
 */
package com.calbedor.dealers.ui.tabs.customer.entity;

/**
 * 销售顾问
 */
public class Sales {

	private int sid;
	private String sname;
	private int sex;
	private String sphoto;

	public int getSid() {
		return sid;
	}

	public void setSid(int sid) {
		this.sid = sid;
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getSphoto() {
		return sphoto;
	}

	public void setSphoto(String sphoto) {
		this.sphoto = sphoto;
	}
}
