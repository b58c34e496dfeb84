package com.calbedor.dealers.ui.tabs.customer;

import static com.calbedor.dealers.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.calbedor.dealers.R;
import com.calbedor.dealers.TestSupport;
import com.calbedor.dealers.db.ContactDb;
import com.calbedor.dealers.handler.SyncContactsHandler;
import com.calbedor.dealers.server.ServerState;
import com.calbedor.dealers.server.StubServer;
import com.calbedor.dealers.ui.MainActivity;
import com.calbedor.dealers.ui.tabs.customer.activity.CustomerBaseInfoActivity;
import com.calbedor.dealers.ui.tabs.customer.activity.CustomerDetailActivity;
import com.calbedor.dealers.ui.tabs.customer.activity.ForwordActivity;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomerListsTest {

	private MainActivity main;

	@Before
	public void setUp() {
		TestSupport.reset();
		// Every test starts on the customer tab, logged in.
		main = Robolectric.buildActivity(MainActivity.class, TestSupport.login("13800138000", "123456")).setup().get();
		main.findViewById(R.id.customertab).performClick();
	}

	/** The names the list shows, section headers included (their text), in order. */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView builds a fresh row each time, so the texts are read from rows
			// that have not been reused.
			View row = adapter.getView(i, null, list);
			TextView name = (TextView) row.findViewById(R.id.txtname);
			if (name == null) name = (TextView) row.findViewById(R.id.tvname);
			if (name == null) name = (TextView) row.findViewById(R.id.tvheader);
			// Rows without any of the three text views, such as the level list's trailing row,
			// count as "".
			names.add(name == null ? "" : name.getText().toString());
		}
		return names;
	}

	/** Touches the letter index on the letter at i of n, as a finger does. */
	private static void touchIndex(View index, int i, int n) {
		View bar = ((ViewGroup) index).getChildAt(1);
		// Touch the middle of the i-th of n equal bands: with i=2, n=5 and height 500, y is 250.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, (i + 0.5f) * bar.getHeight() / n, 0));
	}

	@Test
	public void browsesRecentByLevelAndAllAndOpensTheDetail() {
		ListView recent = (ListView) main.findViewById(R.id.recentlistview);
		// The list loads off the main thread, so wait for its count.
		waitUntil(() -> recent.getAdapter().getCount() == 6);
		assertEquals(Arrays.asList("陈静", "刘总", "吴刚", "孙悦", "杨帆", "赵敏"), names(recent));
		// Position 1 is 刘总, customer 501.
		recent.performItemClick(null, 1, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(CustomerDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(501, ((Customer) detail.getSerializableExtra("_Customer")).getCustomerId());

		main.findViewById(R.id.tablevel).performClick();
		waitUntil(() -> main.findViewById(R.id.levelindex) != null);
		ListView level = (ListView) main.findViewById(R.id.lvcustomerlist);
		assertEquals(Arrays.asList("H级", "陈静", "A级", "刘总", "孙悦", "B级", "吴刚", "杨帆", "C级", "赵敏", ""), names(level));
		// The third of five level letters brings the B级 header at position 5 to the top.
		touchIndex(main.findViewById(R.id.levelindex), 2, 5);
		waitUntil(() -> level.getFirstVisiblePosition() == 5);
		// Position 4 is 孙悦, customer 509.
		level.performItemClick(null, 4, 0);
		assertEquals(509, ((Customer) shadowOf(main).getNextStartedActivity().getSerializableExtra("_Customer")).getCustomerId());

		main.findViewById(R.id.tabcustomers).performClick();
		waitUntil(() -> main.findViewById(R.id.letterindex) != null);
		ListView all = (ListView) main.findViewById(R.id.lvcustomerlist);
		waitUntil(() -> all.getAdapter().getCount() == 12);
		assertEquals(Arrays.asList("C", "陈静", "L", "刘总", "S", "孙悦", "W", "吴刚", "Y", "杨帆", "Z", "赵敏"), names(all));
		// Letter 18 of 27 brings the S header at position 4 to the top.
		touchIndex(main.findViewById(R.id.letterindex), 18, 27);
		waitUntil(() -> all.getFirstVisiblePosition() == 4);
		// Position 9 is 杨帆, customer 503.
		all.performItemClick(null, 9, 0);
		assertEquals(503, ((Customer) shadowOf(main).getNextStartedActivity().getSerializableExtra("_Customer")).getCustomerId());
	}

	@Test
	public void allListShowsEachGroupOnceWhenDataChangesWhileItLoads() {
		main.findViewById(R.id.tabcustomers).performClick();
		// The data changes while the all list is still loading; each group header must still
		// appear only once.
		ContactDb.getInstance().updateState(501, 1);
		waitUntil(() -> main.findViewById(R.id.letterindex) != null);
		ListView all = (ListView) main.findViewById(R.id.lvcustomerlist);
		waitUntil(() -> all.getAdapter().getCount() == 12);
		long settled = System.currentTimeMillis() + 1000;
		// Wait one more second so any second load has finished before the rows are compared.
		waitUntil(() -> System.currentTimeMillis() > settled);
		assertEquals(Arrays.asList("C", "陈静", "L", "刘总", "S", "孙悦", "W", "吴刚", "Y", "杨帆", "Z", "赵敏"), names(all));
	}

	/** Long-presses the row at position and taps the dialog's button with this text. */
	private static void longPress(ListView list, int position, String button) {
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
		ViewGroup btns = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.btns);
		for (int i = 0; i < btns.getChildCount(); i++) {
			if (((TextView) btns.getChildAt(i)).getText().toString().equals(button)) btns.getChildAt(i).performClick();
		}
	}

	@Test
	public void longPressForwardsOrDeletesButNotWhileALeadIsPending() throws Exception {
		ListView recent = (ListView) main.findViewById(R.id.recentlistview);
		waitUntil(() -> recent.getAdapter().getCount() == 6);
		// Position 2, 吴刚, has a pending lead, so both forward and delete are refused and nothing
		// is started.
		longPress(recent, 2, "转发");
		assertEquals("尚有未处理的线索", ShadowToast.getTextOfLatestToast());
		longPress(recent, 2, "删除");
		assertEquals("尚有未处理的线索", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		longPress(recent, 1, "转发");
		Intent forward = shadowOf(main).getNextStartedActivity();
		assertEquals(ForwordActivity.class.getName(), forward.getComponent().getClassName());
		assertEquals(501, ((Customer) forward.getSerializableExtra("_Customer")).getCustomerId());

		main.findViewById(R.id.tablevel).performClick();
		waitUntil(() -> main.findViewById(R.id.levelindex) != null);
		ListView level = (ListView) main.findViewById(R.id.lvcustomerlist);
		// Position 1 is 陈静, the only H级 row, so deleting it also removes the H级 header.
		longPress(level, 1, "删除");
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定删除陈静?", ((TextView) confirm.findViewById(R.id.tvmsg)).getText().toString());
		confirm.findViewById(R.id.oklayout).performClick();
		waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList("A级", "刘总", "孙悦", "B级", "吴刚", "杨帆", "C级", "赵敏", ""), names(level));
		ServerState state = StubServer.start().state();
		// The stub server's state is read under its own lock.
		synchronized (state) {
			assertNull(state.customer(502));
		}
		// the next sync keeps it away, and is done only once that is stored
		synchronized (ContactDb.getInstance()) {// the storing waits
			SyncContactsHandler.getInstance().start();
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(SyncContactsHandler.getInstance().getIsLoading());
		}
		waitUntil(() -> !SyncContactsHandler.getInstance().getIsLoading());
		assertFalse(ContactDb.getInstance().isExist(502));
		assertEquals(5, ContactDb.getInstance().getAllCount());
	}

	@Test
	public void tabMenuAddsACustomerWhoShowsInTheListAfterTheSync() {
		ListView recent = (ListView) main.findViewById(R.id.recentlistview);
		waitUntil(() -> recent.getAdapter().getCount() == 6);
		main.findViewById(R.id.btnmore).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.addnewcustomer).performClick();
		CustomerBaseInfoActivity add = Robolectric.buildActivity(CustomerBaseInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("保存", ((TextView) add.findViewById(R.id.tvsave)).getText().toString());
		((EditText) add.findViewById(R.id.etname)).setText("马超");
		((EditText) add.findViewById(R.id.etphone)).setText("1391111001a");
		// The phone check runs as the text changes, before any save.
		assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.etphone)).setText("13911110009");
		add.findViewById(R.id.tvsave).performClick();
		// 13911110009 already belongs to a customer, so the screen stays open.
		waitUntil(() -> "该客户已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());

		((EditText) add.findViewById(R.id.etphone)).setText("13911110010");
		add.findViewById(R.id.tvsave).performClick();
		waitUntil(add::isFinishing);
		SyncContactsHandler.getInstance().start();
		// The new customer reaches the list only through the sync, and shows first.
		waitUntil(() -> recent.getAdapter().getCount() == 7);
		assertEquals("马超", names(recent).get(0));
		assertEquals("13911110010", ContactDb.getInstance().getCustomerById(((Customer) recent.getAdapter().getItem(0)).getCustomerId()).getCustomerPhone());
	}

	@Test
	public void levelListLoadsItsNextPageAtTheBottom() {
		ServerState state = StubServer.start().state();
		synchronized (state) {
			for (int i = 0; i < 150; i++) {
				// The fields that are the same for every row come from the JSON; cid, name and
				// phone are set per row below.
				ServerState.Customer c = JSON.parseObject("{sid:1001,did:10,alias:'',mobilelocation:'',specname:'',marklevel:3,tracestate:1,lasttracerecord:'',listed:true}", ServerState.Customer.class);
				c.cid = 30000 + i;
				c.name = "客户" + i;
				// 13900001000 plus i gives 150 distinct 11-digit numbers.
				c.phone = String.valueOf(13900001000L + i);
				c.updated = System.currentTimeMillis();
				state.customers.add(c);
			}
		}
		main.findViewById(R.id.tablevel).performClick();
		waitUntil(() -> main.findViewById(R.id.levelindex) != null);
		ListView level = (ListView) main.findViewById(R.id.lvcustomerlist);
		SyncContactsHandler.getInstance().start();
		// The count is 4 headers, the rows and 1 trailing row; the first page holds 104 of the 156
		// customers (6 + 150).
		waitUntil(() -> level.getAdapter().getCount() == 4 + 104 + 1);
		// Selecting the last row reaches the bottom, which loads the next page.
		level.setSelection(level.getAdapter().getCount() - 1);
		waitUntil(() -> level.getAdapter().getCount() == 4 + 156 + 1);
	}
}
