/*
 * Splash screen that creates the app's storage folders, resets some launch-time preferences and
 * then picks the next screen from the login date saved in AccountDB. If that login is older than
 * seven days, the user goes to LoginActivity. Otherwise the current account is recorded, logs and
 * stale follow-ups may be cleared, and MainActivity opens. Either way, the splash stays on screen
 * for at least ShowTime milliseconds, counted from startDate.
 */
package com.calbedor.dealers.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.data.Constants;
import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.db.FollowupDB;
import com.calbedor.dealers.handler.LogHandler;
import com.calbedor.dealers.service.ProtectProcessService;
import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.ui.login.LoginActivity;
import com.calbedor.dealers.util.SPHelper;
import com.calbedor.dealers.util.SystemHelper;
import com.calbedor.dealers.volley.entry.Response;

import java.io.File;

public class SplashActivity extends BaseActivity {

	private static final int AutoLogin = 61167;

	private static final int AppInfo = 43707;

	/**
	 * Seven days in milliseconds: 7*24*60*60*1000 = 604,800,000, which fits in int arithmetic
	 * before it is widened to long.
	 */
	private static final long AutoLoginTime = 7 * 24 * 60 * 60 * 1000;

	/**
	 * Set once in onCreate before either route starts, so startApp and login can measure how long
	 * the splash has been visible.
	 */
	private long startDate = 0;

	private static final long ShowTime = 500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_splashactivity);

		// mkdirs also creates any missing parent folders, so the three folders are created in
		// whatever order they are needed.
		File destDir = new File(Constants.APP_PATH_BASE);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}

		destDir = new File(Constants.APP_PATH_IMG);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}

		destDir = new File(Constants.APP_PATH_SAVE);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}

		// Both wait-time counters are reset to 0 on every launch.
		SPHelper.getInstance().commitInt("ForgetPwdWaitTime", 0);
		SPHelper.getInstance().commitInt("RegisterIdCodeWaitTime", 0);

		startService(new Intent(this, ProtectProcessService.class));

		startDate = System.currentTimeMillis();

		// A saved login date of 0 counts as older than seven days, so this also takes the login
		// route.
		if (System.currentTimeMillis() - AccountDB.getInstance().getLoginDate() > AutoLoginTime) {
			login();
		} else {
			SPHelper.getInstance().commitString("CurrentAccount", AccountDB.getInstance().getPhone());

			if (!AccountDB.getInstance().getPhone().equals("")) {
				LogHandler.getInstance().cleanLog();
			}

			// Follow-ups are cleared at most once per 10 minutes (600,000 ms). A missing timestamp
			// defaults to 0, so the first launch always clears them.
			if (startDate - SPHelper.getInstance().getLong("LastClearFollowupTime", 0) > 10 * 60 * 1000) {
				FollowupDB.getInstance().clearFollowup();

				SPHelper.getInstance().commitLong("LastClearFollowupTime", startDate);
			}

			startApp();
		}
	}

	@Override
	protected void fillStaticUI() {
		// Runs from BaseActivity.setContentView after the layout is inflated, so tvversion can
		// already be found; an exception here is caught there and reported as UI_ERROR.
		TextView tvVersion = (TextView) findViewById(R.id.tvversion);
		tvVersion.setText("V " + SystemHelper.getVersionName());
		super.fillStaticUI();
	}

	@Override
	public void onClick(View v) {
	}

	private void startApp() {
		long currTime = System.currentTimeMillis();
		// The delay tops the display up to ShowTime. After 120 ms, needTime is 500 - 120 = 380;
		// after 700 ms it is -200 and is clamped to 0.
		long needTime = ShowTime - (currTime - startDate);

		if (needTime < 0) {
			needTime = 0;
		}

		findViewById(android.R.id.content).postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClass(SplashActivity.this, MainActivity.class);
				startActivity(intent);
				// Finishing the splash means Back from the next screen does not return to it.
				finish();
			}
		}, needTime);
	}

	private void login() {
		long currTime = System.currentTimeMillis();
		long needTime = ShowTime - (currTime - startDate);

		if (needTime < 0) {
			needTime = 0;
		}

		findViewById(android.R.id.content).postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClass(SplashActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		}, needTime);
	}

	@Override
	protected void onRequestSucceed(int requestCode, Response response, Object[] objs) {
		switch (requestCode) {
		case AutoLogin:
			// A nonzero return code must be checked here, because BaseActivity passes every code
			// except -200 to this method.
			if (response.getReturnCode() != 0) {
				login();
			} else {
				startApp();
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void onRequestError(int requestCode, int returnCode, String message, Object[] objs) {
		switch (requestCode) {
		case AutoLogin:
			login();
			break;

		default:
			break;
		}
	}

}
