package com.calbedor.dealers.ui.tabs.customer.activity;

import static com.calbedor.dealers.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.TestSupport;
import com.calbedor.dealers.db.ContactDb;
import com.calbedor.dealers.db.ScheduleDB;
import com.calbedor.dealers.server.ServerState;
import com.calbedor.dealers.server.StubServer;
import com.calbedor.dealers.ui.tabs.calendar.activity.AddSchedule;
import com.calbedor.dealers.ui.tabs.calendar.entity.Schedule;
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

@RunWith(RobolectricTestRunner.class)
public class CustomerDetailActivityTest {

	@Before
	public void setUp() {
		TestSupport.reset();
		TestSupport.login("13800138000", "123456");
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
		if (v instanceof TextView) return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText() + "|" : "";
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(rowTexts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	private static View menuItem(CustomerDetailActivity detail, int id) {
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
		s.setDatetime(System.currentTimeMillis() + 86400000L);
		ScheduleDB.getInstance().addSchedule(s);
		CustomerDetailActivity detail = open(501);
		assertEquals("刘总", text(detail, R.id.tvname));
		assertEquals("(刘洋", text(detail, R.id.tvordername));
		assertEquals("A级", text(detail, R.id.tvlevel));
		assertEquals("H级 （1周）", text(detail, R.id.tvforcastlevel));
		assertEquals("13911110001", text(detail, R.id.tvphone));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_remind).getVisibility());
		assertEquals("试驾", text(detail, R.id.tvevent));

		ListView history = (ListView) detail.findViewById(R.id.followuplist);
		waitUntil(() -> history.getAdapter().getCount() == 3);
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < 3; i++) all.append(rowTexts(history.getAdapter().getView(i, null, history)));
		System.out.println("DBG " + all);
		assertTrue(all.toString().contains("约周六到店试驾"));
		assertTrue(all.toString().contains("2024款 奥迪A4L 40 TFSI 时尚动感型"));
		assertFalse(detail.findViewById(R.id.forecast).isEnabled());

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
		assertEquals("13911110001", code.getStringExtra("CustomerPhone"));
		menuItem(detail, R.id.llinvoiceadd).performClick();
		assertEquals(InvoiceAddActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void menuForwardsTheCustomerToAColleagueAndCloses() {
		CustomerDetailActivity detail = open(501);
		menuItem(detail, R.id.llforwardcustomer).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		ForwordActivity forward = Robolectric.buildActivity(ForwordActivity.class, next).setup().get();
		ListView sales = (ListView) forward.findViewById(R.id.lvsales);
		waitUntil(() -> sales.getAdapter().getCount() == 2);
		assertEquals("L|李娜|", rowTexts(sales.getAdapter().getView(0, null, sales)) + rowTexts(sales.getAdapter().getView(1, null, sales)));
		sales.performItemClick(null, 1, 0);
		assertEquals("确定要将刘总转给李娜?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvmsg)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.oklayout).performClick();
		waitUntil(forward::isFinishing);
		assertEquals("转发成功", ShadowToast.getTextOfLatestToast());
		assertFalse(ContactDb.getInstance().isExist(501));
		ServerState state = StubServer.start().state();
		synchronized (state) {
			assertEquals(1002, state.customer(501).sid);
		}
		shadowOf(detail).receiveResult(next, Activity.RESULT_OK, shadowOf(forward).getResultIntent());
		assertTrue(detail.isFinishing());
	}

	@Test
	public void menuDeletesTheCustomerAndCloses() {
		CustomerDetailActivity detail = open(503);
		menuItem(detail, R.id.lldeletecustomer).performClick();
		assertEquals("确定删除杨帆?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvmsg)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.oklayout).performClick();
		waitUntil(detail::isFinishing);
		assertFalse(ContactDb.getInstance().isExist(503));
		ServerState state = StubServer.start().state();
		synchronized (state) {
			assertNull(state.customer(503));
		}
	}

	@Test
	public void evaluationOpensAfterTheProtocolIsAccepted() {
		CustomerDetailActivity detail = open(502);
		waitUntil(() -> detail.findViewById(R.id.forecast).isEnabled());
		detail.findViewById(R.id.forecast).performClick();
		waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
		EvalProtocolActivity protocol = Robolectric.buildActivity(EvalProtocolActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		assertFalse(protocol.findViewById(R.id.tvok).isEnabled());
		View content = protocol.findViewById(R.id.svcontent);
		content.scrollTo(0, ((ViewGroup) content).getChildAt(0).getHeight());
		assertTrue(protocol.findViewById(R.id.tvok).isEnabled());
		protocol.findViewById(R.id.tvok).performClick();
		waitUntil(protocol::isFinishing);
		ServerState state = StubServer.start().state();
		synchronized (state) {
			assertEquals("1", state.sales(1001).conf.get("ics/evaluprotocol"));
		}

		CustomerEvaluationActivity eval = Robolectric.buildActivity(CustomerEvaluationActivity.class, shadowOf(protocol).getNextStartedActivity()).setup().get();
		ViewGroup items = (ViewGroup) eval.findViewById(R.id.llevaluation);
		assertEquals("意向车型排名|在3款意向车型中排第1|购买意向|近30天内到店2次|", rowTexts(items));
		System.out.println("DBG " + rowTexts(eval.findViewById(R.id.llcontainer)));
		items.getChildAt(0).performClick();
		assertEquals(View.INVISIBLE, eval.findViewById(R.id.llcontainer).getVisibility());

		// accepted once: the next time goes straight to the evaluation
		detail.findViewById(R.id.forecast).performClick();
		waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
		assertEquals(CustomerEvaluationActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}
}
