/*
 * Serializable schedule reminder linking a customer id and names to an event text and type, a
 * calendar date, an HH:mm time string, a numeric datetime, a time range code and a reminder lead
 * time; isVaild is the only check.
 */
package com.calbedor.dealers.ui.tabs.calendar.entity;

import java.io.Serializable;

/**
 * 日程提醒
 */
public class Schedule implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private int cid;
	private String cname;
	private String cnotename;
	private String event;
	private int eventType;// 2 到店，3 试驾
	private int year;
	private int month;// 1-12
	private int day;
	private String time;// HH:mm
	private long datetime;
	private int timeRange;// 1-4 周末时段，5 自定义
	/**
	 * A fresh object has remind 0, meaning no lead time rather than no reminder; -1 must be set
	 * explicitly to turn it off.
	 */
	private long remind;// 提前提醒的毫秒数，-1 不提醒

	/**
	 * Valid only when a customer is linked (cid > 0), the event text is non-empty and datetime is
	 * positive; year, month, day and time are not checked, so cid 5 with event text and datetime 0
	 * is still invalid.
	 */
	public boolean isVaild() {
		return cid > 0 && event != null && event.length() > 0 && datetime > 0;
	}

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

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getCnotename() {
		return cnotename;
	}

	public void setCnotename(String cnotename) {
		this.cnotename = cnotename;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public int getEventType() {
		return eventType;
	}

	public void setEventType(int eventType) {
		this.eventType = eventType;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public long getDatetime() {
		return datetime;
	}

	public void setDatetime(long datetime) {
		this.datetime = datetime;
	}

	public int getTimeRange() {
		return timeRange;
	}

	public void setTimeRange(int timeRange) {
		this.timeRange = timeRange;
	}

	public long getRemind() {
		return remind;
	}

	public void setRemind(long remind) {
		this.remind = remind;
	}
}
