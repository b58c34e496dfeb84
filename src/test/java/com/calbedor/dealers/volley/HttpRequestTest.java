package com.calbedor.dealers.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.ParseError;
import com.android.volley.toolbox.Volley;
import com.calbedor.dealers.TestSupport;
import com.calbedor.dealers.db.PendingCacheDB;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.server.ServerState;
import com.calbedor.dealers.ui.tabs.customer.entity.SalesGroupJsonParser;
import com.calbedor.dealers.ui.tabs.pending.entity.CustomerJsonLoader;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.NoResultParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The reply's returncode/message/result as HttpRequest and ParseRequest turn it into a Response for the screens. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

	@Test
	public void loaderSavesOnlyAReplyWithReturncodeZeroAndOtherCodesKeepTheirMessage() {
		ServerState state = TestSupport.reset().state();
		TestSupport.login("13800138000", "123456");
		// Count taken before the refusal, so the refused reply can be shown to leave the cache as
		// it was.
		PendingCacheDB.getInstance();// made on the main thread, as the main screen does before any load
		Response ok = (Response) TestSupport.get(UrlHelper.makeGetPendingListUrl(), CustomerJsonLoader.class);
		assertEquals(0, ok.getReturnCode());
		assertNull(ok.getResult());// a loader hands its result to the DB, not to the screen
		assertTrue(PendingCacheDB.getInstance().isExit(506));
		assertEquals("意向车型未知", PendingCacheDB.getInstance().getCustomerById(506).getSpec());
		assertEquals("尚无记录", PendingCacheDB.getInstance().getCustomerById(506).getLastFollowup());
		int pending = PendingCacheDB.getInstance().getCount();

		synchronized (state) {
			// An empty token matches no one in ServerState.salesByToken, so StubServer answers
			// every path that needs an account with -200 and MSG_REMOTE.
			state.sales(1001).token = "";// logged in elsewhere
		}
		Response refused = (Response) TestSupport.get(UrlHelper.makeGetPendingListUrl(), CustomerJsonLoader.class);
		assertEquals(-200, refused.getReturnCode());
		assertEquals("您的账号已在其他设备登录，请重新登录", refused.getMessage());
		assertEquals(pending, PendingCacheDB.getInstance().getCount());// not cleared by an empty list
		// a parser that would answer an empty list for it gives no result at all
		assertNull(((Response) TestSupport.get(UrlHelper.makeGetSalesUrl(), SalesGroupJsonParser.class)).getResult());
	}

	@Test
	public void replyThatIsNoEnvelopeIsAParseError() {
		TestSupport.reset();
		// A one-element array lets the lambdas store the reply; either listener fills it, so the
		// wait ends on success or error alike.
		final Object[] reply = new Object[1];
		// the server answers this path with an empty body
		Volley.newRequestQueue(RuntimeEnvironment.getApplication()).add(new ParseRequest("http://ics.carsales.example/img/none.jpg",
				NoResultParser.class, r -> reply[0] = r, e -> reply[0] = e));
		TestSupport.waitUntil(() -> reply[0] != null);
		// The reply itself is the failure message, so a wrong outcome shows what came instead.
		assertTrue(String.valueOf(reply[0]), reply[0] instanceof ParseError);
	}
}
