/*
 * Dialog that stacks one text button per entry in a vertical list. Callers use Builder, because
 * the constructor is private. Builder collects names and listeners in two parallel lists. create()
 * builds the dialog and inflates one button per pair, in the order they were added. show() widens
 * the window to 80% of the display width.
 */
package com.calbedor.dealers.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.dealers.R;

import java.util.ArrayList;

/**
 * 竖排按钮对话框
 */
public class VerticalDialog extends Dialog {

	private LinearLayout btns;
	private Context context;

	/**
	 * Private, so every instance goes through Builder.create().
	 */
	private VerticalDialog(Context context) {
		super(context, R.style.confirmDialogStyle);
		this.context = context;
		init();
	}

	private void init() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.widget_verticaldialog, null);
		addContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		btns = (LinearLayout) view.findViewById(R.id.btns);
	}

	private void addButton(String name, View.OnClickListener l) {
		// Inflated against btns without attaching it, so btns' layout params apply. addView below
		// then attaches it exactly once.
		TextView tvbtn = (TextView) LayoutInflater.from(context).inflate(
				R.layout.widget_verticaldialog_item, btns, false);
		tvbtn.setText(name);
		tvbtn.setOnClickListener(l);
		btns.addView(tvbtn);
	}

	@Override
	public void show() {
		super.show();
		WindowManager m = getWindow().getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		// Applied after super.show(), so the shown window gets a width of 80% of the display.
		int with = (int) (d.getWidth() * 0.8);

		android.view.WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = with;
		getWindow().setAttributes(p);
	}

	public static class Builder {

		private Context context;
		/**
		 * Holds names at the same index as the listener in listeners. addButton always appends to
		 * both lists together.
		 */
		private ArrayList<String> names = new ArrayList<String>();
		private ArrayList<View.OnClickListener> listeners = new ArrayList<View.OnClickListener>();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addButton(String name, View.OnClickListener l) {
			names.add(name);
			listeners.add(l);
			return this;
		}

		public VerticalDialog create() {
			VerticalDialog dialog = new VerticalDialog(context);
			// No buttons added gives a dialog with an empty button area. Duplicate names are each
			// added as a separate button.
			for (int i = 0; i < names.size(); i++) {
				dialog.addButton(names.get(i), listeners.get(i));
			}
			return dialog;
		}
	}
}
