/*
 * Exercises the password change screen reached from the Me tab. setUp logs in, builds
 * MainActivity, clicks the Me tab and the change-password row, and builds ChangePwdActivity from
 * the intent that click recorded. Each test types into the three password fields through type().
 * The tests cover a successful change, which finishes both screens, starts the login screen and
 * invalidates the old password, a wrong old password, and the local length and match checks with
 * their toasts.
 */
package com.calbedor.dealers.ui.tabs.me;

import static com.calbedor.dealers.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.calbedor.dealers.R;
import com.calbedor.dealers.TestSupport;
import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.server.ServerState;
import com.calbedor.dealers.server.StubServer;
import com.calbedor.dealers.ui.MainActivity;
import com.calbedor.dealers.ui.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangePwdActivityTest {

	/**
	 * Kept so tests can see what MainActivity starts and whether it finishes after a change.
	 */
	private MainActivity main;
	private ChangePwdActivity change;

	/** Logged in, Me tab → 修改密码. */
	@Before
	public void setUp() {
		TestSupport.reset();
		main = Robolectric.buildActivity(MainActivity.class, TestSupport.login("13800138000", "123456")).setup().get();
		main.findViewById(R.id.metab).performClick();
		main.findViewById(R.id.rela_changepwd).performClick();
		change = Robolectric.buildActivity(ChangePwdActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/**
	 * Fills the old, new and repeated password fields in that order, focusing each one before
	 * setting its text, as a user tapping into it would.
	 */
	private void type(String old, String pwd, String again) {
		int[] ids = { R.id.edt_pwd, R.id.edt_newpwd, R.id.edt_againpwd };
		String[] texts = { old, pwd, again };
		for (int i = 0; i < ids.length; i++) {
			EditText et = (EditText) change.findViewById(ids[i]);
			et.requestFocus();
			et.setText(texts[i]);
		}
	}

	@Test
	public void changesPasswordThenTheAppLogsOut() {
		type("123456", "abcdef", "abcdef");
		change.findViewById(R.id.btnconfirm).performClick();
		// The login screen is started from main, so the test polls main's shadow until some
		// activity has been recorded.
		waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(change.isFinishing() && main.isFinishing());
		// A login date of 0 in the local account store is what the change leaves behind.
		assertEquals(0, AccountDB.getInstance().getLoginDate());
		ServerState state = StubServer.start().state();
		// The server clears the salesperson's token; each poll reads it under the state lock.
		waitUntil(() -> {
			synchronized (state) {
				return state.sales(1001).token.isEmpty();
			}
		});

		// login returns null once the old password fails and an intent once the new one works.
		assertNull(TestSupport.login("13800138000", "123456"));
		assertNotNull(TestSupport.login("13800138000", "abcdef"));
	}

	@Test
	public void wrongOldPasswordIsRefused() {
		// With a wrong old password the server's refusal arrives as a toast, so the test waits for
		// that exact text.
		type("654321", "abcdef", "abcdef");
		change.findViewById(R.id.btnconfirm).performClick();
		waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// On refusal the screen stays open and main starts nothing.
		assertFalse(change.isFinishing());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void lengthAndMatchChecksShowTheirMessages() {
		// Five characters each for the old and new password show their 6-16 length messages and
		// keep confirm disabled.
		type("12345", "abcde", "abcdef");
		assertTrue(ShadowToast.showedToast("请输入6-16位的原密码"));
		assertTrue(ShadowToast.showedToast("请输入6-16位的新密码"));
		assertFalse(change.findViewById(R.id.btnconfirm).isEnabled());
		// Lengths that pass enable confirm, and the mismatch of the two new passwords is only
		// reported on click.
		type("123456", "abcdef", "abcdeg");
		change.findViewById(R.id.btnconfirm).performClick();
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
	}
}
