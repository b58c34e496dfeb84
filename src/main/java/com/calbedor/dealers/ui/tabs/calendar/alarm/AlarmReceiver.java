/*
 * Turns an alarm broadcast into a customer reminder notification: it reads back the Schedule,
 * finds its customer in ContactDb or else in PendingCacheDB, and builds an intent that opens
 * CustomerDetailActivity for that customer. It stops without notifying when no customer is found,
 * when the login date is 0, or when calendar notifications are off. On the manufacturer in
 * AlarmManager.MIUI it delays the notification until the real reminder time.
 */
package com.calbedor.dealers.ui.tabs.calendar.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.db.ContactDb;
import com.calbedor.dealers.db.PendingCacheDB;
import com.calbedor.dealers.internet.push.Notify;
import com.calbedor.dealers.ui.tabs.calendar.entity.Schedule;
import com.calbedor.dealers.ui.tabs.customer.activity.CustomerDetailActivity;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.util.TimeUtil;

public class AlarmReceiver extends BroadcastReceiver {

	private Customer customer;

	@Override
	public void onReceive(final Context context, Intent intent) {
		final Schedule schedule = (Schedule) intent.getSerializableExtra("_Schedule");
		customer = ContactDb.getInstance().getCustomerById(schedule.getCid());
		if(customer==null){
			customer = PendingCacheDB.getInstance().getCustomerById(schedule.getCid());
		}
		// A login date of 0 ends here, so no reminder is shown.
		if (customer == null||AccountDB.getInstance().getLoginDate()==0)
			return;
		final Intent pi = new Intent();
		pi.setClass(context, CustomerDetailActivity.class);
		pi.putExtra("_From", "Alarm");
		pi.putExtra("_Schedule", schedule);
		pi.putExtra("_Customer", customer);
		String name = "";
		// The note name wins when it is non-empty; the text then reads name, event and the
		// formatted event time, not the reminder time.
		if (schedule.getCnotename() != null && schedule.getCnotename().length() > 0) {
			name = schedule.getCnotename();
		} else {
			name = schedule.getCname();
		}
		final String content = name + "   " + schedule.getEvent() + "    "
				+ TimeUtil.toFormatDateTime((schedule.getDatetime()));
		if(AccountDB.getInstance().getAccount().isCalendarNotify()!=true)
			return;
		if(AlarmManager.MIUI.equalsIgnoreCase(Build.MANUFACTURER)){
			// Undoes the early trigger from AlarmManager: an alarm firing at 9:40 for a 9:45
			// reminder gives a delay of about 300000 ms; a negative delay posts at once.
			long  delay=schedule.getDatetime()-schedule.getRemind()-System.currentTimeMillis();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Notify.getInstance(context).notify(customer.getCustomerId(), content, "日程提醒", content, pi);
				}
			}, delay);
			
		}else{
			Notify.getInstance(context).notify(customer.getCustomerId(), content, "日程提醒", content, pi);
		}
	}

}
