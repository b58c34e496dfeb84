/*
 * Exercises the follow-up editor as it is opened from a customer's detail screen, against a stub
 * server that is reset before each test. setUp logs in and opens customer 501, then waits until
 * follow-up 9001 is in FollowupDB, so each test starts from a loaded detail. The helper add
 * reaches the editor through the detail's follow-up button, and edit reaches it through a long
 * press plus a confirm. lastTrace reads the newest trace the server holds for 501. The tests check
 * what the server recorded, what FollowupDB and ContactDb keep, and what the screens show,
 * including the offline resend and the arrival and deal tabs.
 */
package com.calbedor.dealers.ui.tabs.customer.activity;

import static com.calbedor.dealers.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.TestSupport;
import com.calbedor.dealers.db.ContactDb;
import com.calbedor.dealers.db.FollowupDB;
import com.calbedor.dealers.server.ServerState;
import com.calbedor.dealers.server.StubServer;
import com.calbedor.dealers.ui.MainActivity;
import com.calbedor.dealers.ui.tabs.customer.adapter.FollowupAdapter;
import com.calbedor.dealers.ui.tabs.customer.entity.Followup;
import com.calbedor.dealers.ui.tabs.me.InvoiceAddActivityTest;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FollowupMoreActivityTest {

	/**
	 * Reset stub server; its state() is read only inside synchronized blocks on that state.
	 */
	private StubServer server;
	/**
	 * The intent login returns; the offline test builds MainActivity from it.
	 */
	private Intent main;
	/**
	 * Detail screen that the helpers click on; each call to detail(...) replaces it.
	 */
	private CustomerDetailActivity detail;
	/**
	 * Intent the detail started for the last add, kept so that the detail can be handed the
	 * editor's result later.
	 */
	private Intent opened;

	@Before
	public void setUp() {
		server = TestSupport.reset();
		main = TestSupport.login("13800138000", "123456");
		// Customer 501 with follow-up 9001 is the default; editsTheDealFromItsRecord reopens the
		// detail on 503 and 4001.
		detail(501, 9001);
	}

	/** Opens the customer's detail and waits for the record from the server. */
	private void detail(int cid, int remoteid) {
		Intent intent = new Intent().putExtra("_Customer", ContactDb.getInstance().getCustomerById(cid));
		detail = Robolectric.buildActivity(CustomerDetailActivity.class, intent).setup().get();
		waitUntil(() -> followup(cid, remoteid) != null);
	}

	/**
	 * Linear scan of the customer's local follow-ups. It returns null when none has the remote id,
	 * and detail's wait relies on that null.
	 */
	private Followup followup(int cid, int remoteid) {
		for (Followup f : FollowupDB.getInstance().getAllByCid(cid)) {
			if (f.getRemoteid() == remoteid) return f;
		}
		return null;
	}

	/**
	 * Assumes 501 has at least one trace; an empty list makes get(-1) throw.
	 */
	private ServerState.Trace lastTrace() {
		synchronized (server.state()) {
			List<ServerState.Trace> traces = server.state().traces(501);
			return traces.get(traces.size() - 1);
		}
	}

	private FollowupMoreActivity add(String text) {
		detail.findViewById(R.id.followup).performClick();
		// getNextStartedActivity also removes the intent from the queue, so each add consumes the
		// editor start it triggered.
		opened = shadowOf(detail).getNextStartedActivity();
		FollowupMoreActivity more = Robolectric.buildActivity(FollowupMoreActivity.class, opened).setup().get();
		((EditText) more.findViewById(R.id.etfollowup)).setText(text);
		return more;
	}

	/** Long-presses the record in the detail and confirms: the edit screen. */
	private FollowupMoreActivity edit(int remoteid) {
		ListView list = (ListView) detail.findViewById(R.id.followuplist);
		// The loop does not stop at the first match, and a remote id found on no row triggers no
		// long press.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((FollowupAdapter) list.getAdapter()).getEntity(i).getRemoteid() == remoteid) {
				list.getOnItemLongClickListener().onItemLongClick(list, null, i, 0);
			}
		}
		// oklayout is the confirm button of the dialog the long press opened; confirming is what
		// starts the editor for that record.
		ShadowDialog.getLatestDialog().findViewById(R.id.oklayout).performClick();
		return Robolectric.buildActivity(FollowupMoreActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
	}

	@Test
	public void addsFollowupWithLevelAndStateAndShowsItInTheDetail() {
		FollowupMoreActivity more = add("周末带家人再来试驾");
		// The count is typed length over the limit; the text passed in has nine characters.
		assertEquals("9/140", ((TextView) more.findViewById(R.id.tvtxtcount)).getText().toString());
		// tvlevle_h and tvstate_zb pick the level and state that the server records below as
		// marklevel 1 and tracestate 3.
		more.findViewById(R.id.tvlevle_h).performClick();
		more.findViewById(R.id.tvstate_zb).performClick();
		more.findViewById(R.id.tvsave).performClick();
		waitUntil(more::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(more).getResultCode());

		ServerState.Trace t = lastTrace();
		assertEquals("周末带家人再来试驾", t.content);
		assertEquals(1, t.marklevel);
		assertEquals(3, t.tracestate);
		// The local copy is found by the server's new trace id. Backflag 0 shows it was sent; the
		// unsent follow-up in the loader test carries 1.
		assertEquals(0, followup(501, t.id).getBackflag());
		// The customer's own level and state in ContactDb follow the saved follow-up as well.
		assertEquals(1, ContactDb.getInstance().getCustomerById(501).getMarklevel());
		assertEquals(3, ContactDb.getInstance().getCustomerById(501).getState());

		// Robolectric does not deliver the editor's result to the detail by itself, so the test
		// hands it over with the intent kept by add.
		shadowOf(detail).receiveResult(opened, Activity.RESULT_OK, null);
		FollowupAdapter shown = (FollowupAdapter) ((ListView) detail.findViewById(R.id.followuplist)).getAdapter();
		assertEquals("周末带家人再来试驾", shown.getEntity(shown.getCount() - 1).getData());
	}

	@Test
	public void followupForDefeatedCustomerOpensWithDefeatSelected() {
		// Customer 504 is opened without a wait, because setUp's wait was for 501's record.
		Intent intent = new Intent().putExtra("_Customer", ContactDb.getInstance().getCustomerById(504));
		detail = Robolectric.buildActivity(CustomerDetailActivity.class, intent).setup().get();
		FollowupMoreActivity more = add("");
		assertTrue(more.findViewById(R.id.tvstate_zb).isSelected());
		assertEquals("state_followup", ((TabHost) more.findViewById(android.R.id.tabhost)).getCurrentTabTag());
	}

	@Test
	public void editsOwnFollowupTextWithLevelLocked() {
		FollowupMoreActivity more = edit(9001);
		// In edit mode the level buttons are disabled.
		assertFalse(more.findViewById(R.id.tvlevle_h).isEnabled());
		((EditText) more.findViewById(R.id.etfollowup)).setText("改约周日到店");
		more.findViewById(R.id.tvsave).performClick();
		waitUntil(more::isFinishing);
		synchronized (server.state()) {
			// Still one trace for 501, so the edit changed the existing trace rather than adding
			// one.
			assertEquals(1, server.state().traces(501).size());
			assertEquals("改约周日到店", server.state().traces(501).get(0).content);
		}
		assertEquals("改约周日到店", followup(501, 9001).getData());
	}

	@Test
	public void savedWhileServerUnreachableIsResentWhenTheNetworkIsBack() {
		FollowupMoreActivity more = add("电话未接通");
		// down is set only after the editor is open and cleared once it finishes, so only the save
		// request fails.
		server.down = true;
		more.findViewById(R.id.tvsave).performClick();
		waitUntil(more::isFinishing);
		server.down = false;
		// The editor still finished, and the follow-up is left pending in FollowupDB for a later
		// send.
		assertEquals(1, FollowupDB.getInstance().getNeedsSyncCount());
		// MainActivity is built before the broadcast; the test depends on it reacting to
		// CONNECTIVITY_ACTION by sending the pending follow-ups.
		Robolectric.buildActivity(MainActivity.class, main).setup();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitUntil(() -> FollowupDB.getInstance().getNeedsSyncCount() == 0);
		assertEquals("电话未接通", lastTrace().content);
	}

	@Test
	public void customerGoneOnServerShowsMessageAndSavesNothing() {
		synchronized (server.state()) {
			// Removing 501 from the server's customers, under the lock, makes the save fail on the
			// server side.
			server.state().customers.remove(server.state().customer(501));
		}
		FollowupMoreActivity more = add("客户已换号");
		more.findViewById(R.id.tvsave).performClick();
		waitUntil(() -> "客户不存在".equals(ShadowToast.getTextOfLatestToast()));
		// The failure is reported by toast only: the editor stays open, its dialog is dismissed
		// and nothing is queued for resend.
		assertFalse(more.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, FollowupDB.getInstance().getNeedsSyncCount());
	}

	@Test
	public void arrivalTabVerifiesTheScannedCode() {
		FollowupMoreActivity more = add("");
		more.findViewById(R.id.tvstate_dd).performClick();
		// The arrival tab hides the save button; the submission goes through the scan result
		// instead.
		assertEquals(View.GONE, more.findViewById(R.id.tvsave).getVisibility());
		// tvshopname may not exist until the tab's content loads, hence the null check before its
		// length.
		waitUntil(() -> more.findViewById(R.id.tvshopname) != null && ((TextView) more.findViewById(R.id.tvshopname)).length() > 0);
		more.findViewById(R.id.txt_scan).performClick();
		Intent scan = shadowOf(more).getNextStartedActivity();
		// The scanner's answer is injected under the extra "result", with the code string as it
		// stands.
		shadowOf(more).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "ATHMDEALER_8K3M5N7P9Q"));
		waitUntil(more::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(more).getResultCode());
		synchronized (server.state()) {
			// tracestate 4 on the server customer is what the verified scan records.
			assertEquals(4, server.state().customer(501).tracestate);
		}
	}

	@Test
	public void dealTabRecordsTheDeal() {
		FollowupMoreActivity more = add("");
		more.findViewById(R.id.tvstate_cj).performClick();
		assertEquals("提交", ((TextView) more.findViewById(R.id.tvsave)).getText().toString());
		waitUntil(() -> more.findViewById(R.id.etcarnum) != null);
		((EditText) more.findViewById(R.id.etcarnum)).setText("LFV3A28W5P3008888");
		// The date and model are picked with the invoice test's helper, working on this editor's
		// decor view.
		InvoiceAddActivityTest.pickDateAndModel(more.getWindow().getDecorView());
		more.findViewById(R.id.tvsave).performClick();
		waitUntil(more::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(more).getResultCode());
		synchronized (server.state()) {
			// The new deal is at index 2, which implies the reset state holds two deals before
			// this test.
			ServerState.Deal d = server.state().deals.get(2);
			assertEquals(501, d.cid);
			assertEquals("LFV3A28W5P3008888", d.vin);
		}
	}

	@Test
	public void editsTheDealFromItsRecord() {
		detail(503, 4001);
		FollowupMoreActivity more = edit(4001);
		EditText vin = (EditText) more.findViewById(R.id.etcarnum);
		// The stored VIN fills the field asynchronously, so the test waits for it before editing.
		waitUntil(() -> "LFV3A28W5P3000001".equals(vin.getText().toString()));
		assertEquals("2024款 奥迪A4L 40 TFSI 时尚动感型", ((TextView) more.findViewById(R.id.tvspec)).getText().toString());
		vin.setText("LFV3A28W5P3000002");
		more.findViewById(R.id.tvsave).performClick();
		waitUntil(more::isFinishing);
		synchronized (server.state()) {
			// Two deals remain and 4001 keeps specid 60001, so the edit updated the existing deal
			// in place and changed only its VIN.
			assertEquals(2, server.state().deals.size());
			assertEquals("LFV3A28W5P3000002", server.state().deal(4001).vin);
			assertEquals(60001, server.state().deal(4001).specid);
		}
	}
}
