/*
 * Tests the base-info editor reached from a customer's detail. setUp walks the real path: it opens
 * the detail, clicks the customer block and pauses the detail as leaving it would. It then builds
 * the editor from the intent that click started. The first test checks that an edit lands in
 * StubServer's state, in ContactDb and, after resume, on the detail. The second checks that
 * invalid names and WeChat ids are refused and that the server keeps its value.
 */
package com.calbedor.dealers.ui.tabs.customer.activity;

import static com.calbedor.dealers.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.TestSupport;
import com.calbedor.dealers.db.ContactDb;
import com.calbedor.dealers.server.ServerState;
import com.calbedor.dealers.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomerBaseInfoActivityTest {

	/**
	 * The controller is kept so the test can pause and later resume the detail around the edit.
	 */
	private ActivityController<CustomerDetailActivity> detailCtl;
	private CustomerDetailActivity detail;
	private Intent next;
	private CustomerBaseInfoActivity info;

	@Before
	public void setUp() {
		TestSupport.reset();
		TestSupport.login("13800138000", "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerDetailActivity.class);
		intent.putExtra("_Customer", ContactDb.getInstance().getCustomerById(501));
		detailCtl = Robolectric.buildActivity(CustomerDetailActivity.class, intent).setup();
		detail = detailCtl.get();
		detail.findViewById(R.id.llcustomer).performClick();
		// Paused as real navigation would leave it, so the resume after the edit exercises its
		// refresh.
		detailCtl.pause();
		next = shadowOf(detail).getNextStartedActivity();
		info = Robolectric.buildActivity(CustomerBaseInfoActivity.class, next).setup().get();
	}

	private EditText field(int id) {
		return (EditText) info.findViewById(id);
	}

	@Test
	public void editsTheBaseInfoOnTheServerAndInTheDetail() {
		assertEquals("完成", ((TextView) info.findViewById(R.id.tvsave)).getText().toString());
		assertEquals("刘总", field(R.id.etname).getText().toString());
		// The phone field is shown but cannot be edited.
		assertFalse(field(R.id.etphone).isEnabled());
		assertEquals("liuyang88", field(R.id.etweixin).getText().toString());
		assertEquals("30", field(R.id.etbudget).getText().toString());
		// The stored state preselects btn_auto.
		assertTrue(info.findViewById(R.id.btn_auto).isSelected());

		field(R.id.etname).setText("刘老板");
		field(R.id.etqq).setText("10001");
		field(R.id.etbudget).setText("25");
		info.findViewById(R.id.btn_female).performClick();
		info.findViewById(R.id.btn_replace).performClick();
		info.findViewById(R.id.btn_driving_more6).performClick();
		// Clicked twice: the second click, while the first save is running, only shows the
		// please-wait toast.
		info.findViewById(R.id.tvsave).performClick();
		info.findViewById(R.id.tvsave).performClick();
		assertEquals("正在保存请稍等", ShadowToast.getTextOfLatestToast());
		// The save is asynchronous, so the test waits until the editor finishes.
		waitUntil(info::isFinishing);

		ServerState state = StubServer.start().state();
		// StubServer's state is read while holding its monitor.
		synchronized (state) {
			ServerState.Customer c = state.customer(501);
			// Female maps to sex 1, btn_replace and btn_driving_more6 each to state 2, and the
			// budget "25" is stored as 25.0.
			assertEquals("刘老板|1|10001|25.0|2|2", c.alias + "|" + c.sex + "|" + c.qq + "|" + c.budget + "|" + c.scarbuystate + "|" + c.drivingyearstate);
		}
		assertEquals("刘老板", ContactDb.getInstance().getCustomerById(501).getShowName());
		// The new name is returned to the detail under "CustomerNoteName".
		assertEquals("刘老板", shadowOf(info).getResultIntent().getStringExtra("CustomerNoteName"));
		shadowOf(detail).receiveResult(next, Activity.RESULT_OK, shadowOf(info).getResultIntent());
		// Resuming the detail is when it shows the new name.
		detailCtl.resume();
		assertEquals("刘老板", ((TextView) detail.findViewById(R.id.tvname)).getText().toString());
	}

	@Test
	public void refusesAShortNameOrAMalformedWechat() {
		// One character, below the 2–15 range, is refused with the name-length toast.
		field(R.id.etname).setText("刘");
		info.findViewById(R.id.tvsave).performClick();
		assertEquals("姓名为2-15个字符", ShadowToast.getTextOfLatestToast());
		field(R.id.etname).setText("刘总");
		field(R.id.etweixin).setText("abc");
		info.findViewById(R.id.tvsave).performClick();
		assertEquals("请输入正确的微信号码", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// A WeChat id beginning with a digit is also rejected.
		field(R.id.etweixin).setText("8liuyang");
		// Setting the text alone shows the error toast, before any save click.
		assertEquals("请输入正确的微信号码", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// The save is refused too, so the editor stays open.
		info.findViewById(R.id.tvsave).performClick();
		assertEquals("请输入正确的微信号码", ShadowToast.getTextOfLatestToast());
		assertFalse(info.isFinishing());
		ServerState state = StubServer.start().state();
		synchronized (state) {
			// The server still holds the original WeChat id.
			assertEquals("liuyang88", state.customer(501).wechat);
		}
	}
}
