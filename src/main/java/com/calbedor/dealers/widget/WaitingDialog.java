/*
 * Dialog that shows a message while work is in progress, using the shared confirm-dialog style.
 * The message view is bound in the constructor, so setMessage works before or after show().
 */
package com.calbedor.dealers.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbedor.dealers.R;

/**
 * 等待框
 */
public class WaitingDialog extends Dialog {

	private TextView tvmsg;
	private Context mContext;

	public WaitingDialog(Context context) {
		super(context, R.style.confirmDialogStyle);
		mContext = context;
		init();
	}

	private void init() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.widget_waitingdialog, null);
		addContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		tvmsg = (TextView) view.findViewById(R.id.tvmsg);
		// Touches outside the dialog do not close it. Cancelling with the back key is left at
		// Dialog's default.
		setCanceledOnTouchOutside(false);
	}

	public void setMessage(String msg) {
		tvmsg.setText(msg);
	}
}
