/*
 * Tests the alarm side of reminders: re-arming after boot, an earlier alarm on one manufacturer
 * with the notification still posted at the reminder time, and no notification once the account is
 * logged out. saved writes straight to ScheduleDB and arms nothing, so each test decides when
 * alarms are set, either through the boot broadcast or through
 * AlarmManager.getInstance().addAlarm.
 */
package com.calbedor.dealers.ui.tabs.calendar.alarm;

import static com.calbedor.dealers.ui.tabs.calendar.activity.AddScheduleTest.alarms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.calbedor.dealers.TestSupport;
import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.db.ScheduleDB;
import com.calbedor.dealers.ui.tabs.calendar.entity.Schedule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000;

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	/** A reminder saved in the local table. */
	public static Schedule saved(int cid, String name, String event, Calendar at, long remind) {
		// The month is stored 1-based and the time as HH:mm of the given moment, for example
		// 08:30; remind is the offset in ms before datetime at which the alarm fires.
		Schedule s = new Schedule();
		s.setCid(cid);
		s.setCname(name);
		s.setEvent(event);
		s.setYear(at.get(Calendar.YEAR));
		s.setMonth(at.get(Calendar.MONTH) + 1);
		s.setDay(at.get(Calendar.DATE));
		s.setTime(new SimpleDateFormat("HH:mm").format(at.getTime()));
		s.setDatetime(at.getTimeInMillis());
		s.setRemind(remind);
		ScheduleDB.getInstance().addSchedule(s);
		return s;
	}

	@Test
	public void bootSetsAgainTheAlarmsOfRemindersStillAhead() {
		Calendar at = Calendar.getInstance();
		at.add(Calendar.DATE, 1);
		// Tomorrow with a 15-minute offset, so its alarm is still ahead.
		Schedule ahead = saved(501, "刘洋", "联系", at, 15 * 60 * 1000);
		// Tomorrow with a two-day offset, so its alarm time already lies a day in the past.
		saved(502, "陈静", "到店", at, 2 * DAY);
		at.add(Calendar.DATE, -2);
		// Yesterday, so this reminder itself is already past.
		saved(503, "杨帆", "试驾", at, 0);
		// Saving alone arms nothing, so any alarm below comes from the boot broadcast.
		assertTrue(alarms().getScheduledAlarms().isEmpty());

		// Idling the main looper lets the boot receiver run before the alarms are read.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		List<ScheduledAlarm> set = alarms().getScheduledAlarms();
		assertEquals(1, set.size());
		assertEquals(ahead.getDatetime() - 15 * 60 * 1000, set.get(0).triggerAtTime);
	}

	private static ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void onXiaomiTheAlarmComesFiveMinutesEarlyAndTheNotificationAtItsTime() throws Exception {
		// The manufacturer is set before addAlarm, because it changes the trigger time.
		ShadowBuild.setManufacturer("Xiaomi");
		TestSupport.login("13800138000", "123456");
		Calendar at = Calendar.getInstance();
		at.add(Calendar.DATE, 1);
		AlarmManager.getInstance().addAlarm(saved(501, "刘洋", "联系", at, 0));
		ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		// Five minutes is 300,000 ms before the reminder.
		assertEquals(at.getTimeInMillis() - 5 * 60 * 1000, alarm.triggerAtTime);

		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		// At the early trigger nothing is posted yet.
		assertTrue(notifications().getAllNotifications().isEmpty());
		// Advances the main looper to one second past the reminder time, when the delayed post
		// runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(at.getTimeInMillis() - System.currentTimeMillis() + 1000));
		assertEquals(1, notifications().getAllNotifications().size());
	}

	@Test
	public void loggedOutAccountGetsNoNotification() throws Exception {
		TestSupport.login("13800138000", "123456");
		Calendar at = Calendar.getInstance();
		at.add(Calendar.DATE, 1);
		AlarmManager.getInstance().addAlarm(saved(501, "刘洋", "联系", at, 0));
		AccountDB.getInstance().clearLoginDate(); // as logging out does

		// The alarm still fires, but a logged-out account gets no notification.
		alarms().getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(notifications().getAllNotifications().isEmpty());
	}
}
