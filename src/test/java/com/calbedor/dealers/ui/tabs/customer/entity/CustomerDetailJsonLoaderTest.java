package com.calbedor.dealers.ui.tabs.customer.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calbedor.dealers.TestSupport;
import com.calbedor.dealers.db.ContactDb;
import com.calbedor.dealers.db.FollowupDB;
import com.calbedor.dealers.db.PendingCacheDB;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.server.ServerState;
import com.calbedor.dealers.volley.entry.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The customer's detail as the detail, check-code and invoice screens load it: into ContactDb and FollowupDB. */
@RunWith(RobolectricTestRunner.class)
public class CustomerDetailJsonLoaderTest {

	@Test
	public void detailReplacesTheSyncedFollowupsKeepsTheUnsentOnesAndUpdatesTheCustomer() {
		ServerState state = TestSupport.reset().state();
		TestSupport.login("13800138000", "123456");
		PendingCacheDB.getInstance();// made on the main thread, as the main screen does before any load
		Followup unsent = new Followup();// saved while offline, not yet sent
		unsent.setCid(502);
		unsent.setType(3000);
		// Backflag 1 marks a record the server has not yet accepted.
		unsent.setBackflag(1);
		unsent.setDatetime(System.currentTimeMillis());
		unsent.setData("电话回访");
		FollowupDB.getInstance().addFollowup(unsent);
		int remote;
		synchronized (state) {
			state.customer(502).alias = "老陈";// edited on another device
			state.customer(502).qq = "80001";
			// Each trace, contact, lead and deal of customer 502 on the server becomes one local
			// followup.
			remote = state.traces(502).size() + state.contacts(502).size();
			for (ServerState.Lead l : state.leads) {
				remote += l.cid == 502 ? 1 : 0;
			}
			for (ServerState.Deal d : state.deals) {
				remote += d.cid == 502 ? 1 : 0;
			}
		}

		for (int i = 0; i < 2; i++) {// the detail opened twice
			assertEquals(0, ((Response) TestSupport.get(UrlHelper.makeGetCPSDetailUrl(502), CustomerDetailJsonLoader.class)).getReturnCode());
		}
		List<Followup> all = FollowupDB.getInstance().getAllByCid(502);
		// Loading twice replaces the synced records rather than adding them again; only the one
		// unsent record is kept on top.
		assertEquals(remote + 1, all.size());
		List<Integer> types = new ArrayList<Integer>();
		for (Followup f : all) {
			types.add(f.getType());
		}
		assertTrue(types.toString(), types.contains(3000) && types.contains(2008) && types.contains(1004));// trace, 购车码验证, 400 lead
		// Only the unsent record still waits to be sent.
		assertEquals(1, FollowupDB.getInstance().getAllNeedsSyncFollowup().size());

		Customer chen = ContactDb.getInstance().getCustomerById(502);
		assertEquals("80001", chen.getCustomerQQ());
		assertEquals("老陈", chen.getShowName());
		assertEquals("L", chen.getNotepinyinfirt());// now listed under L
		// The fuzzy search finds the new name by its pinyin.
		assertEquals(502, ContactDb.getInstance().fuzzyQuery("laochen").get(0).getCustomerId());
	}
}
