/*
 * Robolectric tests that fake the push SDK's broadcasts and watch the results: the client id
 * stored locally and sent to the stub server, at once or once the network returns, and pushed
 * messages that refresh the pending list, post notifications, light the Me tab's dot, are logged
 * and are acknowledged to the server. Pushes are JSON arrays of name/value objects sent as UTF-8
 * bytes with action 10001; the client id goes as a string with action 10002.
 */
package com.calbedor.dealers.internet.push;

import static com.calbedor.dealers.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calbedor.dealers.R;
import com.calbedor.dealers.TestSupport;
import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.db.LogDB;
import com.calbedor.dealers.entity.LogEntity;
import com.calbedor.dealers.server.ServerState;
import com.calbedor.dealers.server.StubServer;
import com.calbedor.dealers.ui.MainActivity;
import com.calbedor.dealers.ui.tabs.me.NoticeDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;

/** The push SDK's broadcasts to GetuiReceiver (manifest-declared): the client id, and pushed messages. */
@RunWith(RobolectricTestRunner.class)
public class GetuiReceiverTest {

	private StubServer server;
	private MainActivity main;
	private ListView list;

	@Before
	public void setUp() {
		server = TestSupport.reset();
	}

	private void openMain() {
		main = Robolectric.buildActivity(MainActivity.class, TestSupport.login("13800138000", "123456")).setup().get();
		list = (ListView) main.findViewById(R.id.pendinglistview);
		waitUntil(() -> list.getAdapter().getCount() == 4);// 3 leads and the footer
	}

	// the broadcast the push SDK sends
	private static void broadcast(String key, Object value, int action) {
		// Sent through the application context with this action string; value must be a byte[] or
		// a String, since anything else fails the String cast with ClassCastException.
		Intent intent = new Intent("com.igexin.sdk.action.YOUR_GETUI_APP_ID");
		intent.putExtra("action", action);
		if (value instanceof byte[]) intent.putExtra(key, (byte[]) value);
		else intent.putExtra(key, (String) value);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
	}

	// a pushed message: its payload is [{n, v}, ...]
	private static void push(String... nv) {
		JSONArray payload = new JSONArray();
		// Arguments pair up as name then value: push("t", "209", "id", "88") gives
		// [{"n":"t","v":"209"},{"n":"id","v":"88"}]; an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < nv.length; i += 2) {
			payload.add(new JSONObject().fluentPut("n", nv[i]).fluentPut("v", nv[i + 1]));
		}
		broadcast("payload", payload.toJSONString().getBytes(StandardCharsets.UTF_8), 10001);
	}

	/**
	 * The device token the server holds for seed user 1001, read under the state lock.
	 */
	private String tokenOnServer() {
		synchronized (server.state()) {
			return server.state().sales(1001).deviceToken;
		}
	}

	private static Notification onlyNotification() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(nm).getAllNotifications();
		assertEquals(1, all.size());
		return all.get(0);
	}

	/**
	 * True only for a LogDB entry whose source is GetuiReceiver and whose info equals the text
	 * exactly.
	 */
	private static boolean logged(String info) {
		for (LogEntity l : LogDB.getInstance().getLogs(0)) {
			if (l.getSource().equals("GetuiReceiver") && l.getInfo().equals(info)) return true;
		}
		return false;
	}

	@Test
	public void theClientIdIsStoredAndSentToTheServer() {
		TestSupport.login("13800138000", "123456");
		broadcast("clientid", "c0ffee", 10002);
		waitUntil(() -> "c0ffee".equals(tokenOnServer()));
		// The id is also kept locally in AccountDB.
		assertEquals("c0ffee", AccountDB.getInstance().getDeviceToken());
	}

	@Test
	public void withoutANetworkTheClientIdIsSentWhenItComesBack() {
		openMain();
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the id is kept locally but doesn't reach the server; the saved
		// NetworkInfo is put back later.
		shadowOf(cm).setActiveNetworkInfo(null);
		broadcast("clientid", "c0ffee", 10002);
		waitUntil(() -> "c0ffee".equals(AccountDB.getInstance().getDeviceToken()));
		assertEquals("", tokenOnServer());

		shadowOf(cm).setActiveNetworkInfo(network);
		// Restores the network and announces it with a connectivity broadcast, after which the
		// stored id must reach the server.
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitUntil(() -> "c0ffee".equals(tokenOnServer()));
	}

	// 刘洋's lead comes back to the pending list on the server
	private void assignAgain() {
		synchronized (server.state()) {
			for (ServerState.Lead l : server.state().leads) {
				// With lead 3001 unhandled again, the next pending-list load from the server
				// returns four leads.
				if (l.id == 3001) l.handled = false;
			}
		}
	}

	@Test
	public void aNewLeadPushRefreshesThePendingListNotifiesAndIsAnswered() {
		openMain();
		assignAgain();
		// Type 209 with an id: the pending list must reload to four leads plus the footer, and id
		// 88 must come back in the server's pushBacks.
		push("t", "209", "content", "新线索", "flag", "1", "id", "88");
		waitUntil(() -> list.getAdapter().getCount() == 5);
		assertEquals("4", ((TextView) main.findViewById(R.id.pendingnewcount)).getText().toString());
		Notification n = onlyNotification();
		assertEquals("您有1个客户需要联系", n.tickerText.toString());
		assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		waitUntil(() -> {
			synchronized (server.state()) {
				return server.state().pushBacks.contains("88");
			}
		});
		assertTrue(logged("分配订单推送"));
	}

	@Test
	public void withPendingNotificationsSwitchedOffTheListStillRefreshes() {
		synchronized (server.state()) {
			server.state().sales(1001).appSettings = "1111111101111";// the 9th switch: notify pending leads
		}
		openMain();
		assignAgain();
		// A different push type, 213, also reloads the pending list, but with the switch off no
		// notification is posted.
		push("t", "213", "content", "400来电");
		waitUntil(() -> list.getAdapter().getCount() == 5);
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void aNoticePushLightsTheMeTabsDotAndNotifies() throws Exception {
		synchronized (server.state()) {
			server.state().notices.clear();// nothing new yet: the dot stays off
		}
		openMain();
		// The real-time sleep lets the replies arrive on network threads; idle then runs their
		// deliveries on the main looper before the dot is checked.
		Thread.sleep(500);// the main screen's app-info and last-notice replies (which set the dot) are in
		shadowOf(Looper.getMainLooper()).idle();
		View dot = main.findViewById(R.id.menewcount);
		assertEquals(View.INVISIBLE, dot.getVisibility());
		push("t", "208", "content", "新公告", "nid", "7");
		// Sent right after the first so both are handled together; each notice id becomes its
		// notification id, so 7 and 8 coexist.
		push("t", "208", "content", "又一条公告", "nid", "8");// at once: each keeps its own notification
		waitUntil(() -> dot.getVisibility() == View.VISIBLE);
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(2, shadowOf(nm).getAllNotifications().size());
		// Each notification opens NoticeDetailActivity with its own NoticeId extra.
		Intent open = shadowOf(shadowOf(nm).getNotification(7).contentIntent).getSavedIntent();
		assertEquals(NoticeDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(7, open.getIntExtra("NoticeId", 0));
		assertEquals(8, shadowOf(shadowOf(nm).getNotification(8).contentIntent).getSavedIntent().getIntExtra("NoticeId", 0));
		assertTrue(logged("公告推送"));
	}
}
