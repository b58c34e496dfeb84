/*
 * When its broadcast arrives, loads the schedules from ScheduleDB.getUnAlarmSchedule and hands
 * each one to AlarmManager.addAlarm, which itself drops null, past or negative-lead entries.
 */
package com.calbedor.dealers.ui.tabs.calendar.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calbedor.dealers.db.ScheduleDB;
import com.calbedor.dealers.ui.tabs.calendar.entity.Schedule;

import java.util.List;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		List<Schedule> schedules = ScheduleDB.getInstance().getUnAlarmSchedule();
		for (Schedule schedule : schedules) {
			AlarmManager.getInstance().addAlarm(schedule);
		}
	}
}
