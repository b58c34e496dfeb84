/*
 * Covers LoginActivity. It checks the phone and password validation that gates the login button,
 * and a successful login that stores the account, syncs customers behind a LoadingContactsDialog
 * and starts MainActivity. It also checks a second login with customers already synced, which
 * starts MainActivity once, and a wrong password, whose server message is shown while no phone is
 * stored. type fills both fields with focus on the password field, so focus-dependent checks run.
 */
package com.calbedor.dealers.ui.login;

import static com.calbedor.dealers.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.TestSupport;
import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.db.ContactDb;
import com.calbedor.dealers.handler.SyncContactsHandler;
import com.calbedor.dealers.ui.MainActivity;
import com.calbedor.dealers.widget.LoadingContactsDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * Rebuilt for each test after the reset, so AccountDB and the stub server start from their
	 * initial data.
	 */
	private LoginActivity login;

	@Before
	public void setUp() {
		TestSupport.reset();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private void type(String phone, String pwd) {
		((EditText) login.findViewById(R.id.etphone)).setText(phone);
		EditText etPwd = (EditText) login.findViewById(R.id.etpwd);
		// Focus is set on the view and recorded in the shadow activity, so code that asks the
		// activity for its current focus sees the password field.
		etPwd.requestFocus();
		shadowOf(login).setCurrentFocus(etPwd);
		etPwd.setText(pwd);
	}

	@Test
	public void logsInSyncsCustomersAndOpensMainWithPendingLeads() {
		type("13800138000", "123456");
		login.findViewById(R.id.btnlogin).performClick();
		// The start follows the network login and the customer sync, so the test polls for it.
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("13800138000", AccountDB.getInstance().getPhone());
		// At least one customer has been written by the sync.
		assertTrue(ContactDb.getInstance().getAllCount() > 0);
		boolean syncShown = false;
		// The sync dialog may already be dismissed, so all shown dialogs are scanned rather than
		// only the latest.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			syncShown |= d instanceof LoadingContactsDialog;
		}
		assertTrue(syncShown);

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals(3, ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount());
		ListView pending = (ListView) main.findViewById(R.id.pendinglistview);
		// The adapter count includes footer views, so subtracting them leaves the three pending
		// leads.
		waitUntil(() -> pending.getAdapter() != null && pending.getAdapter().getCount() - pending.getFooterViewsCount() == 3);
	}

	@Test
	public void loginWithCustomersAlreadySyncedOpensMainOnce() {
		// Logging in once through TestSupport first fills the customers, so the UI login finds
		// them already synced.
		TestSupport.login("13800138000", "123456");
		type("13800138000", "123456");
		login.findViewById(R.id.btnlogin).performClick();
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		shadowOf(login).getNextStartedActivity();
		// Waiting for the sync to end, then a further second of main-looper time, gives any second
		// start the chance to be queued before asserting there is none.
		waitUntil(() -> !SyncContactsHandler.getInstance().getIsLoading());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void malformedPhoneOrShortPasswordShowsMessageAndSendsNothing() {
		TextView prompt = (TextView) login.findViewById(R.id.txtprompt);
		// A number starting with 2 fails the local phone check and shows a prompt without any
		// click.
		type("23800138000", "123456");
		assertEquals("请正确输入手机号码", prompt.getText().toString());
		assertFalse(login.findViewById(R.id.btnlogin).isEnabled());
		// An empty password and a five-character one both keep the button disabled, while six
		// characters were accepted above.
		type("13800138000", "");
		assertFalse(login.findViewById(R.id.btnlogin).isEnabled());
		type("13800138000", "12345");
		assertFalse(login.findViewById(R.id.btnlogin).isEnabled());
	}

	@Test
	public void wrongPasswordShowsServerMessage() {
		type("13800138000", "654321");
		login.findViewById(R.id.btnlogin).performClick();
		TextView prompt = (TextView) login.findViewById(R.id.txtprompt);
		// The prompt starts empty and is filled when the server's reply arrives.
		waitUntil(() -> prompt.getText().length() > 0);
		assertEquals("密码错误", prompt.getText().toString());
		// An empty stored phone shows the failed login saved nothing.
		assertEquals("", AccountDB.getInstance().getPhone());
	}
}
