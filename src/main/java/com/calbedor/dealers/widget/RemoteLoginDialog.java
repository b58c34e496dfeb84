/*
 * Non-cancelable notice shown when the account is logged in elsewhere. getInstance keeps one
 * cached dialog, replaced whenever a different Context asks. OK notifies the listener and
 * dismisses. Dismissing clears the cache, so the next request builds a fresh dialog.
 */
package com.calbedor.dealers.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.calbedor.dealers.R;

/**
 * 异地登录提示框，每个Context一个
 */
public class RemoteLoginDialog extends Dialog implements View.OnClickListener {

	private static RemoteLoginDialog instance = null;

	private TextView tvmsg;
	private OnReLoginOKListener listener;
	private Context context;

	public static RemoteLoginDialog getInstance(Context context) {
		// Compares Context by identity, so a new activity gets its own dialog rather than one
		// bound to an older activity.
		if (instance == null || instance.context != context) {
			instance = new RemoteLoginDialog(context);
		}
		return instance;
	}

	private RemoteLoginDialog(Context context) {
		super(context, R.style.confirmDialogStyle);
		this.context = context;
		init();
	}

	private void init() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.widget_remotelogindialog, null);
		addContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		tvmsg = (TextView) view.findViewById(R.id.tvmsg1);
		view.findViewById(R.id.btnok).setOnClickListener(this);
		// Back and outside taps cannot close it, so the only exit is the OK button.
		setCancelable(false);
	}

	public void setMsg(String msg) {
		tvmsg.setText(msg);
	}

	public void setOnReLoginOKListener(OnReLoginOKListener l) {
		listener = l;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnok:
			if (listener != null) {
				listener.onOkClick();
			}
			this.dismiss();
			break;
		}
	}

	public interface OnReLoginOKListener {
		public void onOkClick();
	}

	@Override
	public void show() {
		// 多个请求同时返回-200时只显示一次
		if (isShowing()) {
			return;
		}
		// Window attributes change only after super.show() creates the window; the width becomes
		// 80% of the screen.
		super.show();
		WindowManager m = getWindow().getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		int with = (int) (d.getWidth() * 0.8);

		android.view.WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = with;
		getWindow().setAttributes(p);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// The cache is cleared only if it still points at this dialog, so an already-replaced
		// instance cannot wipe a newer one.
		if (instance == this) {
			instance = null;
		}
	}
}
