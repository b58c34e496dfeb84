package com.calbedor.dealers.ui.tabs.me;

import static com.calbedor.dealers.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.TestSupport;
import com.calbedor.dealers.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InvoiceActivityTest {

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	/** Logs in, opens the Me tab and its deal history row. */
	private InvoiceActivity history(String phone) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.login(phone, "123456")).setup().get();
		main.findViewById(R.id.metab).performClick();
		main.findViewById(R.id.rlinvoice).performClick();
		return Robolectric.buildActivity(InvoiceActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	@Test
	public void showsOwnDealsLatestFirstWithTheirCount() {
		InvoiceActivity history = history("13800138000");
		TextView sum = (TextView) history.findViewById(R.id.tvsum);
		waitUntil(() -> sum.getText().toString().equals("共计2条成交记录"));
		ListView list = (ListView) history.findViewById(R.id.rlvinvoice);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("孙悦", ((TextView) first.findViewById(R.id.tvname)).getText().toString());
		assertEquals("2024款 途观L 330TSI 两驱智享版", ((TextView) first.findViewById(R.id.tvspec)).getText().toString());
		assertEquals("2025-05-24", ((TextView) first.findViewById(R.id.tvcjtime)).getText().toString());
		assertEquals(View.GONE, history.findViewById(R.id.nodata).getVisibility());
	}

	@Test
	public void noDealsShowsTheEmptyView() {
		InvoiceActivity history = history("13800138001");
		View nodata = history.findViewById(R.id.nodata);
		waitUntil(() -> nodata.getVisibility() == View.VISIBLE);
		assertEquals("下拉刷新成交记录列表", ((TextView) nodata.findViewById(R.id.tvnodata)).getText().toString());
		assertEquals(View.INVISIBLE, history.findViewById(R.id.llsum).getVisibility());
	}
}
