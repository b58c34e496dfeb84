/*
 * Exercises SMSSendActivity and SMSSendDialog, which both list SMS templates and, on a pick, start
 * an ACTION_SENDTO intent to the customer's number. The list is fed by the stub server's templates
 * for salesperson 1001. With none, the activity offers a greeting built from the account, reports
 * the phone to a registered callback, finishes, and stores the greeting in MsgAndMemoCache. The
 * dialog can also send free text through its next button.
 */
package com.calbedor.dealers.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.TestSupport;
import com.calbedor.dealers.db.MsgAndMemoCache;
import com.calbedor.dealers.server.StubServer;
import com.calbedor.dealers.widget.SMSSendDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The other two SMS template pickers (no starter in the app): SMSSendActivity and SMSSendDialog. */
@RunWith(RobolectricTestRunner.class)
public class SMSSendActivityTest {

	/**
	 * The reset stub server, whose state is locked while a test edits it.
	 */
	private StubServer server;

	@Before
	public void setUp() {
		server = TestSupport.reset();
	}

	/**
	 * Every send is a SENDTO intent with an smsto: URI for the customer's phone and the text in
	 * the sms_body extra.
	 */
	private static void assertSms(Intent sms, String body) {
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13911110005", sms.getDataString());
		assertEquals(body, sms.getStringExtra("sms_body"));
	}

	@Test
	public void withoutTemplatesTheActivityOffersTheAccountsGreetingAndSendsIt() {
		synchronized (server.state()) {
			// The templates are cleared before login, so the activity gets none from the server.
			server.state().sales(1001).templates.clear();
		}
		TestSupport.login("13800138000", "123456");
		// A one-element array lets the lambda record the phone, because a local captured by a
		// lambda must be effectively final.
		String[] sentTo = new String[1];
		SMSSendActivity.registerSmsSendedCallback(phone -> sentTo[0] = phone);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SMSSendActivity.class).putExtra("CustomerPhone", "13911110005");
		SMSSendActivity activity = Robolectric.buildActivity(SMSSendActivity.class, intent).setup().get();
		ListView templates = (ListView) activity.findViewById(R.id.lst_msg);
		// The single row is the greeting built from the account's dealer short name, salesperson
		// name, phone and address.
		assertEquals(1, templates.getAdapter().getCount());
		shadowOf(templates).performItemClick(0);
		String greeting = "您好，我是燕莎奥迪张伟，感谢您的关注，欢迎来店看车试驾，我将竭诚为您服务。电话：13800138000，地址：北京市朝阳区东三环北路8号";
		assertSms(shadowOf(activity).getNextStartedActivity(), greeting);
		assertEquals("13911110005", sentTo[0]);
		assertTrue(activity.isFinishing());
		// The sent greeting is kept as the first entry that getTemplate(2) returns.
		assertEquals(greeting, MsgAndMemoCache.getInstance(activity).getTemplate(2).get(0).getContent());
	}

	@Test
	public void theDialogSendsATemplateOrAFreeText() {
		TestSupport.login("13800138000", "123456");
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		SMSSendDialog dialog = new SMSSendDialog(host);
		dialog.setCustomerPhone("13911110005");
		dialog.show();
		ListView templates = (ListView) dialog.findViewById(R.id.lst_msg);
		// The stub server's default data gives two templates, and position 1 is the second of
		// them.
		assertEquals(2, templates.getAdapter().getCount());
		shadowOf(templates).performItemClick(1);
		assertSms(shadowOf(host).getNextStartedActivity(), "您关注的车型本周有优惠活动，欢迎来电咨询。");
		// Shown again to reach the free-text button. With nothing typed, the body sent is a single
		// space.
		dialog.show();
		dialog.findViewById(R.id.tvnext).performClick();
		assertSms(shadowOf(host).getNextStartedActivity(), " ");
	}
}
