/*
 * Dialog that starts a log upload and shows its progress. Clicking upload disables the button,
 * resets the bar, registers this dialog as the LogHandler callback and starts the upload.
 * onProgress, onFinish and onError then update the bar and the status text, and the last two turn
 * the button back on. dismiss() unregisters the callback, so a closed dialog stops receiving
 * updates.
 */
package com.calbedor.dealers.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.handler.LogHandler;

/**
 * 上传日志对话框
 */
public class UploadLogDialog extends Dialog implements View.OnClickListener,
		LogHandler.UploadLogCallback {

	private ProgressBar progressbar;
	private TextView tvstatus, tvupload;
	private Context context;

	public UploadLogDialog(Context context) {
		super(context, R.style.confirmDialogStyle);
		this.context = context;
		init();
	}

	private void init() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.widget_uploadlog_dialog, null);

		addContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
		tvstatus = (TextView) view.findViewById(R.id.upload_status);
		tvstatus.setText(R.string.uploadlogtip);
		tvupload = (TextView) view.findViewById(R.id.click_upload);
		tvupload.setOnClickListener(this);
		view.findViewById(R.id.close).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.click_upload:
			// Kept disabled until onFinish or onError, so a second upload cannot be started while
			// one is running.
			tvupload.setEnabled(false);
			progressbar.setProgress(0);
			tvstatus.setText("正在上传日志...");
			LogHandler.getInstance().setUploadCallback(this);
			LogHandler.getInstance().uploadLog();
			break;
		case R.id.close:
			this.dismiss();
			break;
		}
	}

	@Override
	public void onProgress(int total, int progress) {
		// The maximum is reset on every report. With total 10 and progress 3, the bar fills to
		// three tenths and the text ends in "3/10".
		progressbar.setMax(total);
		progressbar.setProgress(progress);
		tvstatus.setText("正在上传日志 " + progress + "/" + total);
	}

	@Override
	public void onFinish() {
		// A max and progress of 1 draws a full bar whatever total the last progress report used.
		progressbar.setMax(1);
		progressbar.setProgress(1);
		tvstatus.setText("日志上传完成");
		tvupload.setEnabled(true);
	}

	@Override
	public void onError(String msg) {
		tvstatus.setText(msg);
		tvupload.setEnabled(true);
	}

	@Override
	public void dismiss() {
		// Clears the shared LogHandler callback before closing, for both the close button and any
		// other dismiss.
		LogHandler.getInstance().setUploadCallback(null);
		super.dismiss();
	}

	@Override
	public void show() {
		super.show();
		WindowManager m = getWindow().getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		// Set after super.show() so the shown window's attributes are changed. A 1080 px wide
		// display gives a dialog 864 px wide.
		int with = (int) (d.getWidth() * 0.8);

		android.view.WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = with;
		getWindow().setAttributes(p);
	}
}
