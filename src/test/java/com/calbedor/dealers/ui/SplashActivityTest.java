/*
 * Checks where SplashActivity sends the user. It goes to LoginActivity with no stored account, to
 * MainActivity when the stored login date is six days old, and to LoginActivity again at eight
 * days. loggedInDaysAgo writes an account with a back-dated login time to AccountDB, and
 * nextScreen launches a fresh splash and reads the activity it started.
 */
package com.calbedor.dealers.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.calbedor.dealers.TestSupport;
import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.ui.login.LoginActivity;
import com.calbedor.dealers.ui.login.entity.Account;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	private String nextScreen() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash starts its next screen after a delay, so one second of main-looper time is
		// advanced to run it before the started intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next = shadowOf(splash).getNextStartedActivity();
		return next.getComponent().getClassName();
	}

	private void loggedInDaysAgo(int days) {
		Account account = new Account();
		account.setSid(1001);
		account.setSphone("13800138000");
		account.setStoken("tk1001");
		account.setSpwd("14e1b600b1fd579f47433b88e8d85291");
		account.setSname("张伟");
		account.setDname("北京燕莎奥迪4S店");
		account.setDshortname("燕莎奥迪");
		account.setAddress("北京");
		// The 24L makes the product long; in int, days*86,400,000 overflows past 24 days. For 8
		// days: 8*86,400,000 = 691,200,000 ms before now.
		account.setSloginDate(System.currentTimeMillis() - days * 24L * 60 * 60 * 1000);
		AccountDB.getInstance().writeAccount(account);
	}

	@Test
	public void opensLoginWithoutLogin() {
		assertEquals(LoginActivity.class.getName(), nextScreen());
	}

	@Test
	public void opensMainAfterLoginWithinSevenDaysAndLoginAfter() {
		loggedInDaysAgo(6);
		assertEquals(MainActivity.class.getName(), nextScreen());
		// Eight days falls outside the seven-day window, so the same account now leads to
		// LoginActivity.
		loggedInDaysAgo(8);
		assertEquals(LoginActivity.class.getName(), nextScreen());
	}
}
