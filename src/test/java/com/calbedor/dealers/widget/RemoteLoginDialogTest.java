/*
 * Checks that RemoteLoginDialog.getInstance keeps one dialog per activity. Two -200 replies on the
 * same screen show it once, and another screen gets its own dialog built on that activity. Tapping
 * OK calls the listener once and dismisses the dialog.
 */
package com.calbedor.dealers.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.ContextWrapper;

import com.calbedor.dealers.R;
import com.calbedor.dealers.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RemoteLoginDialogTest {

	/** As BaseActivity handles each reply with returncode -200: message, listener and show, each through getInstance. */
	private static void replyMinus200(Activity screen, int[] oks) {
		RemoteLoginDialog.getInstance(screen).setMsg("您的账号已在其他设备登录，请重新登录");
		// Each call sets the listener again, and one OK tap raises the count to 1: one call per
		// tap, not per registration.
		RemoteLoginDialog.getInstance(screen).setOnReLoginOKListener(() -> oks[0]++);
		RemoteLoginDialog.getInstance(screen).show();
	}

	@Test
	public void oneDialogPerScreenShownOnceAndItsOkCallsTheListener() {
		TestSupport.reset();
		Activity main = Robolectric.buildActivity(Activity.class).setup().get();
		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		// An array so the lambda can change the count.
		int[] oks = { 0 };
		replyMinus200(main, oks);
		replyMinus200(main, oks);// two requests refused at once
		RemoteLoginDialog dialog = RemoteLoginDialog.getInstance(main);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertSame(dialog, ShadowDialog.getLatestDialog());

		RemoteLoginDialog elsewhere = RemoteLoginDialog.getInstance(other);
		assertNotSame(dialog, elsewhere);
		// The dialog's context wraps the screen it was made for.
		assertSame(other, ((ContextWrapper) elsewhere.getContext()).getBaseContext());

		dialog.findViewById(R.id.btnok).performClick();
		assertEquals(1, oks[0]);
		assertFalse(dialog.isShowing());
	}
}
