/*
 * End-to-end Robolectric tests of handling a pending lead from its detail screen: each test logs
 * in, opens MainActivity, taps a lead in the pending tab, then calls or texts it and waits until
 * the stub server, the pending list, the local follow-ups and the operation log agree. Other tests
 * take the server down to watch the contact wait in ContactBackDb until a connectivity broadcast
 * or a later retry sends it, or remove the mobile number, SIM or templates to check what is
 * refused or offered instead.
 */
package com.calbedor.dealers.handler;

import static com.calbedor.dealers.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.TestSupport;
import com.calbedor.dealers.db.ContactBackDb;
import com.calbedor.dealers.db.ContactDb;
import com.calbedor.dealers.db.FollowupDB;
import com.calbedor.dealers.db.LogDB;
import com.calbedor.dealers.db.PendingCacheDB;
import com.calbedor.dealers.entity.LogEntity;
import com.calbedor.dealers.server.ServerState;
import com.calbedor.dealers.server.StubServer;
import com.calbedor.dealers.ui.MainActivity;
import com.calbedor.dealers.ui.tabs.customer.activity.CustomerDetailActivity;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.ui.tabs.customer.entity.Followup;
import com.calbedor.dealers.ui.tabs.me.AddMessageActivity;
import com.calbedor.dealers.ui.tabs.me.MessageSetActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A pending lead handled by the first call or SMS from its detail screen (CustomerDetailActivity → ContactHandler). */
@RunWith(RobolectricTestRunner.class)
public class ContactHandlerTest {

	/**
	 * Comes from TestSupport.reset in setUp; its state() is only touched here inside synchronized
	 * blocks on that object.
	 */
	private StubServer server;
	private MainActivity main;
	private ListView list;

	@Before
	public void setUp() {
		server = TestSupport.reset();
	}

	// logs in and opens the lead's detail from the pending tab, as the user taps it
	private CustomerDetailActivity openLead(String name) {
		// The intent returned by login is the one LoginActivity started, so MainActivity is built
		// as the login screen would open it.
		main = Robolectric.buildActivity(MainActivity.class, TestSupport.login("13800138000", "123456")).setup().get();
		list = (ListView) main.findViewById(R.id.pendinglistview);
		waitUntil(() -> list.getAdapter().getCount() == 4);// 3 leads and the footer
		// Checks only the three lead rows, so the footer is never cast to Customer; if no name
		// matches, nothing is started and the lines below fail.
		for (int i = 0; i < 3; i++) {
			if (((Customer) list.getItemAtPosition(i)).getCustomerName().equals(name)) {
				shadowOf(list).performItemClick(i);
			}
		}
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertTrue(detail.getBooleanExtra("IsPending", false));
		CustomerDetailActivity screen = Robolectric.buildActivity(CustomerDetailActivity.class, detail).setup().get();
		// the screen's own load replaces the lead's records (the local follow-ups among them): the user contacts it once they show
		ListView records = (ListView) screen.findViewById(R.id.followuplist);
		waitUntil(() -> records.getAdapter().getCount() > 0);
		return screen;
	}

	/**
	 * True only when the server holds a contact of this type for the customer and no lead is left
	 * for it; a contact of another type alone gives false. Calls are type 1 here, SMS type 2.
	 */
	private boolean handledOnServer(int cid, int type) {
		synchronized (server.state()) {
			for (ServerState.Contact c : server.state().contacts(cid)) {
				if (c.type == type) return server.state().latestLead(cid) == null;
			}
			return false;
		}
	}

	/**
	 * Collects the types of the customer's local follow-ups; tests look for 2001 after a call and
	 * 2002 after an SMS.
	 */
	private static List<Integer> followupTypes(int cid) {
		List<Integer> types = new ArrayList<Integer>();
		for (Followup f : FollowupDB.getInstance().getAllByCid(cid)) {
			types.add(f.getType());
		}
		return types;
	}

	// the operation log (LogF → LogDB), one "source: info" a line
	private static String log() {
		StringBuilder sb = new StringBuilder();
		// Each entry ends in a newline, so a test that includes it matches the info up to its end.
		for (LogEntity l : LogDB.getInstance().getLogs(0)) {
			sb.append(l.getSource()).append(": ").append(l.getInfo()).append('\n');
		}
		return sb.toString();
	}

	@Test
	public void callingALeadDialsItAndHandlesIt() {
		CustomerDetailActivity detail = openLead("周婷");
		detail.findViewById(R.id.call).performClick();
		// Confirms the call dialog; the dial intent is started from the application context, hence
		// read from the Application's shadow.
		ShadowDialog.getLatestDialog().findViewById(R.id.oklayout).performClick();
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:13911110006", dial.getDataString());

		// Waits for all three effects together: the server's record, the pending list shrinking
		// from 4 rows to 3 (two leads and the footer), and the local follow-up.
		waitUntil(() -> handledOnServer(506, 1) && list.getAdapter().getCount() == 3 && followupTypes(506).contains(2001));
		assertEquals("2", ((TextView) main.findViewById(R.id.pendingnewcount)).getText().toString());
		assertEquals("电话联系过", ContactDb.getInstance().getCustomerById(506).getLastFollowup());
		assertTrue(log().contains("CustomerDetailActivity: Call-周婷-13911110006\n"));
	}

