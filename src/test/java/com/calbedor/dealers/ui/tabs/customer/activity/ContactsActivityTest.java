/*
 * Each test starts from a signed-in InvoiceAddActivity built in setUp, drives one picker's
 * widgets, and then hands the picker's result back or checks the field on the deal screen. The
 * customer list, its search and the car popups are driven through ListView item clicks. Lists
 * filled asynchronously are awaited with waitUntil before they are clicked.
 */
package com.calbedor.dealers.ui.tabs.customer.activity;

import static com.calbedor.dealers.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.TestSupport;
import com.calbedor.dealers.ui.base.SearchActitvity;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.ui.tabs.me.BigImageActivity;
import com.calbedor.dealers.ui.tabs.me.InvoiceAddActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The pickers the deal screen (InvoiceAddActivity) opens: a customer (ContactsActivity, its search), the car (BrandSeriesPicker, CarSpecPicker); and BigImageActivity. */
@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

	/**
	 * Rebuilt before each test after reset and login, so no test sees another's picks.
	 */
	private InvoiceAddActivity invoice;

	@Before
	public void setUp() {
		TestSupport.reset();
		TestSupport.login("13800138000", "123456");
		invoice = Robolectric.buildActivity(InvoiceAddActivity.class).setup().get();
	}

	@Test
	public void picksACustomerFromTheListOrItsSearch() {
		invoice.findViewById(R.id.llcustomer).performClick();
		Intent pick = shadowOf(invoice).getNextStartedActivity();
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, pick).setup().get();
		ListView list = (ListView) contacts.findViewById(R.id.lvcustomer);
		// The customer table as reset holds 12 rows.
		assertEquals(12, list.getAdapter().getCount());
		// performItemClick needs only the position for the listener, so a null view is enough.
		list.performItemClick(null, 9, 0);
		assertTrue(contacts.isFinishing());
		// Delivers the picker's result as the framework would, which fills the customer name on
		// the deal screen.
		shadowOf(invoice).receiveResult(pick, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
		assertEquals("杨帆", ((TextView) invoice.findViewById(R.id.tvcname)).getText().toString());

		// Reopened from the same intent to take the search route instead.
		contacts = Robolectric.buildActivity(ContactsActivity.class, pick).setup().get();
		contacts.findViewById(R.id.searchbar).performClick();
		Intent searchIntent = shadowOf(contacts).getNextStartedActivity();
		// The keyword "liu" makes customer 501 the first match, position 0.
		SearchActitvity search = Robolectric.buildActivity(SearchActitvity.class, searchIntent).setup().get();
		((EditText) search.findViewById(R.id.etkeywords)).setText("liu");
		((ListView) search.findViewById(R.id.searchcontactlist)).performItemClick(null, 0, 0);
		assertTrue(search.isFinishing());
		// The search returns its pick as a result instead of opening another screen.
		assertNull(shadowOf(search).getNextStartedActivity());
		shadowOf(contacts).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
		// Contacts passes the search's pick on as its own result and finishes.
		assertTrue(contacts.isFinishing());
		assertEquals(501, ((Customer) shadowOf(contacts).getResultIntent().getSerializableExtra("_Customer")).getCustomerId());
	}

	@Test
	public void picksTheCarBySeriesThenSpec() {
		invoice.findViewById(R.id.llspec).performClick();
		PopupWindow series = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView seriesList = (ListView) series.getContentView().findViewById(R.id.lvcarlist);
		// The series load asynchronously, so all 8 rows are awaited before a click.
		waitUntil(() -> seriesList.getAdapter().getCount() == 8);
		seriesList.performItemClick(null, 1, 0);
		// Position 1 opens no spec popup: the latest popup is still the same series instance.
		assertTrue(series == shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		// Position 7 opens the spec popup for that series.
		seriesList.performItemClick(null, 7, 0);
		PopupWindow spec = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView specList = (ListView) spec.getContentView().findViewById(R.id.lvcarlist);
		waitUntil(() -> specList.getAdapter().getCount() == 5);
		specList.performItemClick(null, 4, 0);
		assertEquals("2024款 途观L 380TSI 四驱R-Line", ((TextView) invoice.findViewById(R.id.tvspec)).getText().toString());
		// Picking a spec fills the field and closes both popups.
		assertFalse(spec.isShowing());
		assertFalse(series.isShowing());
	}

	@Test
	public void showsAPhotoFullScreenUntilTapped() throws Exception {
		// Writes a small real JPEG into the cache so the viewer decodes it from a file path.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "invoice.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		// A 4 × 3 bitmap lets the width check confirm that this exact file was decoded.
		Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		Intent intent = new Intent(invoice, BigImageActivity.class).putExtra("images_url", photo.getPath());
		BigImageActivity big = Robolectric.buildActivity(BigImageActivity.class, intent).setup().get();
		// The content frame's first child is the activity's root layout, whose first child is the
		// image.
		FrameLayout root = (FrameLayout) ((FrameLayout) big.findViewById(android.R.id.content)).getChildAt(0);
		ImageView image = (ImageView) root.getChildAt(0);
		assertEquals(4, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		// A tap on the image closes the viewer.
		image.performClick();
		assertTrue(big.isFinishing());
	}
}
