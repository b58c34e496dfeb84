package com.calbedor.dealers.ui.login;

import static com.calbedor.dealers.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.TestSupport;
import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.db.ContactDb;
import com.calbedor.dealers.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private LoginActivity login;

	@Before
	public void setUp() {
		TestSupport.reset();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private void type(String phone, String pwd) {
		((EditText) login.findViewById(R.id.etphone)).setText(phone);
		EditText etPwd = (EditText) login.findViewById(R.id.etpwd);
		etPwd.requestFocus();
		shadowOf(login).setCurrentFocus(etPwd);
		etPwd.setText(pwd);
	}

	@Test
	public void logsInSyncsCustomersAndOpensMainWithPendingLeads() {
		type("13800138000", "123456");
		login.findViewById(R.id.btnlogin).performClick();
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("13800138000", AccountDB.getInstance().getPhone());
		assertTrue(ContactDb.getInstance().getAllCount() > 0);

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ListView pending = (ListView) main.findViewById(R.id.pendinglistview);
		waitUntil(() -> pending.getAdapter() != null && pending.getAdapter().getCount() >= 3);
	}

	@Test
	public void wrongPasswordShowsServerMessage() {
		type("13800138000", "654321");
		login.findViewById(R.id.btnlogin).performClick();
		TextView prompt = (TextView) login.findViewById(R.id.txtprompt);
		waitUntil(() -> prompt.getText().length() > 0);
		assertEquals("密码错误", prompt.getText().toString());
		assertEquals("", AccountDB.getInstance().getPhone());
	}
}
