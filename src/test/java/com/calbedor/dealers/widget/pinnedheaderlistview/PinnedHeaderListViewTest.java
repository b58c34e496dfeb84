/*
 * Seeds the account with five customers and checks the two sectioned lists that put a header row
 * before each section: the customer picker and the level tab. Header rows and the level tab's
 * footer must do nothing when clicked. Customer rows must map back past the headers to the right
 * customer. setUp unlists every seeded customer first, so at login only these five load.
 */
package com.calbedor.dealers.widget.pinnedheaderlistview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calbedor.dealers.R;
import com.calbedor.dealers.TestSupport;
import com.calbedor.dealers.server.ServerState;
import com.calbedor.dealers.ui.tabs.customer.SubLevelPageFragment;
import com.calbedor.dealers.ui.tabs.customer.activity.ContactsActivity;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Rows of the sectioned customer lists (ContactsAdapter, CustomerLevelListAdapter): a header row before each section's customers. */
@RunWith(RobolectricTestRunner.class)
public class PinnedHeaderListViewTest {

	/**
	 * Fills every field, giving empty strings rather than nulls, and builds each phone number from
	 * the cid.
	 */
	private static ServerState.Customer customer(int cid, String name, String alias, int marklevel, int forecastlevel) {
		ServerState.Customer c = new ServerState.Customer();
		c.cid = cid;
		c.sid = 1001;
		c.did = 10;
		c.name = name;
		c.alias = alias;
		c.phone = "1390000" + cid;
		c.mobilelocation = c.specname = c.telphone = c.qq = c.wechat = c.lasttracerecord = "";
		c.marklevel = marklevel;
		c.forecastlevel = forecastlevel;
		c.tracestate = 1;
		c.contacttime = 1748831400000L;
		c.listed = true;
		return c;
	}

	/** The account's customers are just these when it logs in. */
	@Before
	public void setUp() {
		ServerState state = TestSupport.reset().state();
		synchronized (state) {
			for (ServerState.Customer c : state.customers) {
				c.listed = false;
			}
			// An unmarked customer falls back to its forecast level: 701 (mark 0, forecast 2)
			// lands in A with 703 (mark 2). With both levels 0, 704 goes under #.
			state.customers.add(customer(701, "陈晨", "", 0, 2));
			state.customers.add(customer(702, "蔡明", "", 1, 1));
			state.customers.add(customer(703, "王芳", "", 2, 2));
			state.customers.add(customer(704, "8号客户", "", 0, 0));
			state.customers.add(customer(705, "李雷", "Amy", 3, 3));
		}
		TestSupport.login("13800138000", "123456");
	}

	/** The customer picker (reminders, invoices): A: Amy | C: 蔡明 陈晨 | W: 王芳 | #: 8号客户. */
	@Test
	public void pickerMapsRowsPastTheHeadersAndEachIndexLetterToItsSection() {
		ContactsActivity picker = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		PinnedHeaderListView list = (PinnedHeaderListView) picker.findViewById(R.id.lvcustomer);
		// 9 rows: 5 customers plus the A, C, W and # headers.
		assertEquals(9, list.getCount());
		View bar = ((ViewGroup) picker.findViewById(R.id.letter_listview)).getChildAt(1);
		// The index bar is split into 27 slots, A to Z and #. A touch at 22.5/27 of its height is
		// slot 22, W, which selects the W header at position 5.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 22.5f * bar.getHeight() / 27, 0));// W
		assertEquals(5, list.getSelectedItemPosition());
		// Slot 26 is #, the header at position 7.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 26.5f * bar.getHeight() / 27, 0));// #
		assertEquals(7, list.getSelectedItemPosition());

		// Position 2 is the C header, and clicking it leaves the picker open. Position 4 is the
		// second C customer, 701, which closes the picker with that customer as the result.
		list.performItemClick(null, 2, 2);// the C header
		assertFalse(picker.isFinishing());
		list.performItemClick(null, 4, 4);
		assertTrue(picker.isFinishing());
		Intent picked = shadowOf(picker).getResultIntent();
		assertEquals(701, ((Customer) picked.getSerializableExtra("_Customer")).getCustomerId());
	}

	/** The level tab, a footer after the rows: H: 蔡明 | A: 陈晨 (unmarked, forecast A) 王芳 | B: Amy | #: 8号客户 | footer. */
	@Test
	public void levelListMapsRowsPastTheHeadersAndIgnoresItsFooter() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		SubLevelPageFragment level = new SubLevelPageFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, level).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		PinnedHeaderListView list = (PinnedHeaderListView) level.getView().findViewById(R.id.lvcustomerlist);
		// 10 rows: 5 customers, the H, A, B and # headers, and the footer at position 9.
		assertEquals(10, list.getCount());
		list.performItemClick(null, 9, 9);
		list.performItemClick(null, 2, 2);
		// Neither the footer click nor the A header at position 2 starts a screen.
		assertNull(shadowOf(host).getNextStartedActivity());
		// Position 4 is the second customer under A, 703.
		list.performItemClick(null, 4, 4);
		assertEquals(703, ((Customer) shadowOf(host).getNextStartedActivity().getSerializableExtra("_Customer")).getCustomerId());
	}
}
