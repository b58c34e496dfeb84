/*
 * Shows a month calendar and, under it, the schedules stored locally for the selected day.
 * mSelectYear, mSelectMonth and mSelectDay hold the current selection. The day-select and
 * page-change listeners, the today button and the year-month dialog all update them, and
 * getSchedule then reloads the list from that state. Months follow java.util.Calendar and start at
 * zero, so one is added for the title and the database query. Adding or opening a schedule starts
 * AddSchedule for a result, and a successful return redraws the same day.
 */
package com.calbedor.dealers.ui.tabs.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.db.ScheduleDB;
import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.ui.tabs.calendar.activity.AddSchedule;
import com.calbedor.dealers.ui.tabs.calendar.entity.Schedule;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.util.UMHelper;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.widget.DateTimeDialog;
import com.calbedor.dealers.widget.calendar.CalendarView;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 日历主页
 */
public class CalendarActivity extends BaseActivity implements View.OnClickListener {
	private View btnBack;
	private ImageView ivadd;
	private TextView tvtoday,tvtitle,tvnoschedule;
	private int mSelectYear;
	private int mSelectMonth;
	private int mSelectDay;
	private LinearLayout schedulelayout;
	private CalendarView calendarView;
	Customer customer;

	/**
	 * Both the add button and each schedule row use this request code, so any result from
	 * AddSchedule refreshes the list the same way.
	 */
	private static final int GotoSchedule=0x06;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_activity);
	}

	@Override
	protected void fillStaticUI() {
		super.fillStaticUI();
		ivadd=(ImageView) findViewById(R.id.ivadd);
		ivadd.setOnClickListener(this);
		btnBack = findViewById(R.id.btnback);
		btnBack.setOnClickListener(this);
		tvtoday=(TextView) findViewById(R.id.tvtoday);
		tvtoday.setOnClickListener(this);
		
		// Calendar.MONTH counts from zero, so the title adds 1; for example, MONTH 2 shows as 3月.
		Calendar c = Calendar.getInstance();
		//当前年
		mSelectYear = c.get(Calendar.YEAR);
		//当前月
		mSelectMonth = c.get(Calendar.MONTH);
		//当前日
		mSelectDay=c.get(Calendar.DAY_OF_MONTH);
		tvtitle=(TextView) findViewById(R.id.tvtitle);
		tvtitle.setOnClickListener(this);
		tvtitle.setText(c.get(Calendar.YEAR)+"年"+(c.get(Calendar.MONTH)+1)+"月");
		
		schedulelayout=(LinearLayout) findViewById(R.id.schedulelayout);
		tvnoschedule=(TextView) findViewById(R.id.tvnoschedule);
		calendarView=(CalendarView) findViewById(R.id.calendarview);
		calendarView.setCalendarDaySelectListener(new CalendarView.OnCalenderDaySelectListener() {
			@Override
			public void onDaySelect(int year, int month, int day) {
				mSelectYear = year;
				mSelectMonth = month;
				mSelectDay = day;
				getSchedule(year, month, day);
			}
		});
		
		calendarView.setCalenderPageChangeListener(new CalendarView.OnCalenderPageChangeListener() {
			@Override
			public void onCalenderChange(int year, int month, int day) {
				mSelectYear = year;
				mSelectMonth = month;
				// A page change keeps the previously selected day number. That day may be larger
				// than the new month's length, and the query is passed it unchanged.
				getSchedule(year, month, mSelectDay);
				tvtitle.setText(mSelectYear+"年"+(mSelectMonth+1)+"月");
			}
		});
		//默认选择当前日期
		getSchedule(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}
	
	/**
	 * Rebuilds the schedule list for one day. Month is zero-based here and is shifted to one-based
	 * for ScheduleDB. Each row shows the note name when it is non-empty, otherwise the customer
	 * name. Tapping a row opens AddSchedule with that Schedule under the "_Schedule" extra.
	 */
	private void getSchedule(int year,int month,int day){
		// Clearing first stops rows from the previously shown day from building up below the new
		// ones.
		schedulelayout.removeAllViews();
		List<Schedule> list=ScheduleDB.getInstance().getScheduleByDate(year, month+1, day);
		// An empty result shows the "no schedule" label instead of an empty area.
		if(list.size()==0) tvnoschedule.setVisibility(View.VISIBLE);
		else tvnoschedule.setVisibility(View.GONE);
		for(int i=0;i<list.size();i++){
			// Declared final so the row's click listener can capture this Schedule.
			final Schedule entity=list.get(i);
			View view=LayoutInflater.from(this).inflate(R.layout.calendarlist_item, null);
			TextView tvtime=(TextView) view.findViewById(R.id.tvtime);
			TextView tvschedule=(TextView) view.findViewById(R.id.tvschedule);
			TextView tvtype=(TextView) view.findViewById(R.id.tvtype);
			tvtime.setText(entity.getTime());
			tvschedule.setText(entity.getCnotename() != null && entity.getCnotename().length()>0 ? 
					entity.getCnotename() : entity.getCname());
			tvtype.setText(entity.getEvent());
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent i=new Intent();
					i.putExtra("_Schedule", entity);
					i.setClass(CalendarActivity.this, AddSchedule.class);
					startActivityForResult(i, GotoSchedule);
				}
			});
			schedulelayout.addView(view);
		}
	}

	@Override
	protected void onRequestSucceed(int requestCode, Response response,
			Object[] objs) {

	}

	@Override
	protected void onRequestError(int requestCode, int returnCode,
			String message, Object[] objs) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK triggers a refresh. A cancelled add or edit leaves the current list as it
		// is.
		if(Activity.RESULT_OK==resultCode){
			switch (requestCode) {
				case GotoSchedule:
					// Moves the calendar back to the stored selection before reloading, so the
					// grid and the list show the same day.
					calendarView.setCurrentItem(mSelectYear, mSelectMonth, mSelectDay);
					getSchedule(mSelectYear, mSelectMonth, mSelectDay);
					break;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnback:
				finish();
				break;
			case R.id.tvtoday:
				//获得当前的年月日
				GregorianCalendar cg=(GregorianCalendar) Calendar.getInstance();
				// Resets all three selection fields to today, then moves the calendar, title and
				// list to match.
				mSelectYear=cg.get(Calendar.YEAR);
				mSelectMonth=cg.get(Calendar.MONTH);
				mSelectDay=cg.get(Calendar.DAY_OF_MONTH);
				tvtitle.setText(mSelectYear+"年"+(mSelectMonth+1)+"月");
				calendarView.setCurrentItem(mSelectYear, mSelectMonth, mSelectDay);
				getSchedule(mSelectYear, mSelectMonth, mSelectDay);
				break;
			case R.id.tvtitle:
				DateTimeDialog dialog=new DateTimeDialog(this, R.style.confirmDialogStyle);
				dialog.setSelect(mSelectYear, mSelectMonth);
				dialog.setDateTimeClickListener(new DateTimeDialog.onDateTimeClickListener() {
					@Override
					public void onOkClick(int selectYear, int selectMonth) {
						// Only the year and month change here. The day is kept, and this handler
						// neither sets the title nor reloads the list itself.
						mSelectYear = selectYear;
						mSelectMonth = selectMonth;
						calendarView.setCurrentItem(selectYear, selectMonth, mSelectDay);
					}
					@Override
					public void onCancelClick() {
					}
				});
				dialog.show();
				break;
			case R.id.ivadd:
				UMHelper.onEvent(this, UMHelper.Click_MorePage_AlertSetPage1);
				// Passes the selected date to AddSchedule as separate Year, Month and Day extras,
				// with Month still zero-based.
				Intent intent=new Intent();
				intent.putExtra("Year", mSelectYear);
				intent.putExtra("Month", mSelectMonth);
				intent.putExtra("Day", mSelectDay);
				intent.setClass(CalendarActivity.this, AddSchedule.class);
				startActivityForResult(intent, GotoSchedule);
				break;
		}
	}
}
