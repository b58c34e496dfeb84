/*
 * Dialog with a message and a single confirm area. Each constructor stores the context and
 * inflates the layout. Setters change the message, its gravity and the button text. A click on the
 * confirm layout calls the optional listener and then dismisses. show() resizes the window to 80%
 * of the display width.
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

public class ForceDialog extends Dialog implements View.OnClickListener {

	private LinearLayout llok;
	private TextView tvmsg;
	private ForceClickListener clickListener;
	private TextView tvok;
	private Context context;

	public void setOnForceClickListener(ForceClickListener l) {
		clickListener = l;
	};

	public ForceDialog(Context context) {
		super(context, R.style.confirmDialogStyle);// 使用自定义dialog
		// The context must be stored before init(), because init() inflates the layout through it.
		this.context = context;
		init();
	}

	public ForceDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		init();
	}

	public ForceDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
		init();
	}

	private void init() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.widget_forcedialog, null);

		addContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		tvmsg = (TextView) view.findViewById(R.id.tvmsg);
		llok = (LinearLayout) view.findViewById(R.id.oklayout);
		tvok = (TextView) view.findViewById(R.id.tvok);
		// Only the confirm layout gets this listener, so onClick handles just that id.
		llok.setOnClickListener(this);
	}

	/**
	 * The views exist once the constructor has run, so this is usable right after construction.
	 */
	public void setInfo(String msg) {
		tvmsg.setText(msg);
	}

	/**
	 * 修改消息
	 * 
	 * @param tileGravity
	 *            ：未使用
	 * @param msg
	 * @param msgGravity
	 *            :消息显示位置TextView.gravity
	 */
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
			// With no listener set, the click still dismisses the dialog.
			if (clickListener != null) {
				clickListener.onForceClick();
			}
			this.dismiss();
			break;
		}
	}

	/**
	 * Callback run just before the dialog dismisses itself on confirm.
	 */
	public interface ForceClickListener {
		public void onForceClick();
	}

	@Override
	public void show() {
		// The width is applied after super.show(), so it changes the window that is already
		// showing.
		super.show();
		WindowManager m = getWindow().getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		// The int cast truncates, so a 1080 px display gives 864.
		int with = (int) (d.getWidth() * 0.8);

		android.view.WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = with;
		getWindow().setAttributes(p);
	}
}
