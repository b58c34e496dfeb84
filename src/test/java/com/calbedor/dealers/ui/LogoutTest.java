/*
 * Tests the two ways a logged-in salesperson is sent back to the login screen: confirming logout
 * on the Me tab, and a request whose token the server no longer accepts. Each test logs in through
 * TestSupport against the reset stub server. Every read or write of the shared ServerState holds
 * its lock. backToLogin holds the checks both tests share, and waitUntil polls for results that
 * arrive asynchronously.
 */
package com.calbedor.dealers.ui;

import static com.calbedor.dealers.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.TestSupport;
import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.server.ServerState;
import com.calbedor.dealers.ui.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	/**
	 * Server-side data of the stub server, taken fresh from TestSupport.reset() before each test.
	 */
	private ServerState state;

	@Before
	public void setUp() {
		state = TestSupport.reset().state();
	}

	/**
	 * The token the stub server holds for salesperson 1001. The Me-tab test waits for it to become
	 * empty, which shows the server cleared it on logout.
	 */
	private String token() {
		synchronized (state) {
			return state.sales(1001).token;
		}
	}

	/** MainActivity went back to LoginActivity (clearing the task), the login date is gone and the device left the push server. */
	private void backToLogin(MainActivity main) {
		// The start of LoginActivity follows asynchronous work, so peek polls without consuming
		// the intent, and getNextStartedActivity then takes it.
		waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());// CLEAR_TASK works only with NEW_TASK
		assertTrue(main.isFinishing());
		// Zero is the login date the logout must leave in AccountDB.
		assertEquals(0, AccountDB.getInstance().getLoginDate());
		waitUntil(() -> {
			synchronized (state) {
				return !state.unregs.isEmpty();// the push server forgets the device
			}
		});
	}

	@Test
	public void logsOutFromTheMeTab() {
		// TestSupport.login logs the stub account in and returns the intent MainActivity is built
		// from.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.login("13800138000", "123456")).setup().get();
		main.findViewById(R.id.metab).performClick();
		main.findViewById(R.id.btn_logout).performClick();
		// The confirmation is the most recently created dialog, and its ok layout confirms the
		// logout.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定要退出登录吗?", ((TextView) confirm.findViewById(R.id.tvmsg)).getText().toString());
		confirm.findViewById(R.id.oklayout).performClick();
		backToLogin(main);
		// The token is only checked in this test, because here the client itself asked the server
		// to log out, while the other test empties it beforehand.
		waitUntil(() -> token().isEmpty());
	}

	@Test
	public void replyWithReturnCodeMinus200ForcesLogout() {
		Intent toMain = TestSupport.login("13800138000", "123456");
		synchronized (state) {
			state.sales(1001).token = "";// logged out on another device: this token is no longer valid
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
		// MainActivity's first request carries the emptied token. The refusal dialog shows up
		// asynchronously, so the test waits until it is both created and showing.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog remote = ShadowDialog.getLatestDialog();
		assertEquals("您的账号已在其他设备登录，请重新登录", ((TextView) remote.findViewById(R.id.tvmsg1)).getText().toString());
		remote.findViewById(R.id.btnok).performClick();
		backToLogin(main);
	}
}
