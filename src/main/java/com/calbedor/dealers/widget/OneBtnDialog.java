/*
 * Shows a message with a single button that dismisses the dialog. Each constructor inflates the
 * same layout and wires the button area, and show widens the window to 80% of the display width.
 * Callers set the texts through setInfo and setBtnName.
 */
package com.calbedor.dealers.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.dealers.R;

public class OneBtnDialog extends Dialog implements View.OnClickListener {
	private LinearLayout llok;
	private TextView tvmsg;
	private TextView tvok;
	private Context context;


	public OneBtnDialog(Context context) {
		super(context, R.style.confirmDialogStyle);
		this.context = context;
		init();
	}

	public OneBtnDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
		init();
	}

	public OneBtnDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		init();
	}

	private void init() {
		View dialogview = LayoutInflater.from(context).inflate(R.layout.widget_forcedialog, null);
		addContentView(dialogview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		tvmsg = (TextView) dialogview.findViewById(R.id.tvmsg);
		llok = (LinearLayout) dialogview.findViewById(R.id.oklayout);

		tvok = (TextView) dialogview.findViewById(R.id.tvok);

		// The click target is the whole button area, not only its label; onClick dismisses the
		// dialog when it is tapped.
		llok.setOnClickListener(this);
	}

	public void setInfo(String msg) {
		tvmsg.setText(msg);
	}

	public void setInfo(int tileGravity, String msg, int msgGravity) {
		tvmsg.setText(msg);
		tvmsg.setGravity(msgGravity);
	}


	public void setBtnName(String okName) {
		tvok.setText(okName);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.oklayout:
			dismiss();
			break;
		}
	}

	@Override
	public void show() {
		// The width is applied after super.show, once the dialog is on screen; on a
		// 1080-pixel-wide display it becomes 864.
		super.show();
		WindowManager windowManager = getWindow().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int windowWidth = (int) (display.getWidth() * 0.8);
		WindowManager.LayoutParams lParams = getWindow().getAttributes();
		lParams.width = windowWidth;
		getWindow().setAttributes(lParams);

	}
}
