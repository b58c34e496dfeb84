/*
 * Checks the deal history list opened from the Me tab. history() logs in with a given phone,
 * clicks through to the deal history row and builds InvoiceActivity from the recorded intent. One
 * seeded account has two deals, shown latest first under a count line; the other has none and gets
 * the empty view. pull() replays a finger drag on the pull-to-refresh view and waits until its bar
 * has closed. It is used to check that a refresh with the server down shows the network toast.
 */
package com.calbedor.dealers.ui.tabs.me;

import static com.calbedor.dealers.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.TestSupport;
import com.calbedor.dealers.server.StubServer;
import com.calbedor.dealers.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class InvoiceActivityTest {

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	/** Logs in, opens the Me tab and its deal history row. */
	private InvoiceActivity history(String phone) {
		// Both accounts used here share the password, so only the phone is passed in.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.login(phone, "123456")).setup().get();
		main.findViewById(R.id.metab).performClick();
		main.findViewById(R.id.rlinvoice).performClick();
		return Robolectric.buildActivity(InvoiceActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	@Test
	public void showsOwnDealsLatestFirstWithTheirCount() {
		InvoiceActivity history = history("13800138000");
		TextView sum = (TextView) history.findViewById(R.id.tvsum);
		// Polls because the list loads asynchronously; the count line reads 2 deals for this
		// account.
		waitUntil(() -> sum.getText().toString().equals("共计2条成交记录"));
		ListView list = (ListView) history.findViewById(R.id.rlvinvoice);
		// getView builds row 0 straight from the adapter, without waiting for layout, to read its
		// fields; row 0 holds the most recent deal.
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("孙悦", ((TextView) first.findViewById(R.id.tvname)).getText().toString());
		assertEquals("2024款 途观L 330TSI 两驱智享版", ((TextView) first.findViewById(R.id.tvspec)).getText().toString());
		assertEquals("2025-05-24", ((TextView) first.findViewById(R.id.tvcjtime)).getText().toString());
		// The empty view stays hidden when there are deals.
		assertEquals(View.GONE, history.findViewById(R.id.nodata).getVisibility());
	}

	@Test
	public void noDealsShowsTheEmptyView() {
		InvoiceActivity history = history("13800138001");
		View nodata = history.findViewById(R.id.nodata);
		waitUntil(() -> nodata.getVisibility() == View.VISIBLE);
		// The empty view's text invites a pull to refresh.
		assertEquals("下拉刷新成交记录列表", ((TextView) nodata.findViewById(R.id.tvnodata)).getText().toString());
		// The count bar is INVISIBLE rather than GONE when there are no deals.
		assertEquals(View.INVISIBLE, history.findViewById(R.id.llsum).getVisibility());
	}

	/** Drags the list down past the refresh bar and lets go, as a finger does, then waits until the bar has closed again. */
	static void pull(View pullview) throws Exception {
		// Every event shares down time t and its event time grows with y, so the move at y = 40 is
		// at t + 40 and the release at t + 620.
		long t = SystemClock.uptimeMillis();
		// Press at (100, 20).
		pullview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		// Moves every 20 pixels from 40 to 600, 29 moves in all, before the release at 600, a drag
		// of 580 pixels.
		for (int y = 40; y <= 600; y += 20) {
			pullview.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pullview.dispatchTouchEvent(MotionEvent.obtain(t, t + 620, MotionEvent.ACTION_UP, 100, 600, 0));
		// Child 0 of the pull view is the refresh bar, which must be showing right after the
		// release.
		View bar = ((ViewGroup) pullview).getChildAt(0);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// until it has closed and stopped: hidden, and no step of its animation due
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// waitStepping runs until the bar is INVISIBLE and the main looper has nothing due. A next
		// scheduled time of 0, or one later than the current uptime, counts as nothing due.
		TestSupport.waitStepping(() -> bar.getVisibility() == View.INVISIBLE
				&& !(looper.getNextScheduledTaskTime().toMillis() > 0 && looper.getNextScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis()));
	}

	@Test
	public void pullWithoutNetworkClosesTheRefreshBar() throws Exception {
		InvoiceActivity history = history("13800138000");
		// Waits for the first load to fill the count before the server goes down, so only the
		// pull's request meets the failure.
		waitUntil(() -> ((TextView) history.findViewById(R.id.tvsum)).getText().length() > 0);
		// With down set on the stub server, the pull's request fails and the network toast is
		// expected.
		StubServer.start().down = true;
		pull(history.findViewById(R.id.pvinvoice));
		assertEquals("网络不给力，请稍后再试", ShadowToast.getTextOfLatestToast());
	}
}
