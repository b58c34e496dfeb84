/*
 * Drives the profile editing screen under Robolectric against the stub server. It checks what
 * reaches the server, the local account store and the Me tab. The first test runs the whole flow:
 * it opens the screen from the Me tab row, picks a gallery photo and crops it, changes the name
 * and sex, saves, and hands the result back to MainActivity. The second checks the name-length
 * rule on the save button. The third gives two accounts photos with the same file name and checks
 * that the image cache keeps their bytes apart. Server state is read and written only inside
 * synchronized blocks on the ServerState object.
 */
package com.calbedor.dealers.ui.tabs.me;

import static com.calbedor.dealers.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.TestSupport;
import com.calbedor.dealers.data.Constants;
import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.db.ImageDb;
import com.calbedor.dealers.server.ServerState;
import com.calbedor.dealers.server.StubServer;
import com.calbedor.dealers.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ChangeInfoActivityTest {

	/**
	 * Each test starts from whatever TestSupport.reset() sets up, so seeded server data and local
	 * stores do not carry over between tests.
	 */
	@Before
	public void setUp() {
		TestSupport.reset();
	}

	@Test
	public void savesNameSexAndPhotoShownAgainOnMeTab() {
		// TestSupport.login returns the intent MainActivity is built with; page 2 of the ViewPager
		// is the Me tab, and passing false switches to it at once without a scroll animation.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.login("13800138000", "123456")).setup().get();
		((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2, false);
		// A click only records the started intent on the shadow, so the test builds
		// ChangeInfoActivity itself from it; open is kept so the result can later be delivered
		// back to main with the same intent.
		main.findViewById(R.id.rela_changeinfo).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		ChangeInfoActivity info = Robolectric.buildActivity(ChangeInfoActivity.class, open).setup().get();
		EditText name = (EditText) info.findViewById(R.id.edt_name);
		// The name field starts filled with the seeded account's name.
		assertEquals("张伟", name.getText().toString());

		// a photo from the gallery through the system crop (SplashActivity makes the image folder at start)
		new File(Constants.APP_PATH_IMG).mkdirs();
		// The photo row opens a dialog whose btns layout holds the choices; child 1 is the gallery
		// choice used here.
		info.findViewById(R.id.rela_my_photo).performClick();
		((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.btns)).getChildAt(1).performClick();
		Intent gallery = shadowOf(info).getNextStartedActivity();
		// Answering the gallery intent with a content Uri makes the activity go on to start the
		// crop intent, which is the next one recorded.
		shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(info).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// the crop writes to the app's own file, not over the gallery photo
		assertEquals(Uri.fromFile(new File(Constants.APP_PATH_IMG, "temp.jpg")), crop.getParcelableExtra("output"));
		// The crop result carries the picture as a Bitmap in the data extra, here 300x300 pixels.
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));

		name.setText("李娜");
		info.findViewById(R.id.btn_female).performClick();
		info.findViewById(R.id.txt_save).performClick();
		// waitUntil blocks until the activity finishes, so the server and account checks below
		// only run once saving is done.
		waitUntil(() -> info.isFinishing());
		ServerState s = StubServer.start().state();
		synchronized (s) {
			ServerState.Sales me = s.sales(1001);
			// The server stores sex as a number, 2 after the female button, while the Me tab later
			// shows it as text; joining both fields in one string checks them together.
			assertEquals("李娜 2", me.name + " " + me.sex);
			// The uploaded photo gets a URL under the server's image path with a per-salesperson
			// prefix.
			assertTrue(me.photo.startsWith("http://ics.carsales.example/img/s1001_"));
			// Cutting the host off the URL gives the key into the server's images map, whose
			// stored bytes must not be empty.
			assertTrue(s.images.get(me.photo.substring("http://ics.carsales.example".length())).length > 0);
			// The local account copy must hold the same photo URL the server has.
			assertEquals(me.photo, AccountDB.getInstance().getAccount().getSphoto());
		}
		// RESULT_OK is what the test then passes to MainActivity so the Me tab reloads the
		// account.
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());

		// Robolectric does not route results between activities, so the test delivers RESULT_OK to
		// main by hand with the original open intent.
		shadowOf(main).receiveResult(open, Activity.RESULT_OK, null);
		assertEquals("李娜 女", ((TextView) main.findViewById(R.id.my_name)).getText() + " " + ((TextView) main.findViewById(R.id.my_sex)).getText());
	}

	@Test
	public void nameUnderTwoCharactersDisablesSave() {
		// Built with no intent and no login, since only the field rule is checked.
		ChangeInfoActivity info = Robolectric.buildActivity(ChangeInfoActivity.class).setup().get();
		EditText name = (EditText) info.findViewById(R.id.edt_name);
		// One character disables save and two enable it again, so the lower bound is two
		// characters.
		name.setText("李");
		assertFalse(info.findViewById(R.id.txt_save).isEnabled());
		name.setText("李娜");
		assertTrue(info.findViewById(R.id.txt_save).isEnabled());
	}

	/**
	 * registerStats reports 1000 blocks total, free and available for external storage; together
	 * with the mounted state this satisfies RemoteImageView's condition for downloading.
	 */
	@Test
	public void photosOfTwoAccountsWithOneFileNameAreCachedApart() throws Exception {
		// a mounted card with room: RemoteImageView downloads only then
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Both URLs end in the same file name, me.jpg, and differ only in the folder; each server
		// path holds a single distinct byte, 1 and 2.
		String[] urls = {"http://ics.carsales.example/img/a/me.jpg", "http://ics.carsales.example/img/b/me.jpg"};
		ServerState s = StubServer.start().state();
		synchronized (s) {
			s.images.put("/img/a/me.jpg", new byte[] {1});
			s.images.put("/img/b/me.jpg", new byte[] {2});
			s.sales(1001).photo = urls[0];
			s.sales(1002).photo = urls[1];
		}
		// each account in turn opens its info on this phone
		TestSupport.login("13800138000", "123456");
		// Logging in as each account in turn and building ChangeInfoActivity starts that account's
		// photo download; the activities themselves are not kept.
		Robolectric.buildActivity(ChangeInfoActivity.class).setup();
		TestSupport.login("13800138001", "123456");
		Robolectric.buildActivity(ChangeInfoActivity.class).setup();
		// The URL is copied into an effectively final local so the lambda can capture it.
		for (int i = 0; i < 2; i++) {
			String url = urls[i];
			// Waits until ImageDb maps the URL to a cached file name; the download runs off the
			// test thread.
			waitUntil(() -> !ImageDb.getInstance().search(url).isEmpty());
			// The file for i = 0 must hold byte 1 and the file for i = 1 byte 2, which proves the
			// two URLs were cached under different files.
			assertArrayEquals(new byte[] {(byte) (i + 1)}, Files.readAllBytes(new File(Constants.APP_PATH_IMG, ImageDb.getInstance().search(url)).toPath()));
		}
	}
}
