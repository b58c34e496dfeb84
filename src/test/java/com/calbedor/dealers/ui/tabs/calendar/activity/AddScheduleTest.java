/*
 * Tests the reminder editor in its modes: new for a known customer, view/edit/delete of a saved
 * reminder, new from a calendar date with a customer picked, refusals, and the weekend-slot
 * variant AddScheduleActivity. The static helpers open, turn, finish and alarms drive the screen
 * as a user would and are shared with the calendar and alarm tests. Every outcome is read from the
 * latest toast, ScheduleDB and the shadow alarm manager. The alarm is expected to trigger at the
 * reminder's datetime minus the chosen remind offset.
 */
package com.calbedor.dealers.ui.tabs.calendar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.TestSupport;
import com.calbedor.dealers.db.ContactDb;
import com.calbedor.dealers.db.ScheduleDB;
import com.calbedor.dealers.ui.tabs.calendar.entity.Schedule;
import com.calbedor.dealers.ui.tabs.customer.activity.ContactsActivity;
import com.calbedor.dealers.ui.tabs.customer.activity.CustomerDetailActivity;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddScheduleTest {

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	public static AddSchedule open(Intent intent) {
		// setClass replaces whatever component the intent carried, so intents captured from other
		// screens can be reused to start AddSchedule.
		intent.setClass(RuntimeEnvironment.getApplication(), AddSchedule.class);
		return Robolectric.buildActivity(AddSchedule.class, intent).setup().get();
	}

	/** Turns the time picker's wheels as a finger does (day 365 is the date it shows, 366 the next day): each tells its listener. */
	public static void turn(Activity a, int day, int hour) {
		// The minute wheel is always set to 0, so every time turned here falls on the hour.
		int[] ids = {R.id.daywheel, R.id.hourwheel, R.id.minutewheel};
		int[] values = {day, hour, 0};
		for (int i = 0; i < ids.length; i++) {
			NumberPicker wheel = (NumberPicker) a.findViewById(ids[i]);
			int old = wheel.getValue();
			// NumberPicker.setValue does not notify the listener, so the listener is called by
			// hand with the old and new values as a swipe would.
			wheel.setValue(values[i]);
			shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, values[i]);
		}
	}

	public static String finish(Activity a, int... radios) {
		for (int id : radios) {
			// Clicks happen in the given order, so a later radio in the same group overrides an
			// earlier one.
			a.findViewById(id).performClick();
		}
		a.findViewById(R.id.btnfinish).performClick();
		// The latest toast is how the screen reports either success or why it refused to save.
		return ShadowToast.getTextOfLatestToast();
	}

	public static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void setsReminderForCustomerAndItsAlarmNotifiesOpeningTheDetail() throws Exception {
		TestSupport.login("13800138000", "123456");
		// as the customer's detail and the list rows open it
		AddSchedule add = open(new Intent().putExtra("_Customer", ContactDb.getInstance().getCustomerById(501)));
		assertEquals("刘总", text(add, R.id.txt_name));
		// Day 366 is the day after the date shown, so this sets tomorrow at 10:00.
		turn(add, 366, 10);
		// radio_remind2 sets the alarm 15 minutes before the reminder, as the trigger check below
		// confirms.
		assertEquals("日程添加成功", finish(add, R.id.radio_shijia, R.id.radio_remind2));
		// A successful save closes the screen.
		assertTrue(add.isFinishing());

		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		// ScheduleDB takes the month 1-based, hence the +1 on Calendar.MONTH.
		List<Schedule> saved = ScheduleDB.getInstance().getScheduleByDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH) + 1, tomorrow.get(Calendar.DATE));
		assertEquals(1, saved.size());
		Schedule s = saved.get(0);
		assertEquals(501, s.getCid());
		assertEquals("试驾", s.getEvent());
		assertEquals("10:00", s.getTime());
		ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		// 15 minutes is 900,000 ms, so the trigger is the saved datetime minus 900,000.
		assertEquals(s.getDatetime() - 15 * 60 * 1000, alarm.triggerAtTime);

		// Sending the alarm's PendingIntent delivers it; idling the main looper then runs the
		// receiver so it can post the notification.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted under the customer id, 501.
		Notification n = shadowOf(nm).getNotification(501);
		assertEquals("日程提醒", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertTrue(n.tickerText.toString().startsWith("刘总   试驾"));
		// The notification's tap intent opens the customer's detail screen with that customer.
		Intent detail = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(CustomerDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(501, ((Customer) detail.getSerializableExtra("_Customer")).getCustomerId());
	}

	@Test
	public void viewsEditsAndDeletesReminderWithItsAlarm() {
		TestSupport.login("13800138000", "123456");
		Customer liu = ContactDb.getInstance().getCustomerById(501);
		AddSchedule add = open(new Intent().putExtra("_Customer", liu));
		turn(add, 366, 10);
		assertEquals("日程添加成功", finish(add));

		// as the customer's detail opens its latest reminder
		AddSchedule view = open(new Intent().putExtra("_Schedule", ScheduleDB.getInstance().getLastestScheduleByCid(501).get(0)).putExtra("_Customer", liu));
		assertEquals("查看提醒", text(view, R.id.tvheader));
		// The reminder was saved with no event radio clicked and comes back with radio_lianxi
		// checked, so that is the default event.
		assertTrue(((RadioButton) view.findViewById(R.id.radio_lianxi)).isChecked());
		// The delete button is shown only when a saved reminder is opened.
		assertEquals(View.VISIBLE, view.findViewById(R.id.btndelschedule).getVisibility());
		// radio_remind4 is the one-hour option, as the trigger check at the end of this block
		// shows: 3,600,000 ms before.
		assertEquals("日程修改成功", finish(view, R.id.radio_daodian, R.id.radio_remind4));
		List<Schedule> saved = ScheduleDB.getInstance().getLastestScheduleByCid(501);
		// Editing updates the existing row rather than adding a second one.
		assertEquals(1, saved.size());
		assertEquals("到店", saved.get(0).getEvent());
		List<ScheduledAlarm> set = alarms().getScheduledAlarms();
		// The edited reminder's alarm replaces the old one instead of being added alongside it.
		assertEquals(1, set.size());
		assertEquals(saved.get(0).getDatetime() - 60 * 60 * 1000, set.get(0).triggerAtTime);

		// as the calendar's row opens it, here on two screens
		AddSchedule again = open(new Intent().putExtra("_Schedule", saved.get(0)));
		// A second screen over the same reminder, so its later actions hit a row that is already
		// gone.
		AddSchedule stale = open(new Intent().putExtra("_Schedule", saved.get(0)));
		again.findViewById(R.id.btndelschedule).performClick();
		assertEquals("日程删除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(ScheduleDB.getInstance().getLastestScheduleByCid(501).isEmpty());
		// Deleting the reminder also cancels its alarm.
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		// Once the row is gone, saving from the stale screen reports an add failure and deleting
		// again reports a delete failure.
		assertEquals("日程添加失败", finish(stale));
		stale.findViewById(R.id.btndelschedule).performClick();
		assertEquals("日程删除失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusesMissingCustomerPastTimeAndRepeatedReminder() {
		// The Month extra below is given 0-based, straight from Calendar.MONTH.
		Calendar today = Calendar.getInstance();
		// as the calendar's add button opens it
		AddSchedule add = open(new Intent().putExtra("Year", today.get(Calendar.YEAR)).putExtra("Month", today.get(Calendar.MONTH))
				.putExtra("Day", today.get(Calendar.DATE)));
		// Saving without a customer is refused before anything else is checked.
		assertEquals("请选择客户", finish(add));

		add.findViewById(R.id.txt_name).performClick();
		// Tapping the name field starts ContactsActivity for a result.
		Intent picker = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(ContactsActivity.class.getName(), picker.getComponent().getClassName());
		// A Customer with only an id and a name is enough for the picker's result.
		Customer chen = new Customer();
		chen.setCustomerId(502);
		chen.setCustomerName("陈静");
		shadowOf(add).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("_Customer", chen));
		assertEquals("陈静", text(add, R.id.txt_name));
		// With the default time on today, radio_remind5 would place the alarm in the past, so the
		// save is refused.
		assertEquals("设置提醒方式过时", finish(add, R.id.radio_remind5));
		// Day 367 is two days after the date shown, at 9:00.
		turn(add, 367, 9);
		assertEquals("日程添加成功", finish(add));

		AddSchedule same = open(new Intent().putExtra("_Customer", chen));
		turn(same, 367, 9);
		// The same customer at the same time is refused as a duplicate, and the table still holds
		// one reminder for that customer.
		assertEquals("该日程已经存在", finish(same));
		assertEquals(1, ScheduleDB.getInstance().getLastestScheduleByCid(502).size());
	}

	/** AddScheduleActivity for 陈静 at 8:00 on Sunday 2031-03-09 by the app's clock (its package instrumented: see @Config). */
	private static AddScheduleActivity openOnSunday(Intent intent) {
		Calendar now = Calendar.getInstance();
		// clear() zeroes the seconds and milliseconds, so the clock reads exactly 08:00.
		now.clear();
		now.set(2031, Calendar.MARCH, 9, 8, 0);
		SystemClock.setCurrentTimeMillis(now.getTimeInMillis());
		Customer chen = new Customer();
		chen.setCustomerId(502);
		chen.setCustomerName("陈静");
		// The customer extra is always put here, overriding any the caller's intent held.
		intent.setClass(RuntimeEnvironment.getApplication(), AddScheduleActivity.class).putExtra("_Customer", chen);
		return Robolectric.buildActivity(AddScheduleActivity.class, intent).setup().get();
	}

	@Test
	@Config(instrumentedPackages = "com.calbedor.dealers.ui.tabs.calendar.activity")
	public void weekendScheduleTakesTheHighlightedSlotItsTypeAndOneAlarm() {
		AddScheduleActivity add = openOnSunday(new Intent());
		// Saturday has passed: 本周日上午 is the one highlighted
		assertEquals(add.getResources().getColor(R.color.orange_txt), ((TextView) add.findViewById(R.id.tvzhourishangwu)).getCurrentTextColor());
		// llgenzong is tapped after llshijia, so its event is the one saved; the highlighted slot
		// gives the 09:00 time.
		assertEquals("日程添加成功", finish(add, R.id.llshijia, R.id.llgenzong));
		List<Schedule> saved = ScheduleDB.getInstance().getScheduleByDate(2031, 3, 9);
		assertEquals(1, saved.size());
		// Joins event, event type and time so one comparison checks all three.
		assertEquals("跟踪 0 09:00", saved.get(0).getEvent() + " " + saved.get(0).getEventType() + " " + saved.get(0).getTime());
		assertEquals(1, alarms().getScheduledAlarms().size());

		// from a later month of the calendar, the same Sunday morning tapped again
		AddScheduleActivity again = openOnSunday(new Intent().putExtra("Year", 2031).putExtra("Month", Calendar.JUNE).putExtra("Day", 10));
		assertEquals("该日程已经存在", finish(again, R.id.llzhourishangwu));
		// A refused save arms no further alarm.
		assertEquals(1, alarms().getScheduledAlarms().size());
	}
}
