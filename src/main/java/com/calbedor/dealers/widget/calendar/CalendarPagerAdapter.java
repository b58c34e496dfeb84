/*
 * Backs the month pager with 252 pages (21 years of 12 months) but only three CalendarGridView
 * instances, reused by position modulo 3. The constructor fills the three with consecutive months
 * starting at the given one. The owning CalendarView reloads the grid for a page when that page is
 * selected.
 */
package com.calbedor.dealers.widget.calendar;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedList;

/**
 * 日历控件-ViewPagerAdapter
 */
public class CalendarPagerAdapter extends PagerAdapter {

	private LinkedList<CalendarGridView> mViewList = new LinkedList<CalendarGridView>();
	private Context mContext;

	public CalendarPagerAdapter(Context context,int year,int month,OnDaySelectListener listener){
		mContext=context;
		for(int i=0;i<3;i++){
			GregorianCalendar cg = (GregorianCalendar) Calendar.getInstance();
			CalendarGridView calendarGridView=new CalendarGridView(mContext,listener);
			// Every grid starts with today's day of the month as its highlighted day.
			calendarGridView.setAdapterMonth(year, month+i,cg.get(Calendar.DAY_OF_MONTH));
			mViewList.add(calendarGridView);
		}
	}
	
	public CalendarGridView getCalendarGridView(int index){
		return mViewList.get(index);
	}
	@Override
	public int getCount() {
		return 21*12;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	/**
	 * 总是重建页面，使 notifyDataSetChanged 能刷新显示
	 */
	@Override
	public int getItemPosition(Object object) {
		return PagerAdapter.POSITION_NONE;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		int mCurrentIndex = position % 3;
		// A reused view may still be attached for another page, so it is detached before being
		// added again; positions 170 and 173 both map to view 2.
		if (mViewList.get(mCurrentIndex).getParent() != null) {
			container.removeView(mViewList
					.get(mCurrentIndex));
		}
		container.addView(mViewList.get(mCurrentIndex), 0);
		return mViewList.get(mCurrentIndex);
		
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Same modulo mapping as instantiateItem, so the view removed is the one that page was
		// given.
		position = position % 3;
		container.removeView(mViewList.get(position));
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
	}

	@Override
	public void startUpdate(ViewGroup container) {
		super.startUpdate(container);
	}
}
