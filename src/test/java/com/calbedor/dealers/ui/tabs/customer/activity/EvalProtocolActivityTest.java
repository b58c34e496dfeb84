/*
 * Walks one salesperson through the forecast button on customer 502's detail screen. The first tap
 * must open the protocol screen. Its confirm button stays disabled until its scroll view has been
 * scrolled down. Confirming finishes that screen, starts the evaluation screen and stores "1"
 * under ics/evaluprotocol in sales record 1001's conf on the stub server. A second tap on the same
 * forecast view then goes straight to the evaluation screen, with no protocol screen in between.
 */
package com.calbedor.dealers.ui.tabs.customer.activity;

import static com.calbedor.dealers.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.calbedor.dealers.R;
import com.calbedor.dealers.TestSupport;
import com.calbedor.dealers.db.ContactDb;
import com.calbedor.dealers.server.ServerState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The per-user setting evaluprotocol: written by accepting the protocol (setappconf), read by 预估 (getappconf). */
@RunWith(RobolectricTestRunner.class)
public class EvalProtocolActivityTest {

	@Test
	public void acceptedProtocolIsKeptAndForecastThenOpensEvaluation() {
		// The state is kept so the stored setting can be checked after the confirm; reads of it
		// are done inside synchronized (s).
		ServerState s = TestSupport.reset().state();
		TestSupport.login("13800138000", "123456");
		Intent open = new Intent().putExtra("_Customer", ContactDb.getInstance().getCustomerById(502));
		CustomerDetailActivity detail = Robolectric.buildActivity(CustomerDetailActivity.class, open).setup().get();
		View forecast = detail.findViewById(R.id.forecast);
		// waitUntil polls until the condition holds, which gives the detail screen's background
		// work time to enable the button.
		waitUntil(() -> forecast.isEnabled());
		forecast.performClick();
		// peek leaves the started intent queued, so the next line can still take it with
		// getNextStartedActivity.
		waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent protocol = shadowOf(detail).getNextStartedActivity();
		assertEquals(EvalProtocolActivity.class.getName(), protocol.getComponent().getClassName());

		// The protocol screen is built from the very intent the detail started, so it gets the
		// same extras.
		EvalProtocolActivity p = Robolectric.buildActivity(EvalProtocolActivity.class, protocol).setup().get();
		assertFalse(p.findViewById(R.id.tvok).isEnabled());
		p.findViewById(R.id.svcontent).scrollTo(0, 100000);// read to the end
		assertTrue(p.findViewById(R.id.tvok).isEnabled());
		p.findViewById(R.id.tvok).performClick();
		waitUntil(() -> p.isFinishing());
		assertEquals(CustomerEvaluationActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		synchronized (s) {
			assertEquals("1", s.sales(1001).conf.get("ics/evaluprotocol"));
		}

		// The same detail and forecast view are reused, so this second tap runs with the setting
		// already stored.
		forecast.performClick();
		waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
		assertEquals(CustomerEvaluationActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}
}
