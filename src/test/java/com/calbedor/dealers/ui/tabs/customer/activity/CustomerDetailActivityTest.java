/*
 * Tests the customer detail screen and the screens its menu reaches. Each detail is opened with a
 * customer read from ContactDb, as a list row does. The tests cover shown info, follow-up history,
 * the upcoming reminder, forwarding, deleting, the evaluation, pending-customer limits and
 * forwarding while offline. Actions that reach the server are checked both in the local tables and
 * in StubServer's state, read under its monitor. Asynchronous loads are awaited with waitUntil.
 */
package com.calbedor.dealers.ui.tabs.customer.activity;

import static com.calbedor.dealers.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.calbedor.dealers.R;
import com.calbedor.dealers.TestSupport;
import com.calbedor.dealers.db.ContactDb;
import com.calbedor.dealers.db.FollowupDB;
import com.calbedor.dealers.db.PendingCacheDB;
import com.calbedor.dealers.db.ScheduleDB;
import com.calbedor.dealers.server.ServerState;
import com.calbedor.dealers.server.StubServer;
import com.calbedor.dealers.ui.MainActivity;
import com.calbedor.dealers.ui.tabs.calendar.activity.AddSchedule;
import com.calbedor.dealers.ui.tabs.calendar.entity.Schedule;
import com.calbedor.dealers.ui.tabs.customer.entity.Followup;
import com.calbedor.dealers.ui.tabs.me.CheckCodeActivity;
import com.calbedor.dealers.ui.tabs.me.InvoiceAddActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CustomerDetailActivityTest {

	/**
	 * The main-screen intent from login, kept so one test can start MainActivity, which fills the
	 * pending cache.
	 */
	private Intent main;

	@Before
	public void setUp() {
		TestSupport.reset();
		main = TestSupport.login("13800138000", "123456");
	}

	/** The detail of a synced customer, opened as a list row opens it. */
	private static CustomerDetailActivity open(int cid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerDetailActivity.class);
		intent.putExtra("_Customer", ContactDb.getInstance().getCustomerById(cid));
		return Robolectric.buildActivity(CustomerDetailActivity.class, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** All texts a row shows, joined. */
	private static String rowTexts(View v) {
		// A TextView adds its text plus "|" only when visible; a hidden one adds nothing.
		if (v instanceof TextView) return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText() + "|" : "";
		StringBuilder sb = new StringBuilder();
		// Groups are walked depth-first only while visible, so a visible row with texts "1" and
		// "x" yields "1|x|" and a hidden group yields "".
		if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(rowTexts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	private static View menuItem(CustomerDetailActivity detail, int id) {
		// Each call opens the more-menu anew, so every item is clicked on a freshly shown popup.
		detail.findViewById(R.id.llmore).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		return menu.getContentView().findViewById(id);
	}

	@Test
	public void showsInfoFollowupHistoryAndReminder() {
		Schedule s = new Schedule();
		s.setCid(501);
		s.setEvent("试驾");
		// 86,400,000 ms is one day ahead, so this is an upcoming reminder.
		s.setDatetime(System.currentTimeMillis() + 86400000L);
		ScheduleDB.getInstance().addSchedule(s);
		CustomerDetailActivity detail = open(501);
		assertEquals("刘总", text(detail, R.id.tvname));
		assertEquals("(刘洋", text(detail, R.id.tvordername));
		assertEquals("A级", text(detail, R.id.tvlevel));
		assertEquals("H级 （1周）", text(detail, R.id.tvforcastlevel));
		assertEquals("13911110001", text(detail, R.id.tvphone));
		// The reminder block appears because that reminder exists.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_remind).getVisibility());
		assertEquals("试驾", text(detail, R.id.tvevent));

		ListView history = (ListView) detail.findViewById(R.id.followuplist);
		// The history loads asynchronously; 3 rows are awaited.
		waitUntil(() -> history.getAdapter().getCount() == 3);
		StringBuilder all = new StringBuilder();
		// getView with a null convertView builds each row fresh, including rows not laid out on
		// screen.
		for (int i = 0; i < 3; i++) all.append(rowTexts(history.getAdapter().getView(i, null, history)));
		assertTrue(all.toString().contains("约周六到店试驾"));
		assertTrue(all.toString().contains("2024款 奥迪A4L 40 TFSI 时尚动感型"));
		assertFalse(detail.findViewById(R.id.forecast).isEnabled());
		Followup f = new Followup();
		f.setCid(501);
		FollowupDB.getInstance().addFollowup(Arrays.asList(f, null));// a batch that fails part way changes nothing
		// The count stays 3 after the failed batch.
		assertEquals(3, FollowupDB.getInstance().getAllByCid(501).size());

		// Tapping the reminder block opens AddSchedule with that reminder in "_Schedule".
		detail.findViewById(R.id.ll_remind).performClick();
		Intent remind = shadowOf(detail).getNextStartedActivity();
		assertEquals(AddSchedule.class.getName(), remind.getComponent().getClassName());
		assertEquals("试驾", ((Schedule) remind.getSerializableExtra("_Schedule")).getEvent());
	}

	@Test
	public void menuOpensReminderCheckCodeAndDealScreens() {
		CustomerDetailActivity detail = open(501);
		menuItem(detail, R.id.llsetschedule).performClick();
		assertEquals(AddSchedule.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		menuItem(detail, R.id.llcustomercode).performClick();
		Intent code = shadowOf(detail).getNextStartedActivity();
		assertEquals(CheckCodeActivity.class.getName(), code.getComponent().getClassName());
		menuItem(detail, R.id.llinvoiceadd).performClick();
		assertEquals(InvoiceAddActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void checkCodeFromTheMenuOpensWithTheCustomersPhone() {
		CustomerDetailActivity detail = open(501);
		menuItem(detail, R.id.llcustomercode).performClick();
		CheckCodeActivity check = Robolectric.buildActivity(CheckCodeActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		// The check-code screen opens with the customer's phone already filled.
		assertEquals("13911110001", text(check, R.id.edt_phone));
	}

	@Test
	public void menuForwardsTheCustomerToAColleagueAndCloses() {
		CustomerDetailActivity detail = open(501);
		menuItem(detail, R.id.llforwardcustomer).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		ForwordActivity forward = Robolectric.buildActivity(ForwordActivity.class, next).setup().get();
		ListView sales = (ListView) forward.findViewById(R.id.lvsales);
		// The colleague list loads asynchronously; both rows are awaited.
		waitUntil(() -> sales.getAdapter().getCount() == 2);
		assertEquals("L|李娜|", rowTexts(sales.getAdapter().getView(0, null, sales)) + rowTexts(sales.getAdapter().getView(1, null, sales)));
		// Position 1 is chosen, and the confirm dialog names both the customer and the colleague.
		sales.performItemClick(null, 1, 0);
		assertEquals("确定要将刘总转给李娜?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvmsg)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.oklayout).performClick();
		waitUntil(forward::isFinishing);
		assertEquals("转发成功", ShadowToast.getTextOfLatestToast());
		// After forwarding, the customer is gone from ContactDb and the server records sales id
		// 1002.
		assertFalse(ContactDb.getInstance().isExist(501));
		ServerState state = StubServer.start().state();
		synchronized (state) {
			assertEquals(1002, state.customer(501).sid);
		}
		// Passing the forward screen's result back closes the detail too.
		shadowOf(detail).receiveResult(next, Activity.RESULT_OK, shadowOf(forward).getResultIntent());
		assertTrue(detail.isFinishing());
	}

	@Test
	public void menuDeletesTheCustomerAndCloses() {
		CustomerDetailActivity detail = open(503);
		menuItem(detail, R.id.lldeletecustomer).performClick();
		assertEquals("确定删除杨帆?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvmsg)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.oklayout).performClick();
		// The delete runs asynchronously after the confirm, and the detail finishes when it is
		// done.
		waitUntil(detail::isFinishing);
		assertFalse(ContactDb.getInstance().isExist(503));
		ServerState state = StubServer.start().state();
		synchronized (state) {
			// The server no longer has the customer at all.
			assertNull(state.customer(503));
		}
	}

	// the way there (预估, the protocol) is EvalProtocolActivityTest's
	@Test
	public void evaluationListsTheAnalysisAndRanksTheSpecs() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerEvaluationActivity.class).putExtra("_Customer", ContactDb.getInstance().getCustomerById(502));
		CustomerEvaluationActivity eval = Robolectric.buildActivity(CustomerEvaluationActivity.class, intent).setup().get();
		ViewGroup items = (ViewGroup) eval.findViewById(R.id.llevaluation);
		waitUntil(() -> items.getChildCount() == 2);
		// Two evaluation items, their title and detail texts in order.
		assertEquals("意向车型排名|在3款意向车型中排第1|购买意向|近30天内到店2次|", rowTexts(items));
		assertEquals("1|奥迪Q5L/2024款 奥迪Q5L 40 TFSI 荣享进取型|2|奥迪A4L/2024款 奥迪A4L 40 TFSI 时尚动感型|3|途观L/2024款 途观L 330TSI 两驱智享版|",
				rowTexts(eval.findViewById(R.id.llcontainer)));
		items.getChildAt(0).performClick();
		// Tapping the first item hides the spec ranking.
		assertEquals(View.INVISIBLE, eval.findViewById(R.id.llcontainer).getVisibility());
	}

	@Test
	public void evaluationSkipsSpecsWhoseRankIsMissingOrBeyondTheList() {
		ServerState state = StubServer.start().state();
		synchronized (state) {
			// Blanks the rank of the second spec and gives the third rank 5, beyond the three
			// specs listed.
			JSONArray specs = state.customer(502).evaluation.getJSONObject(0).getJSONArray("detailData");
			specs.getJSONArray(1).getJSONObject(0).put("dataValue", "");
			specs.getJSONArray(2).getJSONObject(0).put("dataValue", "5");
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerEvaluationActivity.class).putExtra("_Customer", ContactDb.getInstance().getCustomerById(502));
		CustomerEvaluationActivity eval = Robolectric.buildActivity(CustomerEvaluationActivity.class, intent).setup().get();
		ViewGroup items = (ViewGroup) eval.findViewById(R.id.llevaluation);
		waitUntil(() -> items.getChildCount() == 2);
		// Rows 2 and 3 keep their numbers but show no spec, while the spec still ranked 1 keeps
		// its place.
		assertEquals("1|奥迪Q5L/2024款 奥迪Q5L 40 TFSI 荣享进取型|2||3||", rowTexts(eval.findViewById(R.id.llcontainer)));
	}

	@Test
	public void pendingCustomerCannotBeForwardedOrDeleted() {
		// Starting the main screen syncs pending customers; the test waits until 507 is cached as
		// pending.
		Robolectric.buildActivity(MainActivity.class, main).setup();
		waitUntil(() -> PendingCacheDB.getInstance().isExit(507));
		CustomerDetailActivity detail = open(507);
		menuItem(detail, R.id.llforwardcustomer).performClick();
		// Forward and delete both refuse with the unhandled-leads toast and start no screen.
		assertEquals("尚有未处理的线索", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		menuItem(detail, R.id.lldeletecustomer).performClick();
		assertEquals("尚有未处理的线索", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(detail).getNextStartedActivity());

		// opened from the pending list, the menu has no forward or delete
		Intent fromPending = new Intent(detail, CustomerDetailActivity.class).putExtra("_Customer", detail.getCurrentCustomer()).putExtra("IsPending", true);
		CustomerDetailActivity pending = Robolectric.buildActivity(CustomerDetailActivity.class, fromPending).setup().get();
		// The items are GONE rather than merely disabled.
		assertEquals(View.GONE, menuItem(pending, R.id.llforwardcustomer).getVisibility());
		assertEquals(View.GONE, menuItem(pending, R.id.lldeletecustomer).getVisibility());
	}

	@Test
	public void forwardScreenClosesWithoutNetwork() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see itself as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForwordActivity.class).putExtra("_Customer", ContactDb.getInstance().getCustomerById(501));
		ForwordActivity forward = Robolectric.buildActivity(ForwordActivity.class, intent).setup().get();
		// With no network, the forward screen shows the network toast and finishes as soon as it
		// is created.
		assertEquals("网络不给力，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertTrue(forward.isFinishing());
	}
}
