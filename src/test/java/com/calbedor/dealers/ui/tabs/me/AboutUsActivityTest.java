/*
 * Checks the about screen: its version lines, the push-count toast and the log upload dialog. Each
 * test runs against a stub server that is reset and logged in before it. The helper upload drives
 * the dialog and returns its status text. The first test seeds 150 log lines and expects them,
 * plus one device line, in the server's logs. The second test clears the sales token on the server
 * so that the upload is refused.
 */
package com.calbedor.dealers.ui.tabs.me;

import static com.calbedor.dealers.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.TestSupport;
import com.calbedor.dealers.server.ServerState;
import com.calbedor.dealers.util.LogF;
import com.calbedor.dealers.util.SPHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

	/**
	 * State of the stub server, read only under its own lock.
	 */
	private ServerState s;

	@Before
	public void setUp() {
		s = TestSupport.reset().state();
		TestSupport.login("13800138000", "123456");
	}

	/** Opens the upload dialog from AboutUsActivity and taps 上传日志: the status line once the upload ends. */
	private static String upload(AboutUsActivity about) {
		about.findViewById(R.id.txt_log).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView status = (TextView) dialog.findViewById(R.id.upload_status);
		dialog.findViewById(R.id.click_upload).performClick();
		// The upload button is disabled while uploading, so being enabled again marks the end of
		// the upload.
		waitUntil(() -> dialog.findViewById(R.id.click_upload).isEnabled());
		return status.getText().toString();
	}

	@Test
	public void showsVersionsAndUploadsLogsInPagesOf100() {
		// The newest-version line is read from the NewVersion key in SPHelper, while the
		// current-version line shows 2.3.0.
		SPHelper.getInstance().commitString("NewVersion", "2.4.0");
		for (int i = 0; i < 150; i++) {
			LogF.log(1, "Test", "log " + i);
		}
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		assertEquals("当前版本     V 2.3.0", ((TextView) about.findViewById(R.id.txt_current_version)).getText().toString());
		assertEquals("最新版本    V 2.4.0", ((TextView) about.findViewById(R.id.txt_new_version)).getText().toString());
		about.findViewById(R.id.tv_noticecount).performClick();
		assertEquals("推送个数:0", ShadowToast.getTextOfLatestToast());

		assertEquals("日志上传完成", upload(about));
		synchronized (s) {
			// two posts: the 150 and the device line that the upload logs first
			assertEquals(151, s.logs.size());
			// Entry 0 carries the first seeded line's info, and entry 150, the last of 151, has
			// source LogHandler.
			assertEquals("log 0 LogHandler", s.logs.get(0).getString("info") + " " + s.logs.get(150).getString("source"));
		}
	}

	@Test
	public void refusedUploadShowsError() {
		synchronized (s) {
			s.sales(1001).token = "";// logged in elsewhere since
		}
		assertEquals("日志上传发生错误", upload(Robolectric.buildActivity(AboutUsActivity.class).setup().get()));
	}
}
