/*
 * Covers registration across three screens: Register4SActivity for the dealer search,
 * RegisterInfoActivity for name, phone and passwords, and RegisterIdcodeActivity for the SMS code.
 * Each is started from the previous one with extras such as DealerID and DealerPhone. sentCode
 * reads the last code the stub server issued for a phone, and receiveSms delivers an SMS as a
 * broadcast with SmsReadReceiver's action. The forget-password tests reuse both. Tests also check
 * validation toasts, an already registered phone, wrong codes, the sixty-second resend countdown,
 * a failed request with the server down, and a countdown stored in SPHelper.
 */
package com.calbedor.dealers.ui.login;

import static com.calbedor.dealers.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.TestSupport;
import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.receiver.SmsReadReceiver;
import com.calbedor.dealers.server.ServerState;
import com.calbedor.dealers.server.StubServer;
import com.calbedor.dealers.util.SPHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivitiesTest {

	/**
	 * A number the stub server does not know yet, so registration with it succeeds.
	 */
	private static final String PHONE = "13700137000";

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	/** The code the server sent to the phone. */
	static String sentCode(String phone) {
		// StubServer.start() is how these tests reach the running stub server. The last code is
		// read under the state's lock and is null until one has been issued, which is why callers
		// wait for a non-null value.
		ServerState state = StubServer.start().state();
		synchronized (state) {
			return state.lastCode(phone);
		}
	}

	/** The phone receives an SMS: the system's SMS_RECEIVED broadcast with one GSM deliver PDU (UCS2 text). */
	static void receiveSms(String text) {
		// UTF-16BE gives two bytes per character, so a 20-character text becomes 40 bytes. They
		// follow the fixed header, whose last byte is set to that length.
		byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
		byte[] head = { 0, 0x04, 0x04, (byte) 0x81, 0x01, (byte) 0x96, 0, 0x08, 0x52, 0x10, 0x10, 0, 0, 0, 0, (byte) ud.length };
		byte[] pdu = new byte[head.length + ud.length];
		System.arraycopy(head, 0, pdu, 0, head.length);
		System.arraycopy(ud, 0, pdu, head.length, ud.length);
		Intent sms = new Intent(SmsReadReceiver.Action);
		// The PDU array and the 3gpp format go in the extras a system SMS broadcast carries, for
		// the receiver to parse.
		sms.putExtra("pdus", new byte[][] { pdu });
		sms.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendBroadcast(sms);
		// Idling the main looper runs the receiver, so the code field is filled when this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Focus comes before the text so that focus-driven validation runs as it does on a device.
	 */
	private static void type(Activity a, int id, String text) {
		EditText et = (EditText) a.findViewById(id);
		et.requestFocus();
		et.setText(text);
	}

	/**
	 * The fields are filled in screen order, each focused first, so every field's check runs as
	 * focus moves on.
	 */
	private RegisterInfoActivity info(Intent it, String name, String phone, String pwd, String again) {
		RegisterInfoActivity info = Robolectric.buildActivity(RegisterInfoActivity.class, it).setup().get();
		type(info, R.id.etname, name);
		type(info, R.id.etphone, phone);
		type(info, R.id.etpwd, pwd);
		type(info, R.id.confirmpwd, again);
		return info;
	}

	@Test
	public void registersWithTheCodeFromTheSmsAndTheNewAccountLogsIn() {
		Register4SActivity shop = Robolectric.buildActivity(Register4SActivity.class).setup().get();
		((EditText) shop.findViewById(R.id.et4s)).setText("燕莎");
		ListView list = (ListView) shop.findViewById(R.id.listsearch);
		// The dealer search answers asynchronously, and "燕莎" matches exactly one dealer.
		waitUntil(() -> list.getAdapter().getCount() == 1);
		// The click passes the adapter's own id for row 0.
		list.performItemClick(null, 0, list.getAdapter().getItemId(0));
		assertEquals("北京燕莎奥迪4S店", text(shop, R.id.et4s));
		shop.findViewById(R.id.btnnext).performClick();
		Intent next = shadowOf(shop).getNextStartedActivity();
		// 10 is the id of the chosen dealer in the stub server's data.
		assertEquals(10, next.getIntExtra("DealerID", 0));

		RegisterInfoActivity info = info(next, "王强", PHONE, "abc123", "abc123");
		info.findViewById(R.id.btnnext).performClick();
		waitUntil(() -> shadowOf(info).peekNextStartedActivity() != null);

		RegisterIdcodeActivity idcode = Robolectric.buildActivity(RegisterIdcodeActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
		// The code screen requests a code on start, so the test waits until the server has issued
		// one.
		assertEquals("验证码已经发送到：(+86)" + PHONE, text(idcode, R.id.txt_send_phone));
		waitUntil(() -> sentCode(PHONE) != null);
		receiveSms("您的注册验证码为" + sentCode(PHONE) + "，请勿告诉他人。");
		assertEquals(sentCode(PHONE), text(idcode, R.id.etidcode));
		idcode.findViewById(R.id.btnregister).performClick();
		waitUntil(() -> shadowOf(idcode).peekNextStartedActivity() != null);
		Intent toLogin = shadowOf(idcode).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		assertEquals(PHONE, toLogin.getStringExtra("DealerPhone"));
		// A completed registration finishes the earlier screens as well.
		assertTrue(info.isFinishing() && shop.isFinishing());

		assertNotNull(TestSupport.login(PHONE, "abc123"));
		// The new account belongs to the dealer picked at the start.
		assertEquals("北京燕莎奥迪4S店", AccountDB.getInstance().getAccount().getDname());
	}

	@Test
	public void unknownDealerShowsNotFound() {
		Register4SActivity shop = Robolectric.buildActivity(Register4SActivity.class).setup().get();
		((EditText) shop.findViewById(R.id.et4s)).setText("宝马");
		waitUntil(() -> "未找到商家".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(shop.findViewById(R.id.btnnext).isEnabled());
	}

	@Test
	public void infoChecksShowTheirMessages() {
		Intent it = new Intent().putExtra("DealerID", 10);
		RegisterInfoActivity info = info(it, "王", "1370013", "abc12", "abc12");
		// Three invalid fields raise three toasts, so showedToast is used, as it looks at every
		// toast shown, not only the latest.
		assertTrue(ShadowToast.showedToast("请输入正确用户名"));
		assertTrue(ShadowToast.showedToast("请输入正确的电话号码"));
		assertTrue(ShadowToast.showedToast("请输入正确格式的密码"));
		assertFalse(info.findViewById(R.id.btnnext).isEnabled());

		type(info, R.id.etphone, "23700137000");
		// A full-length number starting with 2 gets a different message from the seven-digit one
		// above.
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

		info = info(it, "王强", PHONE, "abc123", "abc124");
		info.findViewById(R.id.btnnext).performClick();
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

		RegisterInfoActivity taken = info(it, "王强", "13800138000", "abc123", "abc123");
		taken.findViewById(R.id.btnnext).performClick();
		// 13800138000 already has an account, so the server refuses it and no next screen starts.
		waitUntil(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(taken).getNextStartedActivity());
	}

	@Test
	public void wrongCodeIsRefusedAndNewCodeWaitsSixtySeconds() {
		// The extras RegisterInfoActivity would pass are set directly, so the test starts at the
		// code screen.
		Intent it = new Intent().putExtra("DealerName", "王强").putExtra("DealerPhone", PHONE).putExtra("DealerPwd", "x").putExtra("DealerID", 10);
		RegisterIdcodeActivity idcode = Robolectric.buildActivity(RegisterIdcodeActivity.class, it).setup().get();
		waitUntil(() -> sentCode(PHONE) != null);
		String first = sentCode(PHONE);
		TextView reget = (TextView) idcode.findViewById(R.id.btnregetcode);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// One second after the request, the countdown is running and the button is disabled.
		assertFalse(reget.isEnabled());
		assertTrue(reget.getText().toString().startsWith("重新获取("));

		((EditText) idcode.findViewById(R.id.etidcode)).setText(first.equals("111111") ? "222222" : "111111");
		idcode.findViewById(R.id.btnregister).performClick();
		waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

		// Together with the earlier second, 61 seconds have passed, which ends the sixty-second
		// countdown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(reget.isEnabled());
		assertEquals("获取验证码", reget.getText().toString());
		reget.performClick();
		// A new request makes the server issue a code different from the first.
		waitUntil(() -> !first.equals(sentCode(PHONE)));
	}

	@Test
	public void failedCodeRequestFreesTheButtonAndAStoredCountdownRunsOut() {
		Intent it = new Intent().putExtra("DealerPhone", PHONE).putExtra("DealerID", 10);
		// With the server down, the request fails and the button is freed at once instead of
		// counting down.
		StubServer.start().down = true;
		RegisterIdcodeActivity idcode = Robolectric.buildActivity(RegisterIdcodeActivity.class, it).setup().get();
		TextView reget = (TextView) idcode.findViewById(R.id.btnregetcode);
		waitUntil(() -> "验证码获取错误，请重新获取".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(reget.isEnabled());
		assertEquals("获取验证码", reget.getText().toString());
		idcode.finish();

		StubServer.start().down = false;
		// A stored 3 seconds makes the new instance start disabled and resume that countdown
		// instead of sending a request.
		SPHelper.getInstance().commitInt("RegisterIdCodeWaitTime", 3);
		reget = (TextView) Robolectric.buildActivity(RegisterIdcodeActivity.class, it).setup().get().findViewById(R.id.btnregetcode);
		assertFalse(reget.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(reget.isEnabled());
		assertNull(sentCode(PHONE));// the code sent before the countdown is not asked for again
	}
}
