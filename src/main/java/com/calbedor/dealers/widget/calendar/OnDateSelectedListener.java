/*
 * Callback for a chosen date, given as year, month and day.
 */
package com.calbedor.dealers.widget.calendar;

public interface OnDateSelectedListener {
	public void onDateSelected(int year, int month, int day);
}
