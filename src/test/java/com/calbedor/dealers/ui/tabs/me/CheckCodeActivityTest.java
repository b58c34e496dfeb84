/*
 * Tests the purchase-code check screen against the stub server. setUp logs in, builds
 * CheckCodeActivity and waits until the first shop's name is shown as the preselected shop.
 * click() clears recorded toasts, presses a view and waits for one exact toast text, so each
 * step's message is checked on its own. The tests cover picking a shop through ShopActivity and
 * verifying a typed code, the rejections of short, unknown, used and scanned codes, and resending
 * a code to a customer's phone.
 */
package com.calbedor.dealers.ui.tabs.me;

import static com.calbedor.dealers.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.TestSupport;
import com.calbedor.dealers.db.FollowupDB;
import com.calbedor.dealers.server.ServerState;
import com.calbedor.dealers.server.StubServer;
import com.calbedor.dealers.ui.tabs.customer.entity.Followup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CheckCodeActivityTest {

	/**
	 * Returned by reset and kept so tests can read the server state under its lock.
	 */
	private StubServer server;
	private CheckCodeActivity check;

	@Before
	public void setUp() {
		server = TestSupport.reset();
		TestSupport.login("13800138000", "123456");
		check = Robolectric.buildActivity(CheckCodeActivity.class).setup().get();
		TextView shop = (TextView) check.findViewById(R.id.tvshopname);
		waitUntil(() -> "北京燕莎奥迪4S店".equals(shop.getText().toString()));// the first shop preselected
	}

	private void click(int id, String expectedToast) {
		// Clearing first stops a toast from an earlier step from satisfying the wait when the same
		// text comes again.
		ShadowToast.reset();
		check.findViewById(id).performClick();
		waitUntil(() -> expectedToast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void typedCodeAtPickedShopVerifiesArrivalAndShowsItInTheDetail() {
		// The shop row starts ShopActivity; the test builds it from the recorded intent and waits
		// until its list has loaded its single shop.
		check.findViewById(R.id.llshop).performClick();
		Intent pick = shadowOf(check).getNextStartedActivity();
		ShopActivity shops = Robolectric.buildActivity(ShopActivity.class, pick).setup().get();
		ListView list = (ListView) shops.findViewById(R.id.lvshop);
		waitUntil(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		// Tapping row 0 sets ShopActivity's result, which is handed back to check by hand with the
		// original pick intent, as the system would.
		shadowOf(check).receiveResult(pick, shadowOf(shops).getResultCode(), shadowOf(shops).getResultIntent());

		((EditText) check.findViewById(R.id.edt_code)).setText("8K3M5N7P9Q");
		// A valid ten-character code shows the success toast and finishes the screen.
		click(R.id.txt_check, "验证成功");
		assertTrue(check.isFinishing());
		synchronized (server.state()) {
			// Verifying arrival moves customer 501 to tracestate 4 on the server.
			assertEquals(4, server.state().customer(501).tracestate);
		}
		// The follow-up of type 2008 for customer 501 reaches the local FollowupDB later than the
		// toast, so it is polled for.
		waitUntil(() -> {
			for (Followup f : FollowupDB.getInstance().getAllByCid(501)) {
				if (f.getType() == 2008) return true;
			}
			return false;
		});
	}

	@Test
	public void badCodesShowTheirMessages() {
		EditText code = (EditText) check.findViewById(R.id.edt_code);
		// A dash triggers the letters-or-digits toast as soon as the text is set, without any
		// click.
		code.setText("8K3M-N7P9Q");
		assertEquals("请输入数字或字母", ShadowToast.getTextOfLatestToast());
		// Six characters fail the ten-character rule, an unknown code is reported invalid, and the
		// seeded used code is reported used.
		code.setText("8K3M5N");
		click(R.id.txt_check, "请输入10位客户识别码");
		code.setText("AAAAAAAAAA");
		click(R.id.txt_check, "购车码无效");
		code.setText("5H7J9K1L3Z");
		click(R.id.txt_check, "购车码已使用");

		check.findViewById(R.id.txt_scan).performClick();
		Intent scan = shadowOf(check).getNextStartedActivity();
		// A scanned result that is a URL ending in a valid code is still refused with its own
		// message, and the screen stays open.
		shadowOf(check).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "http://example.com/8K3M5N7P9Q"));
		assertEquals("购车码无效，请重新输入", ShadowToast.getTextOfLatestToast());
		assertFalse(check.isFinishing());
		// Checked over every code: only the seeded used one has used set, so none of the failed
		// attempts marked a code used.
		synchronized (server.state()) {
			for (ServerState.Code c : server.state().codes) {
				assertEquals(c.code.equals("5H7J9K1L3Z"), c.used);
			}
		}
	}

	@Test
	public void resendsTheCodeToTheCustomersPhone() {
		EditText phone = (EditText) check.findViewById(R.id.edt_phone);
		// Ten digits fail the 11-digit phone check before any request is made.
		phone.setText("1391111000");
		click(R.id.txt_query, "请输入11位正确的手机号");
		// A known 11-digit phone gets the sent toast, and the field is then cleared.
		phone.setText("13911110001");
		click(R.id.txt_query, "购车码已发送至客户手机");
		// The server records the code it last sent to that phone.
		assertEquals("", phone.getText().toString());
		synchronized (server.state()) {
			assertEquals("8K3M5N7P9Q", server.state().lastCode("13911110001"));
		}
		// A phone with no usable code gets its own message.
		phone.setText("13911110004");
		click(R.id.txt_query, "该手机号没有可用的购车码");
	}
}
