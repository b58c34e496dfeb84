/*
 * Tests the notice list, the detail screen and read tracking against the stub server's three
 * seeded notices. Each test resets the server and logs in. open() builds NoticeActivity and waits
 * for its loading view to go, so the list is filled before any assertion. Read state is checked in
 * three places: ReadInfoDB under NOTICE_READ, the highest fetched id in SPHelper's "NoticeLastId",
 * and the Me tab's dot in MainActivity, which goes once the detail screen's broadcast arrives.
 */
package com.calbedor.dealers.ui.tabs.me;

import static com.calbedor.dealers.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.TestSupport;
import com.calbedor.dealers.db.ReadInfoDB;
import com.calbedor.dealers.server.ServerState;
import com.calbedor.dealers.server.StubServer;
import com.calbedor.dealers.ui.MainActivity;
import com.calbedor.dealers.ui.tabs.me.entity.NoticeEntity;
import com.calbedor.dealers.util.SPHelper;
import com.calbedor.dealers.widget.MyRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {

	/**
	 * Kept so the first test can start MainActivity with the logged-in intent; the other tests
	 * only need the login itself.
	 */
	private Intent loggedIn;

	@Before
	public void setUp() {
		TestSupport.reset();
		loggedIn = TestSupport.login("13800138000", "123456");
	}

	private static MyRefreshListView list(NoticeActivity n) {
		return (MyRefreshListView) n.findViewById(R.id.lvnotice);
	}

	private static NoticeActivity open() {
		NoticeActivity n = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		waitUntil(() -> n.findViewById(R.id.loading).getVisibility() == View.GONE);
		return n;
	}

	private static String title(NoticeActivity n, int position) {
		// Reads the entity straight from the list's adapter field, without going through the
		// view's rows.
		return ((NoticeEntity) list(n).adapter.getItem(position)).getnTitle();
	}

	@Test
	public void listsNewestFirstAndDetailMarksReadAndClearsDot() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, loggedIn).setup().get();
		// The dot shows before anything is opened, because all three notices are still unread.
		waitUntil(() -> main.findViewById(R.id.menewcount).getVisibility() == View.VISIBLE);
		NoticeActivity n = open();
		assertEquals(3, list(n).adapter.getCount());
		// Rows are ordered newest first: row 0 is notice 3, row 1 is notice 2 (as the detail
		// intent shows) and row 2 is notice 1.
		assertEquals("新版本功能介绍 端午节期间服务安排 系统升级通知", title(n, 0) + " " + title(n, 1) + " " + title(n, 2));
		// 3 is the highest id fetched; the default 1 is returned only if the key is missing.
		assertEquals(3, SPHelper.getInstance().getInt("NoticeLastId", 1));
		// The mark-read control shows while any notice is unread.
		assertEquals(View.VISIBLE, n.findViewById(R.id.tvhandle).getVisibility());

		// Position 1 is notice 2, so only id 2 is recorded as read.
		list(n).performItemClick(null, 1, 1);
		assertEquals(Arrays.asList(2), ReadInfoDB.getInstance().getAll(ReadInfoDB.NOTICE_READ));
		// A fresh row view from the adapter shows the read title in grey.
		TextView row = (TextView) list(n).adapter.getView(1, null, list(n)).findViewById(R.id.tv_title);
		assertEquals(n.getResources().getColor(R.color.grey), row.getCurrentTextColor());
		Intent detail = shadowOf(n).getNextStartedActivity();
		assertEquals(2, detail.getIntExtra("NoticeId", 0));

		NoticeDetailActivity d = Robolectric.buildActivity(NoticeDetailActivity.class, detail).setup().get();
		TextView tvtitle = (TextView) d.findViewById(R.id.tv_title);
		// The detail loads asynchronously, so the test waits for the title before comparing.
		waitUntil(() -> tvtitle.getText().length() > 0);
		assertEquals("端午节期间服务安排", tvtitle.getText().toString());
		assertEquals("端午节期间线索照常分配，请及时处理待办客户。", ((TextView) d.findViewById(R.id.tvcontent)).getText().toString().trim());
		// its broadcast: the Me tab's dot goes
		waitUntil(() -> main.findViewById(R.id.menewcount).getVisibility() == View.INVISIBLE);
	}

	@Test
	public void markAllReadThenReopenedListHasNothingToMark() {
		NoticeActivity n = open();
		TextView tvhandle = (TextView) n.findViewById(R.id.tvhandle);
		// The first tap enters select mode: the label becomes "取消" and the mark-all button
		// appears.
		tvhandle.performClick();
		assertEquals("取消", tvhandle.getText().toString());
		assertEquals(View.VISIBLE, n.findViewById(R.id.tvread).getVisibility());
		n.findViewById(R.id.tvread).performClick();
		assertEquals("成功", ShadowToast.getTextOfLatestToast());
		// With nothing left unread, the control hides itself.
		assertEquals(View.GONE, tvhandle.getVisibility());
		List<Integer> read = ReadInfoDB.getInstance().getAll(ReadInfoDB.NOTICE_READ);
		assertTrue(read.size() == 3 && read.containsAll(Arrays.asList(1, 2, 3)));

		// A new list instance reads the same ReadInfoDB, so its control starts hidden.
		assertEquals(View.GONE, open().findViewById(R.id.tvhandle).getVisibility());
	}

	@Test
	public void emptyListShowsHintAndTapReloads() {
		ServerState s = StubServer.start().state();
		List<ServerState.Notice> seed;
		// The seed is copied before the list is cleared, so the same notices can be put back after
		// the empty screen is checked.
		synchronized (s) {
			seed = new ArrayList<ServerState.Notice>(s.notices);
			s.notices.clear();
		}
		NoticeActivity n = open();
		assertEquals(View.VISIBLE, n.findViewById(R.id.nodata).getVisibility());
		assertEquals("下拉刷新公告列表", ((TextView) n.findViewById(R.id.tvnodata)).getText().toString());
		synchronized (s) {
			s.notices.addAll(seed);
		}
		// Tapping the empty view reloads; the list refills to 3 rows and the hint hides.
		n.findViewById(R.id.nodata).performClick();
		waitUntil(() -> list(n).adapter.getCount() == 3);
		assertEquals(View.GONE, n.findViewById(R.id.nodata).getVisibility());
	}

	@Test
	public void pullingTwiceShowsANewNoticeOnceAtTheTop() throws Exception {
		NoticeActivity n = open();
		ServerState s = StubServer.start().state();
		synchronized (s) {
			ServerState.Notice notice = new ServerState.Notice();
			notice.aid = 4;
			notice.title = "六月销售冲刺";
			// A notice with empty content still lists.
			notice.content = "";
			s.notices.add(notice);
		}
		InvoiceActivityTest.pull(n.findViewById(R.id.pvnotice));
		// Two pulls give 4 rows, not 5: the second fetch adds nothing twice, and notice 4 goes
		// above notice 3.
		InvoiceActivityTest.pull(n.findViewById(R.id.pvnotice));
		assertEquals(4, list(n).adapter.getCount());
		assertEquals("六月销售冲刺 新版本功能介绍", title(n, 0) + " " + title(n, 1));
	}
}
