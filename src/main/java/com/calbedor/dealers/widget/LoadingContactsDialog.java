/*
 * Non-cancelable progress dialog. Construction inflates its layout, centred at 80% of the display
 * width, and starts the round bar at 0 of 1. Callers then set the message, the total and the
 * current progress, and call dismiss() to close it.
 */
package com.calbedor.dealers.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calbedor.dealers.R;

public class LoadingContactsDialog extends Dialog {

	private TextView tvmsg;
	private RoundProgressBar progressbar;
	private Context mContext;

	public LoadingContactsDialog(Context context) {
		super(context, R.style.confirmDialogStyle );
		mContext = context;
		init();
	}

	private void init() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.widget_loadcontacts_dialog, null);
		WindowManager m = getWindow().getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		// A 720 px display gives a 576 px wide dialog.
		int width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		addContentView(view, params);
		tvmsg = (TextView) view.findViewById(R.id.tvmsg);
		progressbar = (RoundProgressBar) view.findViewById(R.id.progressbar);
		progressbar.setProgress(0);
		progressbar.setMax(1);
		// With this false, the back key does not cancel the dialog; it closes only through
		// dismiss().
		setCancelable(false);
	}

	public void setMessage(String msg) {
		tvmsg.setText(msg);
	}

	public void setMax(int total) {
		progressbar.setMax(total);
	}

	public void setProgress(int progress) {
		progressbar.setProgress(progress);
	}

	@Override
	public void dismiss() {
		// Routes through a private helper that calls the Dialog's own dismiss().
		superDismiss();
	}

	private void superDismiss() {
		super.dismiss();
	}
}
