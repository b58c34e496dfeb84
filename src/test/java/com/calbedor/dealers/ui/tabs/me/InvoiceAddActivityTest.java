/*
 * Tests the deal entry form reached from a customer's detail screen. setUp logs in, opens customer
 * 501's detail, taps the more button and the add-deal item in its popup, and builds
 * InvoiceAddActivity from the recorded intent. popup() and pick() work on the application's latest
 * popup window, and save() waits for one toast. The tests record a new deal with a scanned VIN, a
 * date, a model and a camera photo, refuse incomplete or badly formed input, and edit an existing
 * deal in modify mode. They also check that a car-picker reply for a session ended elsewhere
 * raises RemoteLoginDialog. MediaScan is registered under the media authority for the camera test.
 */
package com.calbedor.dealers.ui.tabs.me;

import static com.calbedor.dealers.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.TestSupport;
import com.calbedor.dealers.db.ContactDb;
import com.calbedor.dealers.server.ServerState;
import com.calbedor.dealers.server.StubServer;
import com.calbedor.dealers.ui.tabs.customer.activity.CustomerDetailActivity;
import com.calbedor.dealers.ui.tabs.customer.entity.Followup;
import com.calbedor.dealers.util.TimeUtil;
import com.calbedor.dealers.widget.RemoteLoginDialog;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InvoiceAddActivityTest {

	/**
	 * Returned by reset and kept for reads of the server state under its lock.
	 */
	private StubServer server;
	private InvoiceAddActivity add;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.reset();
		TestSupport.login("13800138000", "123456");
		// The customer goes in the _Customer extra, read from the local ContactDb the login
		// filled.
		Intent intent = new Intent().putExtra("_Customer", ContactDb.getInstance().getCustomerById(501));
		CustomerDetailActivity detail = Robolectric.buildActivity(CustomerDetailActivity.class, intent).setup().get();
		detail.findViewById(R.id.llmore).performClick();
		// The more button opens a popup, and its add-deal item starts InvoiceAddActivity.
		popup().getContentView().findViewById(R.id.llinvoiceadd).performClick();
		add = Robolectric.buildActivity(InvoiceAddActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
	}

	/**
	 * Popups are looked up as the application's latest one, so each must be read right after the
	 * click that opened it.
	 */
	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Waits until the list in the latest popup has more than position rows, then taps that row;
	 * position 3 needs at least four rows.
	 */
	private static void pick(int position) {
		ListView list = (ListView) popup().getContentView().findViewById(R.id.lvcarlist);
		waitUntil(() -> list.getAdapter().getCount() > position);
		list.performItemClick(null, position, 0);
	}

	/** Picks today in the date popup and the first 奥迪A4L model in the car pickers, as the user taps them. */
	public static void pickDateAndModel(View form) {
		form.findViewById(R.id.lltime).performClick();
		// OK in the date popup takes its preset date, which the first test checks is today; the
		// two picks then walk the series list and the model list.
		popup().getContentView().findViewById(R.id.txt_ok).performClick();
		form.findViewById(R.id.llspec).performClick();
		pick(3);// under 全部车系: 奥迪, 奥迪A4L
		pick(3);// under 全部车型: 其他, its first model
	}

	/**
	 * Clears earlier toasts, presses save and waits for the exact expected text.
	 */
	private void save(String expectedToast) {
		ShadowToast.reset();
		add.findViewById(R.id.tvsave).performClick();
		waitUntil(() -> expectedToast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The system's media provider, as far as a camera intent with a file Uri needs it: a scanned file keeps its file Uri. */
	public static class MediaScan extends ContentProvider {
		/**
		 * Returns a Bundle whose EXTRA_STREAM is the file Uri of the path passed as arg; every
		 * other operation returns null, 0 or true and keeps nothing.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void recordsDealWithScannedVinModelAndInvoicePhoto() throws Exception {
		// The media authority is the one MediaStore uses, so the camera flow reaches
		// MediaScan.call.
		Robolectric.setupContentProvider(MediaScan.class, "media");
		// The customer row is hidden when the form is opened for a given customer.
		assertEquals(View.GONE, add.findViewById(R.id.llcustomer).getVisibility());
		// The camera icon starts the VIN scan; its result extra carries a 17-character VIN.
		add.findViewById(R.id.imgcamera).performClick();
		Intent ocr = shadowOf(add).getNextStartedActivity();
		shadowOf(add).receiveResult(ocr, Activity.RESULT_OK, new Intent().putExtra("result", "LFV3A28W5P3009999"));
		pickDateAndModel(add.getWindow().getDecorView());

		add.findViewById(R.id.rlinvoice).performClick();
		// In the photo dialog, child 0 of btns takes a picture, and the camera intent's
		// EXTRA_OUTPUT is the file Uri the picture must be written to.
		ViewGroup buttons = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.btns);
		buttons.getChildAt(0).performClick();// 拍照
		Intent camera = shadowOf(add).getNextStartedActivity();
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test writes a real 40x30 JPEG at that path, as a camera app would, because the
		// result comes back with no data intent.
		try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
		// Once a photo is set, the tip is hidden.
		assertEquals(View.GONE, add.findViewById(R.id.tvinvoicetip).getVisibility());
		add.findViewById(R.id.imginvoice).performClick();// the photo full-screen
		// Tapping the thumbnail opens the full-screen viewer with the same local path in
		// images_url.
		assertEquals(photo.getPath(), shadowOf(add).getNextStartedActivity().getStringExtra("images_url"));

		save("上传成功");
		assertTrue(add.isFinishing());
		synchronized (server.state()) {
			// The deal just saved is the last in the server's list.
			ServerState.Deal d = server.state().deals.get(server.state().deals.size() - 1);
			assertEquals(501, d.cid);
			assertEquals("LFV3A28W5P3009999", d.vin);
			// dealtime is today formatted by TimeUtil, from the date popup.
			assertEquals(TimeUtil.toFormatDay(System.currentTimeMillis()), d.dealtime);
			// Series 692 and the spec name come from the model picked at position 3 in both lists.
			assertEquals(692, d.seriesid);
			assertEquals("2024款 奥迪A4L 40 TFSI 时尚动感型", d.specname);
			// The part of the photo URL from /img/ on must be a key in the server's images map, so
			// the upload arrived.
			assertTrue(server.state().images.containsKey(d.photourl.substring(d.photourl.indexOf("/img/"))));
			// Recording the deal moves customer 501 to tracestate 2.
			assertEquals(2, server.state().customer(501).tracestate);
		}
	}

	@Test
	public void incompleteDealOrVinOfWrongFormIsRefused() {
		EditText vin = (EditText) add.findViewById(R.id.etcarnum);
		// Each save shows the first check that fails: an empty VIN, then 16 characters, then 17
		// digits with no letters.
		save("车架号内容不能为空");
		vin.setText("LFV3A28W5P300999");
		save("车架号应为17位数字及字母");
		vin.setText("12345678901234567");
		save("车架号应为17位数字及字母");
		// A lower-case VIN passes, so the next failures are the missing date and then the missing
		// model.
		vin.setText("lfv3a28w5p3009999");
		save("成交日期不能为空");
		add.findViewById(R.id.lltime).performClick();
		popup().getContentView().findViewById(R.id.txt_ok).performClick();
		save("购买车型不能为空");
		assertFalse(add.isFinishing());
		synchronized (server.state()) {
			// Nothing was sent, so the server still holds only its 2 seeded deals.
			assertEquals(2, server.state().deals.size());
		}
	}

	@Test
	public void modifyModeShowsTheDealAndSavesItInPlace() {
		// Modify mode needs InvoiceModifyFlag and a Followup whose remote id, 4001, names the deal
		// to load, here for customer 503.
		Followup followup = new Followup();
		followup.setRemoteid(4001);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvoiceAddActivity.class).putExtra("_Customer", ContactDb.getInstance().getCustomerById(503))
				.putExtra("InvoiceModifyFlag", true).putExtra("Followup", followup);
		add = Robolectric.buildActivity(InvoiceAddActivity.class, intent).setup().get();
		// The loading dialog closes once the deal's detail has arrived, and only then is the form
		// filled.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());// the loading dialog, until the deal's detail comes
		EditText vin = (EditText) add.findViewById(R.id.etcarnum);
		// The form shows the stored VIN, deal date and model together.
		assertEquals("LFV3A28W5P3000001 2025-05-18 2024款 奥迪A4L 40 TFSI 时尚动感型", vin.getText() + " "
				+ ((TextView) add.findViewById(R.id.tvtime)).getText() + " " + ((TextView) add.findViewById(R.id.tvspec)).getText());
		// Only the VIN is changed before saving.
		vin.setText("LFV3A28W5P3000011");
		save("上传成功");
		synchronized (server.state()) {
			// The deal count stays at 2, and deal 4001 gets the new VIN while keeping its
			// customer, series and spec ids.
			assertEquals(2, server.state().deals.size());
			ServerState.Deal d = server.state().deal(4001);
			assertEquals("LFV3A28W5P3000011 503 692 60001", d.vin + " " + d.cid + " " + d.seriesid + " " + d.specid);
		}
	}

	@Test
	public void carPickerReplyOfALoginElsewhereShowsTheDialog() {
		synchronized (server.state()) {
			// An empty token on the server marks the session as logged in on another device.
			server.state().sales(1001).token = "";// logged in on another device
		}
		add.findViewById(R.id.llspec).performClick();
		// Counts only a showing RemoteLoginDialog whose base context is this form, so a dialog
		// raised by another screen does not satisfy the wait.
		waitUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof RemoteLoginDialog && d.isShowing()
				&& ((ContextWrapper) d.getContext()).getBaseContext() == add));
	}
}
