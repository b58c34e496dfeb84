/*
 * Lets the user create, view, edit or delete a calendar reminder tied to a customer. fillStaticUI
 * builds a default Schedule at the current minute and wires the radio groups and date picker so
 * that each choice is written straight into mSchedule. onCreate then overlays a schedule, customer
 * or date passed in the intent. Picking a customer goes through ContactsActivity and
 * onActivityResult. On finish the schedule is added to or updated in ScheduleDB and its alarm is
 * set through AlarmManager, or on delete it is removed from both, and the chosen day is sent back
 * to the caller.
 */
package com.calbedor.dealers.ui.tabs.calendar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.db.ContactDb;
import com.calbedor.dealers.db.PendingCacheDB;
import com.calbedor.dealers.db.ScheduleDB;
import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.ui.tabs.calendar.alarm.AlarmManager;
import com.calbedor.dealers.ui.tabs.calendar.entity.Schedule;
import com.calbedor.dealers.ui.tabs.customer.activity.ContactsActivity;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.util.UMHelper;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.widget.RadioGroup;
import com.calbedor.dealers.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AddSchedule extends BaseActivity{
	/**
	 * Request code for the contact picker; onActivityResult only acts on results carrying this
	 * code.
	 */
	private static final int GotoContacts = 0xab;
	private TextView tvname;
	private TextView tvtime;
	private TextView tvtitle;
	private TimePicker timepicker;

	/**
	 * timefmt builds the stored time string, while formatter (two spaces between date and time)
	 * builds the text shown in tvtime; both use the device's default time zone.
	 */
	private SimpleDateFormat timefmt = new SimpleDateFormat("HH:mm");
	private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
	private View btnBack;
	private TextView txtFinish;
	private RadioGroup rgAction;
	private RadioGroup rgRemind;
	
	/**
	 * The one schedule being edited. Every listener and the save, delete and result code read or
	 * write this object, so it must exist before any of them run.
	 */
	private Schedule mSchedule = null;
	private Customer mCustomer = null;
	private Button btnDelSchedule;
	
	/**
	 * Chooses update versus add, and updateAlarm versus addAlarm, when the user taps finish.
	 */
	private boolean isModify = false;
	private Calendar mCalendar;
	private RelativeLayout nameRl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCalendar = Calendar.getInstance();
		mCalendar.setTime(new Date(System.currentTimeMillis()));
		// Seconds and milliseconds are zeroed so that the stored datetime falls on a whole minute,
		// matching the HH:mm text the user sees.
		mCalendar.set(Calendar.SECOND, 0);
		mCalendar.set(Calendar.MILLISECOND, 0);
		setContentView(R.layout.add_schedule_activity);

		
		Intent data = getIntent();
		// A passed schedule replaces the default one from initSchedule. The customer and date
		// extras below then write into whichever schedule is current.
		if (data.hasExtra("_Schedule")) {
			mSchedule = (Schedule) data.getSerializableExtra("_Schedule");

			// Having an event marks a saved schedule that is being viewed. Only then is the delete
			// button shown and enabled; otherwise it stays hidden as fillStaticUI left it.
			if (mSchedule.getEvent() != null) {
				tvtitle.setText("查看提醒");
				isModify = true;
				btnDelSchedule.setVisibility(View.VISIBLE);
				btnDelSchedule.setEnabled(true);
			}else{
				isModify = false;
				btnDelSchedule.setVisibility(View.INVISIBLE);
				btnDelSchedule.setEnabled(false);
			}

			((RadioButton)findViewById(R.id.radio_lianxi)).setChecked(false);
			// The stored event text is matched against the five button labels. Null or any other
			// text leaves the contact button unchecked, because it was cleared just above.
			if (mSchedule.getEvent() != null && mSchedule.getEvent().equals("联系")) {
				((RadioButton)findViewById(R.id.radio_lianxi)).setChecked(true);
			}else if (mSchedule.getEvent() != null && mSchedule.getEvent().equals("到店")) {
				((RadioButton)findViewById(R.id.radio_daodian)).setChecked(true);
			}else if (mSchedule.getEvent() != null && mSchedule.getEvent().equals("试驾")) {
				((RadioButton)findViewById(R.id.radio_shijia)).setChecked(true);
			}else if (mSchedule.getEvent() != null && mSchedule.getEvent().equals("提车")) {
				((RadioButton)findViewById(R.id.radio_tiche)).setChecked(true);
			}else if (mSchedule.getEvent() != null && mSchedule.getEvent().equals("首保")) {
				((RadioButton)findViewById(R.id.radio_shoubao)).setChecked(true);
			}
			
			if (mSchedule.getDatetime()>0) {
				tvtime.setText(formatter.format(mSchedule.getDatetime()));
				// The time of day comes from datetime, then year, month and day are overridden
				// from the schedule's own fields. Month is stored 1-based, so a stored 3 becomes
				// Calendar.MONTH 2.
				mCalendar.setTime(new Date(mSchedule.getDatetime()));
				mCalendar.set(Calendar.YEAR, mSchedule.getYear());
				mCalendar.set(Calendar.MONTH, mSchedule.getMonth()-1);
				mCalendar.set(Calendar.DATE, mSchedule.getDay());
				showTimePicker();
			}

			((RadioButton)findViewById(R.id.radio_remind1)).setChecked(false);
			// The lead time must equal one of the six values from toLong exactly. Any other value
			// leaves none of these buttons newly checked.
			if (mSchedule.getRemind() == 0) {
				((RadioButton)findViewById(R.id.radio_remind1)).setChecked(true);
			}
			if (mSchedule.getRemind() == 1000 * 60 * 15) {
				((RadioButton)findViewById(R.id.radio_remind2)).setChecked(true);					
			}
			if (mSchedule.getRemind() == 1000 * 60 * 30) {
				((RadioButton)findViewById(R.id.radio_remind3)).setChecked(true);					
			}
			if (mSchedule.getRemind() == 1000 * 60 * 60) {
				((RadioButton)findViewById(R.id.radio_remind4)).setChecked(true);					
			}
			if (mSchedule.getRemind() == 1000 * 60 * 60 * 24) {
				((RadioButton)findViewById(R.id.radio_remind5)).setChecked(true);					
			}
			if (mSchedule.getRemind() == 1000 * 60 * 60 * 24 * 14) {
				((RadioButton)findViewById(R.id.radio_remind6)).setChecked(true);					
			}

			// The customer is looked up in ContactDb first and then in PendingCacheDB.
			mCustomer = ContactDb.getInstance().getCustomerById(mSchedule.getCid());
			if (mCustomer == null) {
				mCustomer = PendingCacheDB.getInstance().getCustomerById(mSchedule.getCid());
			}
			// If neither database knows the customer, onCreate stops here, so the name stays blank
			// and the customer and date extras below are skipped.
			if (mCustomer == null) 
				return;
			
			// A non-empty note name is shown in preference to the customer's name; the same rule
			// is used for the customer extra and the picker result.
			tvname.setText((mSchedule.getCnotename() != null && mSchedule.getCnotename().length() > 0) ? mSchedule.getCnotename() : mSchedule.getCname());
			if(mCustomer.getSex() == 0){
				findViewById(R.id.imgsex).setBackgroundResource(R.drawable.male_bg);				
			}else{
				findViewById(R.id.imgsex).setBackgroundResource(R.drawable.famale_bg);				
			}
			
	
		}

		if (data.hasExtra("_Customer")) {
			mCustomer = (Customer) data.getSerializableExtra("_Customer");
			String name = (mCustomer.getCustomerNoteName() != null && mCustomer.getCustomerNoteName().length() > 0) ? mCustomer.getCustomerNoteName() : mCustomer.getCustomerName();
			tvname.setText(name);
			mSchedule.setCid(mCustomer.getCustomerId());
			mSchedule.setCname(mCustomer.getCustomerName());
			mSchedule.setCnotename(mCustomer.getCustomerNoteName());
			if(mCustomer.getSex() == 0){
				findViewById(R.id.imgsex).setBackgroundResource(R.drawable.male_bg);				
			}else{
				findViewById(R.id.imgsex).setBackgroundResource(R.drawable.famale_bg);				
			}
			
		}
		if (data.hasExtra("Year")) {
			// The passed day replaces the calendar's date and keeps the current time of day. Only
			// Year is checked for presence, so a missing Month or Day falls back to 1. The
			// schedule fields are then recomputed from the calendar, with month stored as
			// Calendar.MONTH plus one.
			mCalendar.set(Calendar.YEAR, data.getIntExtra("Year", 2014));
			mCalendar.set(Calendar.MONTH, data.getIntExtra("Month", 1));
			mCalendar.set(Calendar.DATE, data.getIntExtra("Day", 1));
			tvtime.setText(formatter.format(mCalendar.getTime()));
			showTimePicker();
			mSchedule.setYear(mCalendar.get(Calendar.YEAR));
			mSchedule.setMonth(mCalendar.get(Calendar.MONTH)+1);
			mSchedule.setDay(mCalendar.get(Calendar.DATE));
			mSchedule.setTime(timefmt.format(mCalendar.getTime()));
			mSchedule.setDatetime(mCalendar.getTime().getTime());
			mSchedule.setTimeRange(5);
		}
	}

	@Override
	protected void fillStaticUI() {
		super.fillStaticUI();
		tvtitle = (TextView) findViewById(R.id.tvheader);
		tvname = (TextView) findViewById(R.id.txt_name);
		tvtime = (TextView) findViewById(R.id.tvtime);
		timepicker = (TimePicker) findViewById(R.id.timepicker);
		nameRl = (RelativeLayout) findViewById(R.id.sexlayout);
		nameRl.setOnClickListener(this);
		tvname.setOnClickListener(this);
		// Runs before the listeners are attached, so mSchedule is non-null once any radio or date
		// callback fires.
		initSchedule();
	
		rgAction = (RadioGroup) findViewById(R.id.radiogroup_action);
		rgAction.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton rb = null;
				if (checkedId == R.id.radio_lianxi) {
					rb = (RadioButton)findViewById(R.id.radio_lianxi);
				}
				if (checkedId == R.id.radio_daodian) {
					rb = (RadioButton)findViewById(R.id.radio_daodian);
				}
				if (checkedId == R.id.radio_shijia) {
					rb = (RadioButton)findViewById(R.id.radio_shijia);
				}
				if (checkedId == R.id.radio_tiche) {
					rb = (RadioButton)findViewById(R.id.radio_tiche);
				}
				if (checkedId == R.id.radio_shoubao) {
					rb = (RadioButton)findViewById(R.id.radio_shoubao);
				}
				
				// The event is stored as the button's visible text. onCreate compares saved events
				// against these same labels to re-check the right button.
				mSchedule.setEvent(rb.getText().toString());
			}
		});	

		rgRemind = (RadioGroup) findViewById(R.id.radiogroup_remind);
		rgRemind.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton rb = null;
				if (checkedId == R.id.radio_remind1) {
					rb = (RadioButton)findViewById(R.id.radio_remind1);
				}
				if (checkedId == R.id.radio_remind2) {
					rb = (RadioButton)findViewById(R.id.radio_remind2);
				}
				if (checkedId == R.id.radio_remind3) {
					rb = (RadioButton)findViewById(R.id.radio_remind3);
				}
				if (checkedId == R.id.radio_remind4) {
					rb = (RadioButton)findViewById(R.id.radio_remind4);
				}
				if (checkedId == R.id.radio_remind5) {
					rb = (RadioButton)findViewById(R.id.radio_remind5);
				}
				if (checkedId == R.id.radio_remind6) {
					rb = (RadioButton)findViewById(R.id.radio_remind6);
				}
				
				String remind = rb.getText().toString();
				// The label text is turned into milliseconds by toLong; for example, a 15-minute
				// label gives 900,000.
				mSchedule.setRemind(toLong(remind));
			}
		});
		
		btnBack = findViewById(R.id.btnback);
		btnBack.setOnClickListener(this);
		txtFinish = (TextView) findViewById(R.id.btnfinish);
		txtFinish.setOnClickListener(this);
		
		btnDelSchedule = (Button) findViewById(R.id.btndelschedule);
		btnDelSchedule.setOnClickListener(this);
		// Hidden and disabled by default; onCreate reveals the button only for an existing
		// schedule.
		btnDelSchedule.setEnabled(false);
		btnDelSchedule.setVisibility(View.INVISIBLE);
		
		showTimePicker();
		timepicker.setDateChangedListener(new TimePicker.DateChangedListener() {
			@Override
			public void onDateChanged(Calendar newdate) {
				
				// Takes over the picker's Calendar so that later showTimePicker calls and saves
				// use the picked moment. Every schedule date field is refreshed together so that
				// they stay consistent with datetime.
				mCalendar = newdate;
				mSchedule.setYear(mCalendar.get(Calendar.YEAR));
				mSchedule.setMonth(mCalendar.get(Calendar.MONTH)+1);
				mSchedule.setDay(mCalendar.get(Calendar.DATE));
				mSchedule.setTime(timefmt.format(mCalendar.getTime()));
				mSchedule.setDatetime(mCalendar.getTime().getTime());
				mSchedule.setTimeRange(5);
				
				tvtime.setText(formatter.format(newdate.getTime()));
			}
		});
	}

	private void showTimePicker() {
		// Clears any drawables on the time label, pushes mCalendar into the picker and rewrites
		// the label. It is called again whenever onCreate changes the date.
		tvtime.setCompoundDrawables(null, null, null, null);
		
		timepicker.setDate(mCalendar);
		tvtime.setText(formatter.format(mCalendar.getTime()));
	}

	/**
	 * Default for a new entry: the contact event, the current minute, time range 5 and a lead time
	 * of 0.
	 */
	private void initSchedule() {
		mSchedule = new Schedule();
		mSchedule.setEvent("联系");
		mSchedule.setYear(mCalendar.get(Calendar.YEAR));
		mSchedule.setMonth(mCalendar.get(Calendar.MONTH)+1);
		mSchedule.setDay(mCalendar.get(Calendar.DATE));
		mSchedule.setTime(timefmt.format(mCalendar.getTime()));
		mSchedule.setDatetime(mCalendar.getTime().getTime());	
		mSchedule.setTimeRange(5);
		mSchedule.setRemind(0l);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btnback:
			this.finish();
			break;
		case R.id.btnfinish:
			UMHelper.onEvent(this, UMHelper.Click_MorePage_AlertSetPage2);
			UMHelper.onEvent(this, UMHelper.click_customerdetailpage_alert_done);
			// Saving needs a chosen customer, so an empty label or the placeholder text blocks it.
			if (tvname.getText().toString().equals("请选择客户")||tvname.getText().toString().equals("")) {
				toast("请选择客户");
				UMHelper.onEvent(this, UMHelper.Event_CalAdd_F);
				return;
			}
				
			// The alert time, datetime minus lead time, must still be in the future. For example,
			// an event at 10:00 with a 30-minute lead alerts at 09:30, so saving at 09:40 is
			// refused.
			if(mSchedule.getDatetime() - mSchedule.getRemind() < System.currentTimeMillis()){
				toast("设置提醒方式过时");
				return;
			}
			long ret = 0;
			if(isModify){
				// The update's boolean result is folded into 1 or -1 so that it can pass through
				// the same result checks as addSchedule's return value.
				ret = ScheduleDB.getInstance().updateSchedule(mSchedule) ? 1 : -1;
			}else {
				ret = ScheduleDB.getInstance().addSchedule(mSchedule);
			}
			if(ret == ScheduleDB.INVALIDVALUE){
				toast("日程添加失败");
				UMHelper.onEvent(this, UMHelper.Event_CalAdd_F);
				return;
			}else if(ret == ScheduleDB.VALUEEXSIT){
				toast("该日程已经存在");
				UMHelper.onEvent(this, UMHelper.Event_CalAdd_F);
				return;
			}else {
				if (isModify) {
					toast("日程修改成功");
					AlarmManager.getInstance().updateAlarm(mSchedule);	
				}else{
					toast("日程添加成功");		
					AlarmManager.getInstance().addAlarm(mSchedule);
				}
				UMHelper.onEvent(this, UMHelper.Event_CalAdd_T);
			}
			// The result is set before finish so that the caller receives the schedule's day.
			setResult();
			finish();			
			break;
		case R.id.sexlayout:
			toContactActivity();
			break;
		case R.id.txt_name:
			toContactActivity();
			break;
			
		case R.id.btndelschedule:
			// Only a schedule that already has a database id can be deleted; otherwise the tap
			// does nothing.
			if (mSchedule.getId() > 0) {
				UMHelper.onEvent(this, UMHelper.Click_CalPage_Del);
				if(ScheduleDB.getInstance().deleteSchedule(mSchedule)) {
					setResult();
					toast("日程删除成功");
					AlarmManager.getInstance().cancelAlarm(mSchedule);
					finish();
				}else{
					toast("日程删除失败");
				}
			}
			break;

		default:
			break;
		}
	}
	
	private void toContactActivity() {
		Intent intent = new Intent();
		intent.setClass(this, ContactsActivity.class);
		startActivityForResult(intent, GotoContacts);		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks are ignored. A chosen customer is copied into the schedule's customer
		// fields and drives the name label and gender icon, just as the customer extra does.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case GotoContacts:
				mCustomer = (Customer) data.getSerializableExtra("_Customer");
				if (mSchedule != null) {
					String name = (mCustomer.getCustomerNoteName() != null && mCustomer.getCustomerNoteName().length() > 0) ? mCustomer.getCustomerNoteName() : mCustomer.getCustomerName();
					tvname.setText(name);
					mSchedule.setCid(mCustomer.getCustomerId());
					mSchedule.setCname(mCustomer.getCustomerName());
					mSchedule.setCnotename(mCustomer.getCustomerNoteName());
					if(mCustomer.getSex() == 0){
						findViewById(R.id.imgsex).setBackgroundResource(R.drawable.male_bg);				
					}else{
						findViewById(R.id.imgsex).setBackgroundResource(R.drawable.famale_bg);				
					}
				}
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Returns the schedule's year, month (1-based) and day with RESULT_OK. It runs on both a
	 * successful save and a successful delete.
	 */
	private void setResult() {
		Intent data = new Intent();
		data.putExtra("Year", mSchedule.getYear());
		data.putExtra("Month", mSchedule.getMonth());
		data.putExtra("Day", mSchedule.getDay());
		setResult(RESULT_OK, data);
	}
	
	// Maps the remind option label to its lead time in milliseconds
	private long toLong(String remind) {
		// A label matching none of the six options returns 0, the same as the on-time option. The
		// largest product, two weeks, is 1,209,600,000, which fits in an int before it is widened
		// to long.
		long remindTime = 0;
		if (remind.equals("准时提醒")) {
			remindTime = 0;
		}
		if (remind.equals("提前15分钟")) {
			remindTime = 1000 * 60 * 15;
		}
		if (remind.equals("提前30分钟")) {
			remindTime = 1000 * 60 * 30;
		}
		if (remind.equals("提前1小时")) {
			remindTime = 1000 * 60 * 60 * 1;
		}
		if (remind.equals("提前1天")) {
			remindTime = 1000 * 60 * 60 * 24;
		}
		if (remind.equals("提前2周")) {
			remindTime = 1000 * 60 * 60 * 24 * 14;
		}
		
		return remindTime;
	}

	/**
	 * Both request callbacks are empty; this screen works only through the local databases.
	 */
	@Override
	protected void onRequestSucceed(int requestCode, Response response, Object[] objs) {
		
	}

	@Override
	protected void onRequestError(int requestCode, int returnCode, String message, Object[] objs) {
		
	}
}
