/*
 * Covers the forgotten-password flow. LoginForgetPwdActivity asks the stub server for a code, the
 * code arrives in a simulated SMS that fills the field, and a correct code starts
 * SetNewPwdActivity with the phone in DealerPhone. codeFromSms, verified and newPwd build on each
 * other, so each test starts at the step it needs. Other tests check the toasts for bad phones,
 * codes and passwords, and the older ChangePwdActivity, which shares the layout and broadcasts a
 * logout. They also check the code-button countdown, which is kept in SPHelper and survives new
 * activity instances.
 */
package com.calbedor.dealers.ui.login;

import static com.calbedor.dealers.TestSupport.waitUntil;
import static com.calbedor.dealers.ui.login.RegisterActivitiesTest.receiveSms;
import static com.calbedor.dealers.ui.login.RegisterActivitiesTest.sentCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.TestSupport;
import com.calbedor.dealers.receiver.LogoutReveiver;
import com.calbedor.dealers.util.SPHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginForgetPwdActivityTest {

	/**
	 * The phone of the existing stub account, which other tests log in with 123456.
	 */
	private static final String PHONE = "13800138000";

	private LoginForgetPwdActivity forget;
	/**
	 * Requests a code. It is disabled while the resend countdown runs and then reads "重新获取(".
	 */
	private TextView getCode;

	@Before
	public void setUp() {
		TestSupport.reset();
		forget = Robolectric.buildActivity(LoginForgetPwdActivity.class).setup().get();
		getCode = (TextView) forget.findViewById(R.id.tvgetcode);
	}

	private void phone(String phone) {
		((EditText) forget.findViewById(R.id.etphone)).setText(phone);
	}

	/** Asks for a code for the phone; the SMS brings it and fills the code field. */
	private void codeFromSms() {
		phone(PHONE);
		getCode.performClick();
		// A disabled button shows the request was accepted and the countdown began, so the server
		// has a code before sentCode reads it.
		waitUntil(() -> !getCode.isEnabled());
		// The SMS text embeds the server's code, and the activity pulls it out into etidcode.
		receiveSms("您的验证码为" + sentCode(PHONE) + "，10分钟内有效。");
		assertEquals(sentCode(PHONE), ((TextView) forget.findViewById(R.id.etidcode)).getText().toString());
	}

	/** The code accepted: the intent of SetNewPwdActivity. */
	private Intent verified() {
		codeFromSms();
		forget.findViewById(R.id.btnnext).performClick();
		// The server checks the code, so the start of SetNewPwdActivity appears asynchronously.
		waitUntil(() -> shadowOf(forget).peekNextStartedActivity() != null);
		return shadowOf(forget).getNextStartedActivity();
	}

	/** A new-password screen (SetNewPwdActivity or the older ChangePwdActivity, one layout) with both fields typed. */
	private static <T extends Activity> T newPwd(Class<T> screen, Intent it, String pwd, String again) {
		T set = Robolectric.buildActivity(screen, it).setup().get();
		EditText etNew = (EditText) set.findViewById(R.id.etnewpwd);
		// Each field is focused before typing, because the button state also reacts to focus
		// changes, as the ChangePwdActivity test shows.
		etNew.requestFocus();
		etNew.setText(pwd);
		EditText etAgain = (EditText) set.findViewById(R.id.etnewpwdagain);
		etAgain.requestFocus();
		etAgain.setText(again);
		return set;
	}

	@Test
	public void resetsWithTheCodeFromTheSmsThenOnlyTheNewPasswordLogsIn() {
		SetNewPwdActivity set = newPwd(SetNewPwdActivity.class, verified(), "654321", "654321");
		set.findViewById(R.id.btnFinish).performClick();
		waitUntil(() -> shadowOf(set).peekNextStartedActivity() != null);
		Intent toLogin = shadowOf(set).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		assertEquals(PHONE, toLogin.getStringExtra("DealerPhone"));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// Success also finishes the forget-password screen, not only SetNewPwdActivity.
		assertTrue(forget.isFinishing());

		// TestSupport.login returns null when the server refuses the password, so the old password
		// no longer works and the new one does.
		assertNull(TestSupport.login(PHONE, "123456"));
		assertNotNull(TestSupport.login(PHONE, "654321"));
	}

	@Test
	public void phoneAndCodeChecksShowTheirMessages() {
		phone("23800138000");
		// An invalid phone is reported as soon as it is typed.
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		phone("1380013");
		// Clearing the toasts first proves the click itself raised the same message again for the
		// seven-digit number.
		ShadowToast.reset();
		getCode.performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

		phone("13900000000");
		getCode.performClick();
		// This number passes the local check but is refused by the server, whose toast arrives
		// later.
		waitUntil(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));

		((EditText) forget.findViewById(R.id.etidcode)).setText("12a");
		// "12a" is refused locally, and the next button stays disabled.
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(forget.findViewById(R.id.btnnext).isEnabled());
	}

	@Test
	public void wrongCodeIsRefusedAndNewCodeWaitsEvenOnReopening() {
		codeFromSms();
		assertTrue(getCode.getText().toString().startsWith("重新获取("));
		String code = sentCode(PHONE);
		((EditText) forget.findViewById(R.id.etidcode)).setText(code.equals("111111") ? "222222" : "111111");
		forget.findViewById(R.id.btnnext).performClick();
		waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(forget).getNextStartedActivity());

		// A new instance still shows the countdown, so the waiting state outlives the activity.
		LoginForgetPwdActivity again = Robolectric.buildActivity(LoginForgetPwdActivity.class).setup().get();
		assertFalse(again.findViewById(R.id.tvgetcode).isEnabled());
		assertTrue(((TextView) again.findViewById(R.id.tvgetcode)).getText().toString().startsWith("重新获取("));
	}

	@Test
	public void newPasswordChecksShowTheirMessages() {
		SetNewPwdActivity set = newPwd(SetNewPwdActivity.class, verified(), "12345", "654321");
		// Five characters fails the 6-16 length check.
		assertEquals("请输入6-16位的密码", ShadowToast.getTextOfLatestToast());
		assertFalse(set.findViewById(R.id.btnFinish).isEnabled());
		((EditText) set.findViewById(R.id.etnewpwd)).setText("123456");
		set.findViewById(R.id.btnFinish).performClick();
		assertEquals("两次输入不一致", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(set).getNextStartedActivity());
	}

	@Test
	public void olderChangePwdScreenSetsTheVerifiedPhonesPasswordAndLogsOut() {
		// ChangePwdActivity reads the phone from a "phone" extra, here taken from the verified
		// SetNewPwdActivity intent.
		Intent it = new Intent().putExtra("phone", verified().getStringExtra("DealerPhone"));
		ChangePwdActivity change = newPwd(ChangePwdActivity.class, it, "654321", "654321");
		change.findViewById(R.id.btnFinish).performClick();
		waitUntil(() -> "密码修改成功，请用新密码登录！".equals(ShadowToast.getTextOfLatestToast()));
		// All broadcasts the application sent are searched for one with LogoutReveiver.Action.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i -> LogoutReveiver.Action.equals(i.getAction())));
		assertTrue(change.isFinishing());
		assertNotNull(TestSupport.login(PHONE, "654321"));
	}

	@Test
	public void olderChangePwdScreenFinishesOnlyWithMatchingPasswordsOfSixOrMore() {
		Intent it = new Intent().putExtra("phone", PHONE);
		// A three-character password keeps finish disabled even when both fields match.
		assertFalse(newPwd(ChangePwdActivity.class, it, "123", "123").findViewById(R.id.btnFinish).isEnabled());

		ChangePwdActivity change = newPwd(ChangePwdActivity.class, it, "654321", "654321");
		View finish = change.findViewById(R.id.btnFinish);
		assertTrue(finish.isEnabled());
		EditText etNew = (EditText) change.findViewById(R.id.etnewpwd);
		etNew.requestFocus();
		// Making the fields differ disables finish at once, and moving focus to the other field
		// keeps it disabled.
		etNew.setText("654322");
		assertFalse(finish.isEnabled());
		change.findViewById(R.id.etnewpwdagain).requestFocus();
		assertFalse(finish.isEnabled());
	}

	@Test
	public void countdownLeftFromAnEndedProcessRunsOutAndTheCodeButtonComesBack() {
		// Storing 3 under ForgetPwdWaitTime stands for a countdown left by an earlier process. A
		// new activity resumes it, and 4 seconds of looper time take it past zero, re-enabling the
		// button with its original label.
		SPHelper.getInstance().commitInt("ForgetPwdWaitTime", 3);
		LoginForgetPwdActivity reopened = Robolectric.buildActivity(LoginForgetPwdActivity.class).setup().get();
		TextView code = (TextView) reopened.findViewById(R.id.tvgetcode);
		assertFalse(code.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(code.isEnabled());
		assertEquals("获取验证码", code.getText().toString());
	}
}
