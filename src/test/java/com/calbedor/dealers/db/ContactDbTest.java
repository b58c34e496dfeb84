/*
 * Robolectric tests of the per-user customer database after logging in against the reset stub
 * server: fuzzy search over synced customers and pending leads, the open cursor of recent
 * contacts, and separation between accounts. Each test starts from TestSupport.reset, so seed data
 * and the app's singletons come fresh.
 */
package com.calbedor.dealers.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.calbedor.dealers.TestSupport;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.ui.tabs.pending.entity.CustomerJsonLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactDbTest {

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	/**
	 * Reduces a result list to its customer ids in list order, so assertions compare plain
	 * integers; an exact list such as [504] also proves nothing else matched.
	 */
	private static List<Integer> ids(List<Customer> customers) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Customer c : customers) {
			ids.add(c.getCustomerId());
		}
		return ids;
	}

	/** What the search screen finds in the synced customers and the pending leads. */
	@Test
	public void searchMatchesPinyinInitialsFullPinyinNoteNameNameAndPhone() {
		TestSupport.login("13800138000", "123456");
		ContactDb contacts = ContactDb.getInstance();
		assertTrue(ids(contacts.fuzzyQuery("ly")).contains(501));// 刘洋's initials
		assertTrue(ids(contacts.fuzzyQuery("liuzong")).contains(501));// his note name 刘总
		assertTrue(ids(contacts.fuzzyQuery("chenj")).contains(502));// 陈静
		assertTrue(ids(contacts.fuzzyQuery("帆")).contains(503));
		assertEquals("[504]", ids(contacts.fuzzyQuery("13911110004")).toString());

		PendingCacheDB.getInstance();// made on the main thread, as the main screen does before any load
		// Fills the pending cache the way the screens do, through the app's HttpRequest and its
		// parser; TestSupport.get returns only once the response or error has been delivered.
		TestSupport.get(UrlHelper.makeGetPendingListUrl(), CustomerJsonLoader.class);
		assertTrue(ids(PendingCacheDB.getInstance().fuzzyQuery("hl")).contains(505));// 黄磊
		assertEquals("[506]", ids(PendingCacheDB.getInstance().fuzzyQuery("13911110006")).toString());
	}

	@Test
	public void recentContactsCursorIsHandedOverOpenNewestFirst() {
		TestSupport.login("13800138000", "123456");
		Cursor recent = ContactDb.getInstance().getLastContactCustomerCursor();
		assertTrue(recent.moveToFirst());
		// The cursor's first row and the list form's first element must be the same customer,
		// tying both queries to one newest-first order.
		assertEquals(ContactDb.getInstance().getLastContactCustomer().get(0).getCustomerId(), ContactDb.getInstance().cursorToCustomer(recent).getCustomerId());
		// The cursor is handed to the caller open, so the test closes it.
		recent.close();
	}

	/** The per-user DB is named by the phone AccountDB holds: another account doesn't see the first one's customers. */
	@Test
	public void eachAccountKeepsItsOwnCustomers() {
		TestSupport.login("13800138000", "123456");
		assertNotNull(ContactDb.getInstance().getCustomerById(501));
		TestSupport.login("13800138001", "123456");
		assertEquals("13800138001", AccountDB.getInstance().getPhone());
		assertEquals(1002, AccountDB.getInstance().getUserID());
		assertNull(ContactDb.getInstance().getCustomerById(501));
		assertNotNull(ContactDb.getInstance().getCustomerById(508));
	}
}
