/*
 * Stores a reminder for customer 501 and opens AddSchedule on it, as the customer's detail does.
 * The radio buttons must show the stored event and reminder rather than the layout's defaults. It
 * then picks a choice in the reminder group's second row. The first row's checked button must
 * clear, and saving must write the new reminder while keeping the event.
 */
package com.calbedor.dealers.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;

import com.calbedor.dealers.R;
import com.calbedor.dealers.TestSupport;
import com.calbedor.dealers.db.ScheduleDB;
import com.calbedor.dealers.ui.tabs.calendar.activity.AddSchedule;
import com.calbedor.dealers.ui.tabs.calendar.entity.Schedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** AddSchedule's event and reminder groups: only the button that becomes checked is reported. */
@RunWith(RobolectricTestRunner.class)
public class RadioGroupTest {

	private static boolean checked(Activity a, int id) {
		return ((RadioButton) a.findViewById(id)).isChecked();
	}

	@Test
	public void storedReminderShowsItsChoicesAndOneStaysCheckedAcrossRows() {
		TestSupport.reset();
		TestSupport.login("13800138000", "123456");
		Schedule stored = new Schedule();
		stored.setCid(501);
		stored.setCname("刘洋");
		stored.setEvent("到店");
		// 30 * 60 * 1000 = 1,800,000 ms, which the form shows as radio_remind3.
		stored.setRemind(30 * 60 * 1000L);
		// Three days ahead, so the reminder lies in the future.
		stored.setDatetime(System.currentTimeMillis() + 3 * 24 * 60 * 60 * 1000L);
		ScheduleDB.getInstance().addSchedule(stored);

		// as the customer's detail opens its reminder: unchecking the layout's defaults must not overwrite it
		AddSchedule add = Robolectric.buildActivity(AddSchedule.class, new Intent(RuntimeEnvironment.getApplication(), AddSchedule.class)
				.putExtra("_Schedule", ScheduleDB.getInstance().getLastestScheduleByCid(501).get(0))).setup().get();
		assertTrue(checked(add, R.id.radio_daodian));
		assertFalse(checked(add, R.id.radio_lianxi));
		assertTrue(checked(add, R.id.radio_remind3));
		assertFalse(checked(add, R.id.radio_remind1));

		add.findViewById(R.id.radio_remind5).performClick();// in the second row
		// The two rows act as one group, so only one button stays checked.
		assertFalse(checked(add, R.id.radio_remind3));
		add.findViewById(R.id.btnfinish).performClick();
		Schedule saved = ScheduleDB.getInstance().getLastestScheduleByCid(501).get(0);
		assertEquals("到店", saved.getEvent());
		// radio_remind5 saves 86,400,000 ms (one day), and the event stays the stored one.
		assertEquals(24 * 60 * 60 * 1000L, saved.getRemind());
	}
}
