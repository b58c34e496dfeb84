/*
 * Generic holder for one page of a paged server reply: row and page totals, the current page
 * index, a last-update timestamp and the page's items of type T, all stored as given.
 */
package com.calbedor.dealers.entity;

import java.util.List;

/**
 * 分页返回的数据：pagecount, pageindex, rowcount, lastupdatetime, list
 */
public class BaseDataResult<T> {

	private int rowcount;
	private int pagecount;
	private int pageindex;
	private long lastupdatetime;
	/**
	 * Items of this page; stays null until setResourceList is called.
	 */
	private List<T> resourceList;

	public int getRowcount() {
		return rowcount;
	}

	public void setRowcount(int rowcount) {
		this.rowcount = rowcount;
	}

	public int getPagecount() {
		return pagecount;
	}

	public void setPagecount(int pagecount) {
		this.pagecount = pagecount;
	}

	public int getPageindex() {
		return pageindex;
	}

	public void setPageindex(int pageindex) {
		this.pageindex = pageindex;
	}

	public long getLastupdatetime() {
		return lastupdatetime;
	}

	public void setLastupdatetime(long lastupdatetime) {
		this.lastupdatetime = lastupdatetime;
	}

	public List<T> getResourceList() {
		return resourceList;
	}

	public void setResourceList(List<T> resourceList) {
		this.resourceList = resourceList;
	}
}
