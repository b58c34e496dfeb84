/*
 * Mutable data holder for one system notice: an integer id, a title, a long time value, a text
 * body and a read flag. Setters store values unchecked, so null strings are kept as given.
 */
package com.calbedor.dealers.ui.tabs.me.entity;

/**
 * 系统公告
 */
public class NoticeEntity {

	private int nId;
	private String nTitle;
	private long nTime;
	private String nContent;
	private boolean read;

	public int getnId() {
		return nId;
	}

	public void setnId(int nId) {
		this.nId = nId;
	}

	public String getnTitle() {
		return nTitle;
	}

	public void setnTitle(String nTitle) {
		this.nTitle = nTitle;
	}

	public long getnTime() {
		return nTime;
	}

	public void setnTime(long nTime) {
		this.nTime = nTime;
	}

	public String getnContent() {
		return nContent;
	}

	public void setnContent(String nContent) {
		this.nContent = nContent;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
