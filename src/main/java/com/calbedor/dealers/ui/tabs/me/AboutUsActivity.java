/*
 * Shows an about screen with the installed version, the latest known version and two tappable
 * entries. Tapping back closes the screen. Tapping the notice-count label shows a toast with the
 * current push counter. Tapping the log text opens a dialog for uploading logs.
 */
package com.calbedor.dealers.ui.tabs.me;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.internet.push.GetuiReceiver;
import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.util.SPHelper;
import com.calbedor.dealers.util.SystemHelper;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.widget.UploadLogDialog;

public class AboutUsActivity extends BaseActivity
{
	private TextView txtCurrentVersion;
	private TextView txtNewVersion;
	private UploadLogDialog uploadLogDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us_activity);
	}
	@Override
	protected void fillStaticUI()
	{
		super.fillStaticUI();
		findViewById(R.id.btnback).setOnClickListener(this);
		findViewById(R.id.txt_log).setOnClickListener(this);
		findViewById(R.id.img_logo).setOnClickListener(this);
		txtCurrentVersion = (TextView) findViewById(R.id.txt_current_version);
		txtCurrentVersion.setText("当前版本     V " + SystemHelper.getVersionName());
		txtNewVersion = (TextView) findViewById(R.id.txt_new_version);
		// Reads the saved "NewVersion" string. If nothing is saved, it falls back to the installed
		// version name, so both rows then show the same number.
		txtNewVersion.setText("最新版本    V " + SPHelper.getInstance().getString("NewVersion", SystemHelper.getVersionName()));
		findViewById(R.id.tv_noticecount).setOnClickListener(this);

	}

	@Override
	public void onClick(View v){
		switch (v.getId()) {
			case R.id.btnback:
				this.finish();
				break;
			case R.id.tv_noticecount:
				// The count is read from the static field at the moment of the click, so it
				// reflects pushes received up to then.
				toast("推送个数:"+ GetuiReceiver.tmpcount);
			break;
			case R.id.txt_log:
				uploadLogDialog = new UploadLogDialog(AboutUsActivity.this);
				uploadLogDialog.show();
				break;
			default:
				break;
		}
	}
	/**
	 * Both request callbacks are empty, so any response delivered to this screen is ignored.
	 */
	@Override
	protected void onRequestSucceed(int requestCode, Response response, Object[] objs) {

	}

	@Override
	protected void onRequestError(int requestCode, int returnCode, String message, Object[] objs)
	{
	}
}
