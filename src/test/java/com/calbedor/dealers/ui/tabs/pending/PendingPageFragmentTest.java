/*
 * Checks the pending-leads tab in MainActivity: its list, the tab's count badge, refetching and
 * the more menu. setUp logs in and waits until the three seeded leads show. handledElsewhere marks
 * the lead of customer 506 as handled on the server, so a refetch drops the first name and cuts
 * the badge from 3 to 2. Two tests reach that refetch in different ways, one by a pull and one by
 * a resume more than ten hours after the last fetch. menuTarget opens the popup afresh for each
 * item, because picking an item closes it.
 */
package com.calbedor.dealers.ui.tabs.pending;

import static com.calbedor.dealers.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.TestSupport;
import com.calbedor.dealers.server.ServerState;
import com.calbedor.dealers.server.StubServer;
import com.calbedor.dealers.ui.MainActivity;
import com.calbedor.dealers.ui.tabs.calendar.activity.AddSchedule;
import com.calbedor.dealers.ui.tabs.customer.activity.CustomerBaseInfoActivity;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.ui.tabs.me.CheckCodeActivity;
import com.calbedor.dealers.util.SPHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PendingPageFragmentTest {

	private StubServer server;
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private ListView list;

	@Before
	public void setUp() {
		server = TestSupport.reset();
		controller = Robolectric.buildActivity(MainActivity.class, TestSupport.login("13800138000", "123456")).setup();
		main = controller.get();
		list = (ListView) main.findViewById(R.id.pendinglistview);
		waitUntil(() -> names().equals("周婷,黄磊,吴刚"));// newest lead first
	}

	private String names() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {// the footer aside
			sb.append(sb.length() > 0 ? "," : "").append(((Customer) list.getItemAtPosition(i)).getCustomerName());
		}
		return sb.toString();
	}

	private String badge() {
		TextView count = (TextView) main.findViewById(R.id.pendingnewcount);
		// A hidden badge reads as an empty string, so the tests compare text only.
		return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
	}

	// a colleague handles 周婷's lead meanwhile
	private void handledElsewhere() {
		synchronized (server.state()) {
			for (ServerState.Lead l : server.state().leads) {
				// Customer 506's lead is the one listed first.
				if (l.cid == 506) l.handled = true;
			}
		}
	}

	@Test
	public void theTabCountsTheLeads() {
		assertEquals("3", badge());
	}

	// drags the list down past the refresh bar and lets go, as a finger does
	private void pull() {
		// The finger goes down at y=20 and moves in 20-pixel steps from 40 to 600. Event time
		// advances one millisecond per pixel, and the finger lifts at y=600 after 620 ms.
		View pullview = main.findViewById(R.id.pullview);
		long t = SystemClock.uptimeMillis();
		pullview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		for (int y = 40; y <= 600; y += 20) {
			pullview.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pullview.dispatchTouchEvent(MotionEvent.obtain(t, t + 620, MotionEvent.ACTION_UP, 100, 600, 0));
	}
	@Test
	public void pullingDownFetchesTheListAgain() throws Exception {
		handledElsewhere();
		pull();
		// Both the list and the badge must change before the wait ends.
		TestSupport.waitStepping(() -> names().equals("黄磊,吴刚") && badge().equals("2"));
	}

	@Test
	public void comingBackTenHoursAfterTheLastFetchFetchesTheListAgain() throws Exception {
		handledElsewhere();
		// A resume soon after the last fetch must not fetch again. After half a second of real
		// time and a second of main-looper time, all three names still show.
		controller.pause().resume();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("周婷,黄磊,吴刚", names());
		// the app's clock is the host's: the last fetch moves back instead
		SPHelper.getInstance().commitLong("LastPullPending", System.currentTimeMillis() - 36000001L);
		// 36000001 ms is ten hours plus one millisecond, so this resume finds the last fetch just
		// past ten hours old and fetches.
		controller.pause().resume();
		waitUntil(() -> names().equals("黄磊,吴刚") && badge().equals("2"));
	}

	@Test
	public void theMoreMenuAddsACustomerOrAReminderOrChecksACode() {
		// Each menu item starts its own screen.
		assertEquals(CustomerBaseInfoActivity.class.getName(), menuTarget(R.id.addnewcustomer));
		assertEquals(AddSchedule.class.getName(), menuTarget(R.id.llremind));
		assertEquals(CheckCodeActivity.class.getName(), menuTarget(R.id.llcode));
	}

	private String menuTarget(int item) {
		main.findViewById(R.id.btnmore).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(item).performClick();
		assertFalse(menu.isShowing());
		// Returns the class the item started, so the test can compare it with the expected screen.
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}
}
