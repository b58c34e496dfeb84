/*
 * Builds a form for adding one calendar schedule for a customer. The user picks an event kind, a
 * time (one of four upcoming weekend half-day slots, or a custom time from a picker), a reminder
 * and a customer, and each click fills in the shared mSchedule step by step. onCreate sets
 * defaults: when a Year extra is given it starts in custom-time mode, otherwise it selects the
 * first weekend slot that showWeekend left enabled. The contacts and reminder screens report back
 * through onActivityResult. The finish button stores mSchedule in ScheduleDB, sets an alarm and
 * returns the schedule's date to the caller.
 */
package com.calbedor.dealers.ui.tabs.calendar.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.db.ScheduleDB;
import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.ui.tabs.calendar.alarm.AlarmManager;
import com.calbedor.dealers.ui.tabs.calendar.entity.Schedule;
import com.calbedor.dealers.ui.tabs.customer.activity.ContactsActivity;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.util.UMHelper;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.widget.TextChangedListener;
import com.calbedor.dealers.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AddScheduleActivity extends BaseActivity{
	/**
	 * Request codes that onActivityResult uses to tell the contacts result apart from the reminder
	 * result.
	 */
	private static final int GotoContacts = 0XAB;
	private static final int GotoRemind = 0XCD;
	
	private LinearLayout  llshijia,lldaodian,llgenzong,llqita,lltime,llremind,
		 llzhouliushangwu,llzhouliuxiawu,llzhourishangwu,llzhourixiawu;
	private TextView tvheader,tvname,tvzhouliushangwu,tvzhouliuxiawu,tvzhourishangwu,tvzhourixiawu,
		tvtime,tvremind;
	private EditText etqita;
	private TimePicker timepicker;
	private ScrollView scrollView;
	private Button btndelschedule;

	/**
	 * Gives the hour-and-minute text stored in Schedule.setTime, for example 13:00 for the
	 * afternoon slots.
	 */
	private SimpleDateFormat timefmt = new SimpleDateFormat("HH:mm");
	/**
	 * Display format for tvtime; the trailing spaces keep the text clear of the arrow icon area.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm  ");

	private Calendar mCalendar;	//时间
	/**
	 * After showWeekend runs, this always sits on the Sunday of the weekend shown, at the current
	 * hour with minutes, seconds and milliseconds zeroed; onCheckDate copies it and never changes
	 * it.
	 */
	private Calendar mWeekendCalendar = null;
	/**
	 * Built up field by field as the user clicks; only the finish button writes it to the
	 * database.
	 */
	private Schedule mSchedule = null;
	private Customer mCustomer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts at the current time with seconds and milliseconds cleared, so a custom time is
		// stored as a whole minute.
		mCalendar = Calendar.getInstance(Locale.getDefault());
		mCalendar.setTime(new Date(System.currentTimeMillis()));
		mCalendar.set(Calendar.SECOND, 0);
		mCalendar.set(Calendar.MILLISECOND, 0);
		
		mWeekendCalendar = Calendar.getInstance(Locale.getDefault());
		// The defaults match the llshijia choice in onClick, so an untouched form saves that event
		// type.
		mSchedule = new Schedule();
		mSchedule.setEvent("试驾");
		mSchedule.setEventType(3);
		setContentView(R.layout.calendar_schedule_activity);
		// The view fields used below are assigned in fillStaticUI, so they must already be set by
		// the time setContentView returns, or these lines throw.
		Intent data = getIntent();
		if(data.hasExtra("_Customer"))
			mCustomer = (Customer) data.getSerializableExtra("_Customer");
		// Two start modes: with a date passed in, the custom-time picker opens on that day at the
		// current time; without one, a weekend slot is chosen and its date and time go into
		// mSchedule.
		if(data.hasExtra("Year")){
			mCalendar.set(Calendar.YEAR, data.getIntExtra("Year", 2014));
			// The Month extra is passed straight to Calendar, so it is read as zero-based (0 is
			// January), and the default of 1 means February.
			mCalendar.set(Calendar.MONTH, data.getIntExtra("Month", 1));
			mCalendar.set(Calendar.DAY_OF_MONTH, data.getIntExtra("Day", 1));
			// Passing 0 greys all four weekend rows without highlighting any, because the custom
			// time replaces them.
			checkDate(0);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
			tvtime.setText(formatter.format(mCalendar.getTime()));
			showTimePicker();
			mSchedule.setYear(mCalendar.get(Calendar.YEAR));
			mSchedule.setMonth(mCalendar.get(Calendar.MONTH) + 1);
			mSchedule.setDay(mCalendar.get(Calendar.DAY_OF_MONTH));
			mSchedule.setTime(timefmt.format(mCalendar.getTime()));
			mSchedule.setDatetime(mCalendar.getTime().getTime());
			// Time range 5 marks a picker-chosen time; 1 to 4 are the weekend half-day slots set
			// in onCheckDate.
			mSchedule.setTimeRange(5);
		}else	// 与showWeekend高亮的一致：第一个可选的时段
			onCheckDate(llzhouliushangwu.isEnabled() ? R.id.llzhouliushangwu : llzhouliuxiawu.isEnabled() ? R.id.llzhouliuxiawu
					: llzhourishangwu.isEnabled() ? R.id.llzhourishangwu : R.id.llzhourixiawu);
		if(mCustomer != null){
			// A non-empty note name is shown in preference to the customer name, but cid and cname
			// always come from the customer record.
			String name = mCustomer.getCustomerNoteName() != null && mCustomer.getCustomerNoteName().length() > 0 ?
							mCustomer.getCustomerNoteName() : mCustomer.getCustomerName();
			tvname.setText(name);
			mSchedule.setCid(mCustomer.getCustomerId());
			mSchedule.setCname(mCustomer.getCustomerName());
		}
	}

	@Override
	protected void fillStaticUI() {
		super.fillStaticUI();
		tvname = (TextView) findViewById(R.id.tvname);
		
		llshijia = (LinearLayout) findViewById(R.id.llshijia);
		lldaodian = (LinearLayout) findViewById(R.id.lldaodian);
		llgenzong = (LinearLayout) findViewById(R.id.llgenzong);
		llqita = (LinearLayout) findViewById(R.id.llqita);
		llzhouliushangwu = (LinearLayout) findViewById(R.id.llzhouliushangwu);
		tvzhouliushangwu = (TextView) findViewById(R.id.tvzhouliushangwu);
		llzhouliuxiawu = (LinearLayout) findViewById(R.id.llzhouliuxiawu);
		tvzhouliuxiawu = (TextView) findViewById(R.id.tvzhouliuxiawu);
		llzhourishangwu = (LinearLayout) findViewById(R.id.llzhourishangwu);
		tvzhourishangwu = (TextView) findViewById(R.id.tvzhourishangwu);
		llzhourixiawu = (LinearLayout) findViewById(R.id.llzhourixiawu);
		timepicker = (TimePicker) findViewById(R.id.timepicker);
		tvzhourixiawu = (TextView) findViewById(R.id.tvzhourixiawu);
		lltime = (LinearLayout) findViewById(R.id.lltime);
		tvtime = (TextView) findViewById(R.id.tvtime);
		llremind = (LinearLayout) findViewById(R.id.llremind);
		tvremind = (TextView) findViewById(R.id.tvremind);
		
		tvheader = (TextView) findViewById(R.id.tvheader);
		etqita = (EditText) findViewById(R.id.etqita);
		btndelschedule = (Button) findViewById(R.id.btndelschedule);
		// Deleting makes no sense while adding, so the button is hidden, though it still gets a
		// click listener.
		btndelschedule.setVisibility(View.GONE);
		tvheader.setText("添加日程");
		// Must run after the weekend rows and labels are found, because it sets their text,
		// strike-through and enabled state.
		showWeekend();
		
		findViewById(R.id.btnback).setOnClickListener(this);  
	    findViewById(R.id.btnfinish).setOnClickListener(this); 
	    findViewById(android.R.id.content).setOnClickListener(this);
	    lldaodian.setOnClickListener(this);
	    llshijia.setOnClickListener(this);
	    llgenzong.setOnClickListener(this);
	    llqita.setOnClickListener(this);
	    llzhouliushangwu.setOnClickListener(this);
	    llzhouliuxiawu.setOnClickListener(this);
	    llzhourishangwu.setOnClickListener(this);
	    llzhourixiawu.setOnClickListener(this);
	    btndelschedule.setOnClickListener(this);
	    tvname.setOnClickListener(this);	
	    lltime.setOnClickListener(this); 
	    llremind.setOnClickListener(this);
	    
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		// On a finger-down over the scroll view the soft keyboard is closed, so tapping outside
		// etqita dismisses it.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(v.getId() != etqita.getId() && event.getAction() == MotionEvent.ACTION_DOWN){
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // The event is still handed to the scroll view, so closing the keyboard does not
                // stop scrolling.
                v.performClick();
                return scrollView.onTouchEvent(event);
            }
        });
		// The typed text becomes the event label on every edit; the event type stays whatever the
		// last event row set.
		etqita.addTextChangedListener(new TextChangedListener(){
			@Override
			public void afterTextChanged(Editable s) {
				mSchedule.setEvent(s.toString());
			}
		});
		timepicker.setDateChangedListener(new TimePicker.DateChangedListener() {// 时间改变
			@Override
			public void onDateChanged(Calendar newdate) {
				// mCalendar now points to the picker's own Calendar object rather than a copy.
				mCalendar = newdate;
				mSchedule.setYear(mCalendar.get(Calendar.YEAR));
				mSchedule.setMonth(mCalendar.get(Calendar.MONTH) + 1);
				mSchedule.setDay(mCalendar.get(Calendar.DAY_OF_MONTH));
				mSchedule.setTime(timefmt.format(mCalendar.getTime()));
				mSchedule.setDatetime(mCalendar.getTime().getTime());
				mSchedule.setTimeRange(5);
				tvtime.setText(formatter.format(newdate.getTime()));
			}
		});
	}

	/**
	 * Fills the four weekend rows with month and day labels, strikes through and disables slots
	 * already in the past, and highlights the first slot still open.
	 */
	private void showWeekend(){
		mWeekendCalendar.setTime(new Date(System.currentTimeMillis()));
		mWeekendCalendar.set(Calendar.SECOND, 0);
		mWeekendCalendar.set(Calendar.MINUTE, 0);
		mWeekendCalendar.set(Calendar.MILLISECOND, 0);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so 1 sends control to the Sunday case
		// below.
		int daywk = mWeekendCalendar.get(Calendar.DAY_OF_WEEK);
		if (daywk != 1) {// 如果不为周日则为这周
			// The loop runs 7 - daywk times, which lands on Saturday; for example Wednesday (4)
			// rolls forward 3 days, while Saturday (7) rolls none. roll does not carry into the
			// year, so a weekend past 31 December keeps the old year.
			for (int i = (6 - daywk); i >= 0; i--) {
				mWeekendCalendar.roll(Calendar.DAY_OF_YEAR, true);
			}
			checkDate(R.id.llzhouliushangwu);
			if (daywk == 7) {	// 当天为周六
				// Hour 13 or later counts as afternoon; at exactly 12 the Saturday morning slot is
				// still offered.
				if (mWeekendCalendar.get(Calendar.HOUR_OF_DAY) > 12) {
					llzhouliushangwu.setEnabled(false);
					tvzhouliushangwu.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					checkDate(R.id.llzhouliuxiawu);
				}
			}
			tvzhouliushangwu.setText("本周六上午  " + ((mWeekendCalendar.get(Calendar.MONTH) + 1))
					+ "月" + (mWeekendCalendar.get(Calendar.DAY_OF_MONTH)) + "日");
			tvzhouliuxiawu.setText("本周六下午  " + ((mWeekendCalendar.get(Calendar.MONTH) + 1))
					+ "月" + (mWeekendCalendar.get(Calendar.DAY_OF_MONTH)) + "日");
			// Moves on to Sunday, so mWeekendCalendar ends on Sunday in both branches.
			mWeekendCalendar.roll(Calendar.DAY_OF_YEAR, true);
			tvzhourishangwu.setText("本周日上午  " + ((mWeekendCalendar.get(Calendar.MONTH) + 1))
					+ "月" + (mWeekendCalendar.get(Calendar.DAY_OF_MONTH)) + "日");
			tvzhourixiawu.setText("本周日下午  " + ((mWeekendCalendar.get(Calendar.MONTH) + 1))
					+ "月" + (mWeekendCalendar.get(Calendar.DAY_OF_MONTH)) + "日");
			return;
		}
		// Today is Sunday, so Saturday is yesterday: step back one day only to build its labels.
		mWeekendCalendar.roll(Calendar.DAY_OF_YEAR, false);
		tvzhouliushangwu.setText("本周六上午  " + ((mWeekendCalendar.get(Calendar.MONTH) + 1))
				+ "月" + (mWeekendCalendar.get(Calendar.DAY_OF_MONTH)) + "日");
		tvzhouliuxiawu.setText("本周六下午  " + ((mWeekendCalendar.get(Calendar.MONTH) + 1))
				+ "月" + (mWeekendCalendar.get(Calendar.DAY_OF_MONTH)) + "日");
		// Both Saturday slots have passed, so they are struck through and disabled, and onCreate's
		// default choice skips them.
		tvzhouliushangwu.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		tvzhouliuxiawu.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		llzhouliushangwu.setEnabled(false);
		llzhouliuxiawu.setEnabled(false);
		// Back on today (Sunday), which is where mWeekendCalendar must end for onCheckDate.
		mWeekendCalendar.roll(Calendar.DAY_OF_YEAR, true);
		tvzhourishangwu.setText("本周日上午  " + ((mWeekendCalendar.get(Calendar.MONTH) + 1))
				+ "月" + (mWeekendCalendar.get(Calendar.DAY_OF_MONTH)) + "日");
		tvzhourixiawu.setText("本周日下午  " + ((mWeekendCalendar.get(Calendar.MONTH) + 1))
				+ "月" + (mWeekendCalendar.get(Calendar.DAY_OF_MONTH)) + "日");
		checkDate(R.id.llzhourishangwu);
		// Same 13:00 cutoff as Saturday: from then on only the Sunday afternoon slot stays open.
		if (mWeekendCalendar.get(Calendar.HOUR_OF_DAY) > 12) {
			llzhourishangwu.setEnabled(false);
			tvzhourishangwu.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			checkDate(R.id.llzhourixiawu);
		}
	}
	
	/**
	 * Shows the picker at mCalendar and removes the arrow icon from the time row while the picker
	 * is open.
	 */
	private void showTimePicker() {
		timepicker.setVisibility(View.VISIBLE);
		tvtime.setCompoundDrawables(null, null, null, null); // 去掉箭头图标
		timepicker.setDate(mCalendar);
		tvtime.setText(formatter.format(mCalendar.getTime()));
	}

	// 隐藏时间选择器
	private void hideTimePicker() {
		tvtime.setText("请选择时间   ");
		Drawable draw = getResources().getDrawable(R.drawable.rightgo);
		// setCompoundDrawables draws a drawable only within its bounds, so the bounds are set to
		// the image's minimum size first.
		draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
		tvtime.setCompoundDrawables(null, null, draw, null);
		timepicker.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {	
		// Choosing a custom time clears the weekend highlight and marks the range as 5; the date
		// fields in mSchedule change only when the picker reports a change.
		case R.id.lltime:	//选择时间
			checkDate(0);
			mSchedule.setTimeRange(5);
			showTimePicker();
			break;
		case R.id.llremind:	//提醒
			Intent remind = new Intent();
			remind.setClass(this, RemindActivity.class);
			// The current reminder label is passed so the reminder screen can start from it.
			remind.putExtra("Remind", tvremind.getText().toString().trim());
			startActivityForResult(remind, GotoRemind);
			break;
		case R.id.tvname:	//客户名
			Intent contact = new Intent();
			contact.setClass(this, ContactsActivity.class);
			startActivityForResult(contact, GotoContacts);
			break;
		case R.id.llshijia: //试驾
			mSchedule.setEvent("试驾");
			mSchedule.setEventType(3);
			checkSchedule(vid);
			etqita.setVisibility(View.GONE);
			break;
		case R.id.lldaodian: //到店
			mSchedule.setEvent("到店");
			mSchedule.setEventType(2);
			checkSchedule(vid);
			etqita.setVisibility(View.GONE);
			break;
		case R.id.llgenzong: //跟踪
			mSchedule.setEvent("跟踪");
			mSchedule.setEventType(0);
			checkSchedule(vid);
			etqita.setVisibility(View.GONE);
			break;
		// The event type is set to 0, but the event text keeps its last value until the user types
		// in etqita.
		case R.id.llqita: //其他
			mSchedule.setEventType(0);
			checkSchedule(vid);
			etqita.setVisibility(View.VISIBLE);
			etqita.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.showSoftInput(etqita, InputMethodManager.SHOW_IMPLICIT);
			break;
		// The weekend rows share one path: highlight the row, put its date and time into
		// mSchedule, then close the custom-time picker.
		case R.id.llzhouliushangwu:
		case R.id.llzhouliuxiawu:
		case R.id.llzhourishangwu:
		case R.id.llzhourixiawu:
			checkDate(vid);
			onCheckDate(vid);	
			hideTimePicker();
			break;
		case R.id.btnfinish:
			// An empty name label means no customer has been picked yet; past this check mCustomer
			// is read, so it must be set.
			if(tvname.length() < 1){
				toast("请先选择客户");
				UMHelper.onEvent(this, UMHelper.Event_CalAdd_F);
				break;
			}
			mSchedule.setCnotename(mCustomer.getCustomerNoteName());
			// ScheduleDB returns INVALIDVALUE when the insert fails and VALUEEXSIT for a duplicate
			// schedule; any other value counts as success.
			long ret = ScheduleDB.getInstance().addSchedule(mSchedule);
			if (ret == ScheduleDB.INVALIDVALUE) {
				UMHelper.onEvent(this, UMHelper.Event_CalAdd_F);
				toast("日程添加失败");
			} else if (ret == ScheduleDB.VALUEEXSIT){
				toast("该日程已经存在");
				UMHelper.onEvent(this, UMHelper.Event_CalAdd_F);
			}else {
				toast("日程添加成功");
				// The alarm is set only after the row is stored, so a failed or duplicate insert
				// never sets an alarm.
				AlarmManager.getInstance().addAlarm(mSchedule); // 闹钟
				UMHelper.onEvent(this, UMHelper.Event_CalAdd_T);
				setResult();
				finish();
			}
			break;
		// Back also reports the schedule's current date as RESULT_OK, so the caller can show that
		// day even though nothing was saved.
		case R.id.btnback: 
			setResult();
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled child screens are ignored; for RESULT_OK the data Intent is read without a
		// null check.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case GotoContacts:
				// Replaces the chosen customer and applies the same note-name-first rule as
				// onCreate.
				mCustomer = (Customer) data.getSerializableExtra("_Customer");
				if(mSchedule != null){
					String name = mCustomer.getCustomerNoteName() != null && mCustomer.getCustomerNoteName().length() > 0 ?
							mCustomer.getCustomerNoteName() : mCustomer.getCustomerName();
					tvname.setText(name);
					mSchedule.setCid(mCustomer.getCustomerId());
					mSchedule.setCname(mCustomer.getCustomerName());
				}
				break;
			case GotoRemind:
				// The visible label and the stored reminder time come from separate fields of the
				// returned Remind.
				RemindActivity.Remind remind = (RemindActivity.Remind) data.getSerializableExtra("Remind");
				tvremind.setText(remind.remindName + "  ");
				mSchedule.setRemind(remind.remindTime);
				break;
			}
		}
	}
	
	/**
	 * Greys the label (the first child of each row, which must be a TextView) of all four event
	 * rows, then colours the clicked one orange; a vid of 0 or less just clears the selection.
	 */
	private void checkSchedule(int vid){
		((TextView)lldaodian.getChildAt(0)).setTextColor(getResources().getColor(R.color.grey_txt));
		((TextView)llshijia.getChildAt(0)).setTextColor(getResources().getColor(R.color.grey_txt));
		((TextView)llgenzong.getChildAt(0)).setTextColor(getResources().getColor(R.color.grey_txt));
		((TextView)llqita.getChildAt(0)).setTextColor(getResources().getColor(R.color.grey_txt));
		if(vid > 0) {
			LinearLayout click = (LinearLayout)findViewById(vid);
			((TextView)click.getChildAt(0)).setTextColor(getResources().getColor(R.color.orange_txt));
		}
	}
	
	/**
	 * Same pattern as checkSchedule, applied to the four weekend slot rows.
	 */
	private void checkDate(int vid){
		((TextView)llzhouliushangwu.getChildAt(0)).setTextColor(getResources().getColor(R.color.grey_txt));
		((TextView)llzhouliuxiawu.getChildAt(0)).setTextColor(getResources().getColor(R.color.grey_txt));
		((TextView)llzhourishangwu.getChildAt(0)).setTextColor(getResources().getColor(R.color.grey_txt));
		((TextView)llzhourixiawu.getChildAt(0)).setTextColor(getResources().getColor(R.color.grey_txt));
		if(vid > 0) {
			LinearLayout click = (LinearLayout) findViewById(vid);
			((TextView)click.getChildAt(0)).setTextColor(getResources().getColor(R.color.orange_txt));
		}
	}
	
	/**
	 * Works on a copy of mWeekendCalendar, which is always on Sunday, so the Saturday slots step
	 * back one day. Morning slots are set to 9:00 and afternoon slots to 13:00 (HOUR 1 with PM).
	 */
	private void onCheckDate(int vid){
		Calendar weekend = Calendar.getInstance(Locale.getDefault());
		weekend.setTime(mWeekendCalendar.getTime());
		weekend.set(Calendar.SECOND, 0);
		weekend.set(Calendar.MINUTE, 0);
		weekend.set(Calendar.MILLISECOND, 0);
		switch (vid) {
		case R.id.llzhouliushangwu:
			mSchedule.setTimeRange(1);
			weekend.roll(Calendar.DAY_OF_YEAR, false);	//减一天
			weekend.set(Calendar.AM_PM, Calendar.AM);
			weekend.set(Calendar.HOUR, 9);
			break;
		case R.id.llzhouliuxiawu:
			mSchedule.setTimeRange(2);
			weekend.roll(Calendar.DAY_OF_YEAR, false); //减一天
			weekend.set(Calendar.AM_PM, Calendar.PM);
			weekend.set(Calendar.HOUR, 1);
			break;
		case R.id.llzhourishangwu:
			mSchedule.setTimeRange(3);
			weekend.set(Calendar.AM_PM, Calendar.AM);
			weekend.set(Calendar.HOUR, 9);
			break;
		case R.id.llzhourixiawu:
			mSchedule.setTimeRange(4);
			weekend.set(Calendar.AM_PM, Calendar.PM);
			weekend.set(Calendar.HOUR, 1);
			break;
		}
		Calendar today = Calendar.getInstance(Locale.getDefault());	// 周末由今天起算，跨年时roll不进年份
		today.setTime(new Date(System.currentTimeMillis()));
		// roll kept the weekend in the current year, so a weekend month earlier than today's month
		// means it lies in the next year. For example, today 30 December with the weekend rolled
		// to 2 January: 12 is greater than 1, so the year is raised by one.
		if(today.get(Calendar.MONTH) + 1 > weekend.get(Calendar.MONTH) + 1){
			mSchedule.setYear(weekend.get(Calendar.YEAR) + 1);
			weekend.set(Calendar.YEAR, weekend.get(Calendar.YEAR) + 1);
		}else
			mSchedule.setYear(weekend.get(Calendar.YEAR));
		mSchedule.setMonth(weekend.get(Calendar.MONTH) + 1);
		mSchedule.setDay(weekend.get(Calendar.DAY_OF_MONTH));
		mSchedule.setTime(timefmt.format(weekend.getTime()));
		mSchedule.setDatetime(weekend.getTime().getTime());
	}
	
	
	/**
	 * Returns the schedule's year, its one-based month and its day to the caller.
	 */
	private void setResult(){
		Intent data = new Intent();
		data.putExtra("Year", mSchedule.getYear());
		data.putExtra("Month", mSchedule.getMonth());
		data.putExtra("Day", mSchedule.getDay());
		setResult(RESULT_OK, data);
	}

	/**
	 * No request is made in this class, so both network callbacks are left empty.
	 */
	@Override
	protected void onRequestSucceed(int requestCode, Response response, Object[] orders) {
		
	}

	@Override
	protected void onRequestError(int requestCode, int responseCode, String error, Object[] orders) {
		
	}

}
