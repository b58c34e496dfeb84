/*
 * Drives the SMS template screens through Robolectric against the stub server. setUp logs in, taps
 * the Me tab's message item and opens the list that tap starts. Each test then adds, edits or
 * deletes a template through AddMessageActivity or the list's edit mode. It compares three views
 * of the same data: the server's type-2 templates, the app's cache and the list adapter. onServer
 * and cached both render entries as "id:content", so the two lists compare directly, order and ids
 * included. Steps that go over the network are followed by waitUntil before anything is asserted.
 */
package com.calbedor.dealers.ui.tabs.me;

import static com.calbedor.dealers.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.TestSupport;
import com.calbedor.dealers.db.MsgAndMemoCache;
import com.calbedor.dealers.server.ServerState;
import com.calbedor.dealers.server.StubServer;
import com.calbedor.dealers.ui.MainActivity;
import com.calbedor.dealers.ui.login.entity.MsgMemoEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** SMS templates: the list (Me → 短信模板) and AddMessageActivity to add, edit and delete them. */
@RunWith(RobolectricTestRunner.class)
public class MessageSetActivityTest {

	/**
	 * The two seeded templates: the edit and delete tests show T1 holds id 1 and T2 holds id 2.
	 */
	private static final String T1 = "您好，我是燕莎奥迪的销售顾问张伟，欢迎您到店试驾！";
	private static final String T2 = "您关注的车型本周有优惠活动，欢迎来电咨询。";

	private StubServer server;
	private ActivityController<MessageSetActivity> controller;
	private MessageSetActivity set;
	private ListView list;

	@Before
	public void setUp() {
		server = TestSupport.reset();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.login("13800138000", "123456")).setup().get();
		main.findViewById(R.id.rela_message).performClick();
		controller = Robolectric.buildActivity(MessageSetActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		set = controller.get();
		list = (ListView) set.findViewById(R.id.msg_listview);
		// Every test counts from these two rows.
		assertEquals(2, list.getAdapter().getCount());
	}

	// the SMS templates (type 2): on the server, and in the app's cache
	private List<String> onServer() {
		List<String> contents = new ArrayList<String>();
		// The state is read under its own lock, as every access to it in these tests is.
		synchronized (server.state()) {
			// 1001 is the sales record behind the 13800138000 login.
			for (ServerState.Template t : server.state().sales(1001).templates) {
				if (t.type == 2) contents.add(t.id + ":" + t.content);
			}
		}
		return contents;
	}

	private List<String> cached() {
		List<String> contents = new ArrayList<String>();
		// The cache is read with the list activity as its context.
		for (MsgMemoEntity t : MsgAndMemoCache.getInstance(set).getTemplate(2)) {
			contents.add(t.getId() + ":" + t.getContent());
		}
		return contents;
	}

	/**
	 * Returns without waiting, so each caller picks what to wait for: the editor finishing, or a
	 * toast.
	 */
	private AddMessageActivity save(Intent intent, String text) {
		AddMessageActivity add = Robolectric.buildActivity(AddMessageActivity.class, intent).setup().get();
		((EditText) add.findViewById(R.id.edt_content)).setText(text);
		add.findViewById(R.id.btnsave).performClick();
		return add;
	}

	@Test
	public void addsATemplate() {
		set.findViewById(R.id.lladd).performClick();
		Intent intent = shadowOf(set).getNextStartedActivity();
		// With two templates present, the add intent carries 3, the index after them.
		assertEquals(3, intent.getIntExtra("memoIndex", 0));
		// The typed line break must not reach the server: "周末到店\n有礼" is stored as "周末到店有礼".
		AddMessageActivity add = save(intent, "周末到店\n有礼");
		waitUntil(add::isFinishing);
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
		List<String> expected = onServer();
		// The new template is the third on the server, and the text after its first ':' drops the
		// id prefix.
		assertEquals("周末到店有礼", expected.get(2).substring(expected.get(2).indexOf(':') + 1));
		// Equality with ids means the cache keeps the id the server assigned.
		assertEquals(expected, cached());
		// The list reloads on resume, as when the user comes back from the editor; only then does
		// the adapter reach 3.
		controller.pause().resume();// back on the list
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void editsATemplate() {
		// Row 0 opens the editor for template 1, and saving keeps its id and its place ahead of
		// template 2.
		shadowOf(list).performItemClick(0);
		Intent intent = shadowOf(set).getNextStartedActivity();
		AddMessageActivity add = save(intent, "您好，欢迎到店试驾！");
		waitUntil(add::isFinishing);
		assertEquals(Arrays.asList("1:您好，欢迎到店试驾！", "2:" + T2), onServer());
		assertEquals(onServer(), cached());
	}

	@Test
	public void deletesATemplate() {
		TextView more = (TextView) set.findViewById(R.id.btn_more);
		// The button toggles the list into delete mode, and its label changes to "完成".
		more.performClick();
		assertEquals("完成", more.getText().toString());
		// In delete mode a tap asks to confirm deleting template 2 instead of opening the editor.
		shadowOf(list).performItemClick(1);
		assertEquals("确定删除模板2?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvmsg)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.oklayout).performClick();
		// Deletion is confirmed by its toast, and only then are the server, the cache and the
		// adapter checked.
		waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList("1:" + T1), onServer());
		assertEquals(onServer(), cached());
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void emptyTextOrAnUnreachableServerKeepsTheScreen() {
		set.findViewById(R.id.lladd).performClick();
		// Whitespace-only text is refused with a toast straight away, so no wait is needed.
		AddMessageActivity add = save(shadowOf(set).getNextStartedActivity(), " \n ");
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		// With the server down, the save fails with the network toast, the editor stays open and
		// the cache keeps its two entries.
		server.down = true;
		((EditText) add.findViewById(R.id.edt_content)).setText("周末到店有礼");
		add.findViewById(R.id.btnsave).performClick();
		waitUntil(() -> "网络不给力，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());
		assertEquals(2, cached().size());
	}
}
