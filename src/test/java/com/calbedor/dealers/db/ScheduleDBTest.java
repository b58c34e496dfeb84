/*
 * Checks ScheduleDB's add rules and queries for one customer after a fresh reset and login:
 * refused adds return INVALIDVALUE or VALUEEXSIT, accepted ones a positive value, and the list
 * queries split past and coming reminders.
 */
package com.calbedor.dealers.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calbedor.dealers.TestSupport;
import com.calbedor.dealers.ui.tabs.calendar.entity.Schedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScheduleDBTest {

	private static final long HOUR = 60 * 60 * 1000L;

	/**
	 * Every reminder built here carries the same customer name, so only cid, event and time vary
	 * between them.
	 */
	private static Schedule schedule(int cid, String event, long datetime) {
		Schedule s = new Schedule();
		s.setCid(cid);
		s.setCname("刘洋");
		s.setEvent(event);
		s.setDatetime(datetime);
		return s;
	}

	@Test
	public void refusesRemindersWithoutCustomerOrEventOrTwiceAndListsOnlyTheComingOnes() {
		TestSupport.reset();
		TestSupport.login("13800138000", "123456");
		ScheduleDB db = ScheduleDB.getInstance();
		long now = System.currentTimeMillis();
		assertEquals(ScheduleDB.INVALIDVALUE, db.addSchedule(schedule(0, "到店", now + HOUR)));
		assertEquals(ScheduleDB.INVALIDVALUE, db.addSchedule(schedule(501, "", now + HOUR)));// 其他 left empty
		assertTrue(db.addSchedule(schedule(501, "到店", now + HOUR)) > 0);
		// Same customer and same time as the accepted reminder with a different event: treated as
		// already existing.
		assertEquals(ScheduleDB.VALUEEXSIT, db.addSchedule(schedule(501, "试驾", now + HOUR)));
		// An hour in the past is still accepted, giving the queries below one past row and one
		// coming row.
		assertTrue(db.addSchedule(schedule(501, "联系", now - HOUR)) > 0);

		List<Schedule> coming = db.getLastestScheduleByCid(501);
		assertEquals(1, coming.size());
		assertEquals("到店", coming.get(0).getEvent());
		assertEquals("刘总", coming.get(0).getCnotename());// the customer's note name, from ContactDb
		assertEquals(2, db.getScheduleByCid(501).size());// past and coming
		assertEquals("到店", db.getLastNewSchedule(501).getEvent());// the latest
		db.deleteSchedulesByCid(501);
		assertTrue(db.getLastestScheduleByCid(501).isEmpty());
	}
}
