/*
 * Combines a ViewPager of month grids into one calendar widget that opens on the current month.
 * Page positions count months from START_YEAR, and the widget tracks the year, month and day it
 * shows. When a page is selected, it shifts the month by the page distance, reloads the reused
 * grid for that page and tells the page-change listener. Day taps from the grids come back through
 * onDaySelect and are forwarded to the day-select listener. Each touch event asks the parent not
 * to intercept, so horizontal swipes stay with the pager.
 */
package com.calbedor.dealers.widget.calendar;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.calbedor.dealers.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CalendarView extends LinearLayout implements View.OnClickListener, OnDaySelectListener {
	private Context mContext;
	private ViewPager viewPager;
	private CalendarPagerAdapter pagerAdapter;
	private OnCalenderPageChangeListener changeListener;
	private OnCalenderDaySelectListener listener;
	private final int START_YEAR = 2010;
	private final int START_MONTH = 0;
	private int mCurrentSelectYear;
	private int mCurrentSelectMonth;
	private int mCurrentSelectDay;
	/**
	 * Pager position of the month being shown; onPageSelected uses it to measure how many months a
	 * swipe moved.
	 */
	private int mCurrentPositon;

	public CalendarView(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	public CalendarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	public void setCalenderPageChangeListener(
			OnCalenderPageChangeListener listener) {
		this.changeListener = listener;
	}

	public void setCalendarDaySelectListener(OnCalenderDaySelectListener listener) {
		this.listener = listener;
	}

	private void init() {
		GregorianCalendar cg = (GregorianCalendar) Calendar.getInstance();
		mCurrentSelectYear = cg.get(Calendar.YEAR);
		mCurrentSelectMonth = cg.get(Calendar.MONTH);
		mCurrentSelectDay = cg.get(Calendar.DAY_OF_MONTH);

		LayoutInflater.from(getContext()).inflate(
				R.layout.widget_calendar_view, this);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Works from the first of the month, so adding months never produces an invalid
				// day. A jump from position 170 to 172 adds two months, and going past month 11
				// carries into month 0 of the next year.
				int dex = position - mCurrentPositon;
				Calendar calendar = new GregorianCalendar(mCurrentSelectYear,
						mCurrentSelectMonth, 1);
				calendar.add(Calendar.MONTH, dex);
				mCurrentSelectYear = calendar.get(Calendar.YEAR);
				mCurrentSelectMonth = calendar.get(Calendar.MONTH);
				// Same modulo-3 slot the pager adapter hands out for this position.
				int index = position % 3;
				pagerAdapter.getCalendarGridView(index).setAdapterMonth(
						mCurrentSelectYear, mCurrentSelectMonth,
						mCurrentSelectDay);
				// Makes the pager re-add its pages so the reloaded grid is displayed.
				pagerAdapter.notifyDataSetChanged();
				mCurrentPositon = position;
				if (changeListener != null) {
					changeListener.onCalenderChange(mCurrentSelectYear,
							mCurrentSelectMonth, mCurrentSelectDay);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		pagerAdapter = new CalendarPagerAdapter(mContext, mCurrentSelectYear,
				mCurrentSelectMonth, this);
		viewPager.setAdapter(pagerAdapter);
		// Counts months from START_YEAR, so month index 2 of the 14th year after it gives 14*12 +
		// 2 = 170.
		mCurrentPositon = (mCurrentSelectYear - START_YEAR) * 12
				+ (mCurrentSelectMonth + START_MONTH);
		viewPager.setCurrentItem(mCurrentPositon);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	public void setCurrentItem(int selectYear, int selectMonth,
			int selectDay) {
		mCurrentSelectDay=selectDay;
		int selectPosition = (selectYear - START_YEAR) * 12
				+ (selectMonth + START_MONTH);
		// A different position goes through the pager, whose onPageSelected then works out year
		// and month from the distance moved. The same position only reloads the current grid with
		// the new day, using the stored year and month.
		if (selectPosition != mCurrentPositon) {
			viewPager.setCurrentItem(selectPosition);
		} else {
			int index = selectPosition % 3;
			pagerAdapter.getCalendarGridView(index).setAdapterMonth(
					mCurrentSelectYear, mCurrentSelectMonth,
					mCurrentSelectDay);
			pagerAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDaySelect(int year, int month, int day) {
		// The selection is recorded only when a listener is set.
		if (listener != null) {
			listener.onDaySelect(year, month, day);
			mCurrentSelectYear = year;
			mCurrentSelectMonth = month;
			mCurrentSelectDay = day;
		}
	}

	/**
	 * 月份改变监听回调
	 */
	public interface OnCalenderPageChangeListener {
		public void onCalenderChange(int year, int month, int day);
	}

	/**
	 * 日期选中监听回调
	 */
	public interface OnCalenderDaySelectListener {
		public void onDaySelect(int year, int month, int day);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Sent on every event, so ancestors stop intercepting while the calendar is being touched.
		this.getParent().requestDisallowInterceptTouchEvent(
				true);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// An exception from the superclass is printed, and the event is treated as not
		// intercepted.
		try {
			this.getParent().requestDisallowInterceptTouchEvent(
					true);
			return super.onInterceptTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		this.getParent().requestDisallowInterceptTouchEvent(
				true);
		// Exceptions are printed, and the event is reported as unhandled.
		try {
			return super.onTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
