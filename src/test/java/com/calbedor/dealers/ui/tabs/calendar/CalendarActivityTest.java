/*
 * Robolectric tests for the calendar screen. They reach it from the main screen's tab, switch
 * months through the title's picker dialog and choose a day. They add a reminder through
 * AddSchedule with a customer handed back as the contacts picker would. They also check the day's
 * reminder rows and each day cell's marker. The cell helper reads the grid of the page currently
 * shown, so it must be called only after the month the test expects is on screen.
 */
package com.calbedor.dealers.ui.tabs.calendar;

import static com.calbedor.dealers.TestSupport.waitUntil;
import static com.calbedor.dealers.ui.tabs.calendar.alarm.AlarmTest.saved;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.TestSupport;
import com.calbedor.dealers.db.ContactDb;
import com.calbedor.dealers.ui.MainActivity;
import com.calbedor.dealers.ui.tabs.calendar.activity.AddSchedule;
import com.calbedor.dealers.ui.tabs.calendar.activity.AddScheduleTest;
import com.calbedor.dealers.ui.tabs.calendar.entity.Schedule;
import com.calbedor.dealers.widget.calendar.CalendarPagerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {

	@Before
	public void setUp() {
		// Runs before every test so that reminders saved by one test never appear in another
		// test's rows or cell markers.
		TestSupport.reset();
	}

	/** The cell of that day in the month the calendar shows. */
	private static View cell(Activity cal, int day) {
		// Runs queued main-thread work so the grid reflects the latest month or day change before
		// it is read.
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) cal.findViewById(R.id.viewpager);
		// The current page index modulo 3 picks the adapter's grid for that page; for example,
		// page 7 uses grid 1.
		View grid = ((CalendarPagerAdapter) pager.getAdapter()).getCalendarGridView(pager.getCurrentItem() % 3);
		GridView gv = (GridView) grid.findViewById(R.id.gvcalendar);
		for (int i = 0; i < gv.getChildCount(); i++) {
			TextView tv = (TextView) gv.getChildAt(i).findViewById(R.id.tvday);
			// Disabled day texts are skipped, so only an enabled cell whose text is exactly that
			// number matches.
			if (tv.isEnabled() && tv.getText().toString().equals(day + "")) {
				return gv.getChildAt(i);
			}
		}
		// Fails the test at once instead of returning null when the shown month has no enabled
		// cell with that number.
		throw new AssertionError("no day " + day);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String title(Calendar month) {
		// Calendar.MONTH is 0-based, hence the +1; MONTH 0 gives 1月 after the year and 年.
		return month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月";
	}

	@Test
	public void meTabOpensCalendarWhereAReminderIsAddedOnTheChosenDay() {
		// login returns the intent that starts the main screen as the signed-in account, so the
		// tabs open as a logged-in user sees them.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.login("13800138000", "123456")).setup().get();
		main.findViewById(R.id.metab).performClick();
		// The me tab's content is built asynchronously, so the calendar row is awaited before it
		// is clicked.
		waitUntil(() -> main.findViewById(R.id.rela_calendar) != null);
		main.findViewById(R.id.rela_calendar).performClick();
		Intent toCalendar = shadowOf(main).getNextStartedActivity();
		assertEquals(CalendarActivity.class.getName(), toCalendar.getComponent().getClassName());
		// Starts the calendar from the exact intent the tab sent, so the screen receives whatever
		// extras that intent carries.
		CalendarActivity cal = Robolectric.buildActivity(CalendarActivity.class, toCalendar).setup().get();
		Calendar month = Calendar.getInstance();
		assertEquals(title(month), text(cal.getWindow().getDecorView(), R.id.tvtitle));
		// A freshly reset table has no reminder for today, so the empty-day notice is visible.
		assertEquals(View.VISIBLE, cal.findViewById(R.id.tvnoschedule).getVisibility());

		// Calendar.add rolls the year over, so in December month becomes January of the next year,
		// and the year wheel below is set to that year too.
		month.add(Calendar.MONTH, 1);
		cal.findViewById(R.id.tvtitle).performClick();
		// Clicking the title opens the year/month dialog; its month wheel takes the 1-based month.
		Dialog picker = ShadowDialog.getLatestDialog();
		((NumberPicker) picker.findViewById(R.id.yearwheel)).setValue(month.get(Calendar.YEAR));
		((NumberPicker) picker.findViewById(R.id.monthwheel)).setValue(month.get(Calendar.MONTH) + 1);
		picker.findViewById(R.id.oklayout).performClick();
		assertEquals(title(month), text(cal.getWindow().getDecorView(), R.id.tvtitle));
		// Day 15 exists in every month, so this choice never depends on the month's length.
		cell(cal, 15).findViewById(R.id.tvday).performClick();

		cal.findViewById(R.id.ivadd).performClick();
		// The add button starts AddSchedule for a result; the test builds that screen itself from
		// the captured intent.
		Intent toAdd = shadowOf(cal).getNextStartedActivityForResult().intent;
		AddSchedule add = AddScheduleTest.open(toAdd);
		add.findViewById(R.id.txt_name).performClick();
		Intent toContacts = shadowOf(add).getNextStartedActivityForResult().intent;
		// Hands back a customer from ContactDb under "_Customer", as the contacts picker does.
		shadowOf(add).receiveResult(toContacts, Activity.RESULT_OK, new Intent().putExtra("_Customer", ContactDb.getInstance().getCustomerById(502)));
		// radio_tiche selects the event type that the row later shows as 提车.
		assertEquals("日程添加成功", AddScheduleTest.finish(add, R.id.radio_tiche));
		// Delivering AddSchedule's result to the calendar is what refreshes its rows and the day's
		// marker.
		shadowOf(cal).receiveResult(toAdd, Activity.RESULT_OK, shadowOf(add).getResultIntent());

		LinearLayout rows = (LinearLayout) cal.findViewById(R.id.schedulelayout);
		// Only the reminder just added exists for day 15, so there is one row.
		assertEquals(1, rows.getChildCount());
		assertEquals("陈静", text(rows.getChildAt(0), R.id.tvschedule));
		assertEquals("提车", text(rows.getChildAt(0), R.id.tvtype));
		assertEquals(View.VISIBLE, cell(cal, 15).findViewById(R.id.ivschedule).getVisibility());
		rows.getChildAt(0).performClick();
		// Clicking a row opens the reminder's screen with the Schedule in "_Schedule"; its month
		// is stored 1-based, so next month's number plus day 15.
		Schedule opened = (Schedule) shadowOf(cal).getNextStartedActivity().getSerializableExtra("_Schedule");
		assertEquals(month.get(Calendar.MONTH) + 1, opened.getMonth());
		assertEquals(15, opened.getDay());
	}

	@Test
	public void listsTheChosenDaysRemindersAndTodayReturnsToToday() {
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 8);
		today.set(Calendar.MINUTE, 30);
		// Writes a reminder at 08:30 today straight into the table, with a remind offset of 0.
		saved(501, "刘洋", "到店", today, 0);
		Calendar other = (Calendar) today.clone();
		// Moves other to a different day of the same month: day 1, or day 2 when today is the 1st.
		other.set(Calendar.DATE, today.get(Calendar.DATE) == 1 ? 2 : 1);
		saved(503, "杨帆", "试驾", other, 0);
		// A day with nothing saved: 3, or 4 when today is the 3rd; since other is 1 or 2, the two
		// never coincide.
		int empty = today.get(Calendar.DATE) == 3 ? 4 : 3;
		// Without extras the calendar opens on today and lists today's reminders.
		CalendarActivity cal = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		LinearLayout rows = (LinearLayout) cal.findViewById(R.id.schedulelayout);
		assertEquals(1, rows.getChildCount());
		assertEquals("08:30", text(rows.getChildAt(0), R.id.tvtime));
		assertEquals("刘洋", text(rows.getChildAt(0), R.id.tvschedule));
		assertEquals(View.VISIBLE, cell(cal, other.get(Calendar.DATE)).findViewById(R.id.ivschedule).getVisibility());
		// A day without reminders keeps its marker INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, cell(cal, empty).findViewById(R.id.ivschedule).getVisibility());

		cell(cal, other.get(Calendar.DATE)).findViewById(R.id.tvday).performClick();
		assertEquals(1, rows.getChildCount());
		assertEquals("杨帆", text(rows.getChildAt(0), R.id.tvschedule));
		cell(cal, empty).findViewById(R.id.tvday).performClick();
		assertEquals(View.VISIBLE, cal.findViewById(R.id.tvnoschedule).getVisibility());
		// The today button moves the selection back to today, so today's reminder row returns.
		cal.findViewById(R.id.tvtoday).performClick();
		assertEquals("刘洋", text(rows.getChildAt(0), R.id.tvschedule));
	}
}
