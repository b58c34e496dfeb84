/*
 * Receives the year, 0-based month and day when a grid day is tapped.
 */
package com.calbedor.dealers.widget.calendar;

/**
 * 日期选中监听器
 */
public interface OnDaySelectListener {
	public void onDaySelect(int year,int month,int day);
}
