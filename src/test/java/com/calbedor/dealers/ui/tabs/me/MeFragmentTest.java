/*
 * Covers the Me tab inside MainActivity and the exit prompts. It checks the account header, the
 * new-notice dots, the rows that start other screens, the version check with its optional and
 * forced update dialogs, the one-time guide overlays and the back-key confirmation. setUp logs in
 * once and keeps the returned intent, and openMe() builds MainActivity from it and switches the
 * ViewPager to page 2, the Me tab. The version tests set appVersion, appInfo and appForce on the
 * server state before openMe(). The prompt then appears with no further clicks.
 */
package com.calbedor.dealers.ui.tabs.me;

import static com.calbedor.dealers.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.TestSupport;
import com.calbedor.dealers.db.ContactDb;
import com.calbedor.dealers.server.ServerState;
import com.calbedor.dealers.server.StubServer;
import com.calbedor.dealers.ui.MainActivity;
import com.calbedor.dealers.ui.login.LoginActivity;
import com.calbedor.dealers.ui.tabs.calendar.CalendarActivity;
import com.calbedor.dealers.ui.tabs.customer.activity.CustomerDetailActivity;
import com.calbedor.dealers.widget.ConfirmDialog;
import com.calbedor.dealers.widget.ForceDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

	/**
	 * The intent from login, reused for every MainActivity built in a test.
	 */
	private Intent loggedIn;

	@Before
	public void setUp() {
		TestSupport.reset();
		loggedIn = TestSupport.login("13800138000", "123456");
	}

	/**
	 * false switches to the Me tab at once, without a scroll animation.
	 */
	private MainActivity openMe() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, loggedIn).setup().get();
		((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2, false);
		return main;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String started(Activity a, int row) {
		a.findViewById(row).performClick();
		// getNextStartedActivity also removes what it returns, so consecutive calls each see only
		// the activity started by their own click.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void showsAccountNewNoticeDotAndRowsStartTheirScreens() {
		MainActivity main = openMe();
		// Name, sex as text, and phone of the seeded account, joined for one check.
		assertEquals("张伟 男 13800138000", text(main, R.id.my_name) + " " + text(main, R.id.my_sex) + " " + text(main, R.id.my_phone));
		// seed notices 1-3 are newer than the default NoticeLastId 1
		waitUntil(() -> main.findViewById(R.id.menewcount).getVisibility() == View.VISIBLE);
		((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1, false);
		((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2, false);
		// The notice row's dot is checked after leaving the Me tab for page 1 and coming back.
		assertEquals(View.VISIBLE, main.findViewById(R.id.img_newnotice).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.img_newversion).getVisibility());
		// With the server's version not newer, there is no new-version dot and the row shows the
		// app's own version.
		assertEquals("V 2.3.0", text(main, R.id.txt_version));

		// Opening the notices hides the row's dot.
		assertEquals(NoticeActivity.class.getName(), started(main, R.id.rela_sysnotice));
		assertEquals(View.GONE, main.findViewById(R.id.img_newnotice).getVisibility());
		// The tab's new count becomes INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.menewcount).getVisibility());

		assertEquals(ChangeInfoActivity.class.getName(), started(main, R.id.rela_changeinfo));
		assertEquals(CheckCodeActivity.class.getName(), started(main, R.id.rela_codecar));
		assertEquals(InvoiceActivity.class.getName(), started(main, R.id.rlinvoice));
		assertEquals(CalculatorMainActivity.class.getName(), started(main, R.id.rela_countercar));
		assertEquals(CalendarActivity.class.getName(), started(main, R.id.rela_calendar));
		assertEquals(MessageSetActivity.class.getName(), started(main, R.id.rela_message));
		assertEquals(ChangePwdActivity.class.getName(), started(main, R.id.rela_changepwd));
		assertEquals(AboutUsActivity.class.getName(), started(main, R.id.rela_aboutus));
		// The update row only shows a toast when the app is current.
		main.findViewById(R.id.rela_update).performClick();
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newerVersionPromptsOpensDownloadAndShowsDot() {
		ServerState s = StubServer.start().state();
		synchronized (s) {
			// A newer version with an info text makes the prompt a ConfirmDialog that shows that
			// text.
			s.appVersion = "2.4.0";
			s.appInfo = "修复已知问题";
		}
		MainActivity main = openMe();
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("修复已知问题", ((TextView) prompt.findViewById(R.id.tvmsg)).getText().toString());
		prompt.findViewById(R.id.oklayout).performClick();
		// OK on the prompt opens the download link with ACTION_VIEW.
		Intent download = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://downloads.example/android/app.apk", download.getDataString());

		((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1, false);
		((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2, false);
		// After leaving and coming back to the tab, the version row shows the new-version dot and
		// the server's version.
		assertEquals(View.VISIBLE, main.findViewById(R.id.img_newversion).getVisibility());
		assertEquals("V 2.4.0", text(main, R.id.txt_version));
		main.findViewById(R.id.rela_update).performClick();
		// The update row then opens a fresh dialog, not the earlier prompt.
		assertTrue(ShadowDialog.getLatestDialog() != prompt && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void forcedUpdateCannotBeDismissed() {
		ServerState s = StubServer.start().state();
		synchronized (s) {
			s.appVersion = "3.0.0";
			// appForce 1 turns the prompt into a ForceDialog.
			s.appForce = 1;
		}
		openMe();
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ForceDialog);
		// The forced dialog cannot be cancelled.
		assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
		// The message checked here is the fixed new-version text, since this test sets no info
		// text.
		assertEquals("有新版本可以下载啦.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvmsg)).getText().toString());
	}

	@Test
	public void guidesOnceAndBackKeyAsksBeforeLeaving() {
		// The first MainActivity shows the guide, and tapping it hides it.
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, loggedIn).setup();
		assertEquals(View.VISIBLE, first.get().findViewById(R.id.ll_guid).getVisibility());
		first.get().findViewById(R.id.ll_guid).performClick();
		assertEquals(View.GONE, first.get().findViewById(R.id.ll_guid).getVisibility());
		// The first activity is fully destroyed before the second is built, so the hidden guide
		// must be remembered outside that activity.
		first.pause().stop().destroy();
		MainActivity main = openMe();
		assertEquals(View.GONE, main.findViewById(R.id.ll_guid).getVisibility());
		Intent detail = new Intent().putExtra("_Customer", ContactDb.getInstance().getCustomerById(501));
		// The customer detail guide is tracked on its own: it shows on the first detail screen and
		// not on the second.
		assertEquals(View.VISIBLE, Robolectric.buildActivity(CustomerDetailActivity.class, detail).setup().get().findViewById(R.id.ll_guid).getVisibility());
		assertEquals(View.GONE, Robolectric.buildActivity(CustomerDetailActivity.class, detail).setup().get().findViewById(R.id.ll_guid).getVisibility());

		// A volume key is not consumed by the activity.
		assertFalse(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));// left to the system
		// Back opens the exit confirmation; cancel keeps the activity, and a second back followed
		// by OK finishes it.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定要退出吗?", ((TextView) confirm.findViewById(R.id.tvmsg)).getText().toString());
		confirm.findViewById(R.id.cancellayout).performClick();
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.oklayout).performClick();
		assertTrue(main.isFinishing());

		// the login screen asks the same (its OK ends the process: System.exit)
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Only cancel is pressed on the login screen's prompt.
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("确定要退出吗?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvmsg)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.cancellayout).performClick();
		assertFalse(login.isFinishing());
	}
}