	@Test
	public void smsWithATemplateOpensTheSmsAppAndHandlesTheLead() {
		CustomerDetailActivity detail = openLead("黄磊");
		detail.findViewById(R.id.sms).performClick();
		ListView templates = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lst_msg);
		// The seed gives this user two templates; item 1 is the second, whose text becomes the
		// sms_body.
		assertEquals(2, templates.getAdapter().getCount());
		shadowOf(templates).performItemClick(1);
		Intent sms = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13911110005", sms.getDataString());
		assertEquals("您关注的车型本周有优惠活动，欢迎来电咨询。", sms.getStringExtra("sms_body"));

		// the pending list refreshed from the server may drop the lead before the app's own reply comes
		waitUntil(() -> handledOnServer(505, 2) && !PendingCacheDB.getInstance().isExit(505) && followupTypes(505).contains(2002));
		assertEquals("短信联系过", ContactDb.getInstance().getCustomerById(505).getLastFollowup());
		assertTrue(log().contains("CustomerDetailActivity: Smsto-黄磊-13911110005\n"));
	}

	@Test
	public void whileTheServerCantBeReachedTheContactWaitsInTheQueueAndIsSentWhenTheNetworkComesBack() {
		CustomerDetailActivity detail = openLead("吴刚");
		// From here the stub server can't be reached.
		server.down = true;
		detail.findViewById(R.id.call).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.oklayout).performClick();
		waitUntil(() -> ContactBackDb.getInstance().getCount() == 1);
		assertFalse(PendingCacheDB.getInstance().isExit(507));// the lead is handled here all the same
		assertTrue(ContactDb.getInstance().isExist(507));
		assertFalse(handledOnServer(507, 1));

		server.down = false;
		// A connectivity broadcast makes the app send what is queued; the queue empties once the
		// server takes it.
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitUntil(() -> ContactBackDb.getInstance().getCount() == 0);
		assertTrue(handledOnServer(507, 1));
		assertTrue(log().contains("BackSyncHandler: 客户Id507,联系类型1,进行回传\n"));
	}

	@Test
	public void whatTheServerDidNotTakeIsTriedAgainTwoMinutesLater() throws Exception {
		CustomerDetailActivity detail = openLead("吴刚");
		server.down = true;
		detail.findViewById(R.id.call).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.oklayout).performClick();
		waitUntil(() -> ContactBackDb.getInstance().getCount() == 1);
		// This send attempt happens while the server is still down, so the row stays queued.
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));// the server still can't be reached
		waitUntil(() -> log().contains("BackSyncHandler: 客户Id507,联系类型1,进行回传\n"));
		// Gives the failing request time to end before the server comes back, so this attempt
		// can't succeed late.
		Thread.sleep(500);// that try fails
		server.down = false;
		waitUntil(() -> {
			// Each poll moves the main looper's clock on 30 s, so the two-minute retry comes due
			// within a few polls instead of in real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
			return ContactBackDb.getInstance().getCount() == 0;
		});
		assertTrue(handledOnServer(507, 1));
	}

	@Test
	public void withoutASimOrAMobileNumberNothingIsSent() {
		synchronized (server.state()) {
			// A number the app doesn't accept as a mobile, set before login so the synced customer
			// carries it.
			server.state().customer(507).phone = "01065001234";
		}
		CustomerDetailActivity detail = openLead("吴刚");
		// The latest dialog before the taps; it must still be the latest after both refusals,
		// showing neither opened a dialog.
		Dialog shown = ShadowDialog.getLatestDialog();
		detail.findViewById(R.id.sms).performClick();
		assertEquals("该客户提供的不是有效的手机号，请使用电话联系!", ShadowToast.getTextOfLatestToast());
		TelephonyManager tm = (TelephonyManager) detail.getSystemService(Context.TELEPHONY_SERVICE);
		// With no SIM the call is refused by toast before any confirm dialog.
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		detail.findViewById(R.id.call).performClick();
		assertEquals("SIM卡不可用，请检查后重试!", ShadowToast.getTextOfLatestToast());
		assertSame(shown, ShadowDialog.getLatestDialog());
		// Neither refusal handled the lead, so it stays in the pending cache.
		assertTrue(PendingCacheDB.getInstance().isExit(507));
	}

	@Test
	public void withoutTemplatesTheSmsDialogOffersToWriteOneOrAFreeText() {
		synchronized (server.state()) {
			server.state().sales(1001).templates.clear();
		}
		CustomerDetailActivity detail = openLead("黄磊");
		detail.findViewById(R.id.sms).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.tvcreatetemplate).performClick();
		Intent create = shadowOf(detail).getNextStartedActivity();
		assertEquals(AddMessageActivity.class.getName(), create.getComponent().getClassName());
		assertEquals(MessageSetActivity.OperateType.add, create.getSerializableExtra("operateType"));
		assertFalse(dialog.isShowing());

		detail.findViewById(R.id.sms).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tvself).performClick();
		Intent sms = shadowOf(detail).getNextStartedActivity();
		assertEquals("smsto:13911110005", sms.getDataString());
		// A free text starts as a single-space body, and the lead is still reported as contacted
		// by SMS.
		assertEquals(" ", sms.getStringExtra("sms_body"));
		waitUntil(() -> handledOnServer(505, 2));
	}
}
