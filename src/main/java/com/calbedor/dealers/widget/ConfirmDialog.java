/*
 * Two-button confirmation dialog built from widget_confirmdialog. Callers set the message and
 * button labels, register a ConfirmClickListener, then call show. Either button first notifies the
 * listener, if one is set, then dismisses. show resizes the window to 80% of the screen width.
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

public class ConfirmDialog extends Dialog implements View.OnClickListener {

	private LinearLayout oklayout, cancellayout;
	private TextView tvmsg, okTv, cancleTv;
	private ConfirmClickListener clickListener;
	private Context context;

	public void setonConfirmClickListener(ConfirmClickListener l) {
		clickListener = l;
	};

	public ConfirmDialog(Context context) {
		// The single-argument constructor applies the confirmDialogStyle theme; the others take
		// the caller's theme or the platform default.
		super(context, R.style.confirmDialogStyle);// 使用自定义dialog
		this.context = context;
		init();
	}

	public ConfirmDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		init();
	}

	public ConfirmDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
		init();
	}

	private void init() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.widget_confirmdialog, null);

		// init runs from every constructor, so the view fields are non-null as soon as
		// construction ends; setInfo and setBtnName rely on this.
		addContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		tvmsg = (TextView) view.findViewById(R.id.tvmsg);
		oklayout = (LinearLayout) view.findViewById(R.id.oklayout);
		oklayout.setOnClickListener(this);
		cancellayout = (LinearLayout) view.findViewById(R.id.cancellayout);
		cancellayout.setOnClickListener(this);
		okTv = (TextView) view.findViewById(R.id.tvok);
		cancleTv = (TextView) view.findViewById(R.id.tvcancel);
	}

	public void setInfo(String msg) {
		tvmsg.setText(msg);
	}

	public void setBtnName(String okName, String cancleName) {

		okTv.setText(okName);

		cancleTv.setText(cancleName);

	}

	/**
	 * 确定、取消按钮颜色互换
	 */
	public void setBtnColorReverse() {
		// Reads the colours currently shown, so calling this twice restores the original pair.
		int okColor = okTv.getCurrentTextColor();
		okTv.setTextColor(cancleTv.getCurrentTextColor());
		cancleTv.setTextColor(okColor);
	}

	@Override
	public void onClick(View v) {
		// The listener runs before dismiss, so it sees the dialog still showing; a null listener
		// just closes the dialog.
		switch (v.getId()) {
		case R.id.oklayout:
			if (clickListener != null) {
				clickListener.onOkClick();
			}
			this.dismiss();
			break;

		case R.id.cancellayout:
			if (clickListener != null) {
				clickListener.onCancelClick();
			}
			this.dismiss();
			break;

		}
	}

	public interface ConfirmClickListener {
		public void onOkClick();

		public void onCancelClick();
	}

	@Override
	public void show() {
		// The width is changed only after super.show() has created the window; on a 1080px-wide
		// screen it becomes 864px.
		super.show();
		WindowManager m = getWindow().getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		int with = (int) (d.getWidth() * 0.8);

		android.view.WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = with;
		getWindow().setAttributes(p);
	}
}
