/*
 * Schedules, replaces and cancels one-shot wake-up alarms for calendar schedules through the
 * system alarm service, each alarm sending a broadcast that carries the schedule to AlarmReceiver.
 * addAlarm and updateAlarm set the trigger to event time minus the reminder lead. On the
 * manufacturer named in MIUI, they move it five minutes earlier when that is still in the future.
 * Every PendingIntent uses the schedule id, one action and one target, so a later call for the
 * same id replaces the earlier alarm, and cancelAlarm matches it.
 */
package com.calbedor.dealers.ui.tabs.calendar.alarm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.calbedor.dealers.base.MyApplication;
import com.calbedor.dealers.ui.tabs.calendar.entity.Schedule;

public class AlarmManager {

	private static AlarmManager sInstance;
	private android.app.AlarmManager mAlarmManager = null;
	/**
	 * Used by all three methods so that the intent built for cancelling matches the one used for
	 * scheduling.
	 */
	private static final String Action="com.calbedor.dealer.Alarm";
	public  static String MIUI="Xiaomi";
	/**
	 * 5 × 60 × 1000 = 300000 ms; AlarmReceiver waits out this gap itself before it shows the
	 * notification.
	 */
	public static long FiveMinute=5*60*1000;//提前五分钟启动alarm，避免小米手机不启动alarm

	private AlarmManager() {
		mAlarmManager = (android.app.AlarmManager) MyApplication.getInstance().getSystemService(
				Context.ALARM_SERVICE);
	}

	public static AlarmManager getInstance() {
		if (sInstance == null) {
			sInstance = new AlarmManager();
		}
		return sInstance;
	}

	/** 根据时间添加一次性闹钟 */
	public void addAlarm(Schedule schedule) {

		// Skips a null schedule, a negative lead, or a trigger time already past; e.g. an event at
		// 10:00 with a 15-minute lead triggers at 9:45, and is dropped if it is already 9:50.
		if (schedule == null||schedule.getRemind()<0||(schedule.getDatetime()-schedule.getRemind())<System.currentTimeMillis())
			return;

		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(MyApplication.getInstance(), AlarmReceiver.class);
		intent.setAction(Action);
		intent.putExtra("_Schedule", schedule);
		// The request code is the schedule id and FLAG_UPDATE_CURRENT swaps in the new extras, so
		// each schedule id holds at most one pending alarm.
		PendingIntent pi = PendingIntent.getBroadcast(MyApplication.getInstance(),
				schedule.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

		if(MIUI.equalsIgnoreCase(Build.MANUFACTURER)){
			//小米手机提前五分钟启动alarm服务。避免alarm服务已经不出来。------
			if((schedule.getDatetime()-schedule.getRemind()-FiveMinute)>System.currentTimeMillis()){
				mAlarmManager.set(android.app.AlarmManager.RTC_WAKEUP, (schedule.getDatetime()-schedule.getRemind()-FiveMinute), pi);
			}else{
				mAlarmManager.set(android.app.AlarmManager.RTC_WAKEUP, (schedule.getDatetime()-schedule.getRemind()), pi);
			}	
		}else{
			mAlarmManager.set(android.app.AlarmManager.RTC_WAKEUP, (schedule.getDatetime()-schedule.getRemind()), pi);
		}
	}

	
	/** 根据时间添加一次性闹钟 */
	public void updateAlarm(Schedule schedule){
		// Same guard and trigger rule as addAlarm; setting an equal PendingIntent replaces the
		// alarm already registered for this id.
		if (schedule == null||schedule.getRemind()<0||(schedule.getDatetime()-schedule.getRemind())<System.currentTimeMillis())
			return;
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(MyApplication.getInstance(), AlarmReceiver.class);
		intent.setAction(Action);
		intent.putExtra("_Schedule", schedule);
		PendingIntent pi = PendingIntent.getBroadcast(MyApplication.getInstance(),
				schedule.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		if(MIUI.equalsIgnoreCase(Build.MANUFACTURER)){
			//小米手机提前五分钟启动alarm服务。避免alarm服务已经不出来。------
			if((schedule.getDatetime()-schedule.getRemind()-FiveMinute)>System.currentTimeMillis()){
				mAlarmManager.set(android.app.AlarmManager.RTC_WAKEUP, (schedule.getDatetime()-schedule.getRemind()-FiveMinute), pi);
			}else{
				mAlarmManager.set(android.app.AlarmManager.RTC_WAKEUP, (schedule.getDatetime()-schedule.getRemind()), pi);
			}	
		}else{
			mAlarmManager.set(android.app.AlarmManager.RTC_WAKEUP, (schedule.getDatetime()-schedule.getRemind()), pi);
		}
	}
	
	/** 取消闹钟 */
	public void cancelAlarm(Schedule schedule) {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(MyApplication.getInstance(), AlarmReceiver.class);
		intent.setAction(Action);
		intent.putExtra("_Schedule", schedule);
		// Extras take no part in PendingIntent matching, so only the id, action and target must
		// equal those used when scheduling; the schedule must be non-null since its id selects the
		// alarm.
		PendingIntent pi = PendingIntent.getBroadcast(MyApplication.getInstance(),
				schedule.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mAlarmManager.cancel(pi);
	}
	
}
