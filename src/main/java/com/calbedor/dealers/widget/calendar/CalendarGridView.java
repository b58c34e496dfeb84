/*
 * Hosts one month's day grid by inflating a layout that holds a GridView and wiring it to a
 * CalendarGridViewAdapter. setAdapterMonth gives the adapter the month and the highlighted day. It
 * then loads that month's schedules and passes their distinct day numbers, so marked days show an
 * icon. The adapter's month helper is created only by setAdapterMonth, so that call must come
 * before the grid first draws its cells.
 */
package com.calbedor.dealers.widget.calendar;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.calbedor.dealers.R;
import com.calbedor.dealers.db.ScheduleDB;
import com.calbedor.dealers.ui.tabs.calendar.entity.Schedule;

import java.util.ArrayList;
import java.util.List;

/**
 * 日历GridView
 */
public class CalendarGridView extends LinearLayout implements View.OnClickListener{
	private Context mContext;
	private GridView gv;
	private CalendarGridViewAdapter adapter;
	private OnDaySelectListener listener;
	public CalendarGridView(Context context,OnDaySelectListener listener) {
		super(context);
		this.mContext = context;
		this.listener = listener;
		init();
	}

	public CalendarGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	public CalendarGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		this.mContext = context;
		init();
	}
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.widget_calendar_gridview, this);
		gv = (GridView) findViewById(R.id.gvcalendar);
		// The context is cast to Activity, so it must be one. When the view is built from XML the
		// listener stays null, and then taps on days do nothing.
		adapter  = new CalendarGridViewAdapter((Activity)mContext,listener);
		gv.setAdapter(adapter);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		}
	}
	public void setAdapterMonth(int selectYear,int selectMonth,int selectDay){
		adapter.setMonth(selectYear,selectMonth,selectDay);
		// Months arrive 0-based as in Calendar, and the schedule query is given the month plus
		// one.
		List<Schedule> list = ScheduleDB.getInstance().getScheduleByMonth(selectYear,selectMonth+1);
		ArrayList<Integer> selectList=new ArrayList<Integer>();
		// Several schedules on the same day yield a single entry, so each day number appears once.
		for(Schedule schedule:list){
			if(!selectList.contains(schedule.getDay())){
				selectList.add(schedule.getDay());
			}
		}
		adapter.setScheduleList(selectList);
		adapter.notifyDataSetChanged();
	}
	public void notiu(){
		adapter.notifyDataSetChanged();
	}
}
