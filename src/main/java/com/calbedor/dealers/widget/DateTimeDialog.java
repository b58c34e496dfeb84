/*
 * Year-and-month picker dialog with two NumberPicker wheels. Callers may preselect a date with
 * setSelect and register a listener, then call show. The month is kept one-based on the wheel and
 * zero-based in every call, as in Calendar.MONTH. Both buttons notify the listener and then
 * dismiss. show widens the window to 80% of the screen.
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
import android.widget.NumberPicker;

import com.calbedor.dealers.R;

/**
 * 年月选择对话框
 */
public class DateTimeDialog extends Dialog implements View.OnClickListener {

	// 与CalendarView可显示的年份一致
	private static final int MINYEAR = 2010;
	private static final int MAXYEAR = 2030;
	private NumberPicker yearwheel, monthwheel;
	private LinearLayout oklayout, cancellayout;
	private onDateTimeClickListener clickListener;
	private Context context;

	public DateTimeDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		init();
	}

	private void init() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.widget_datetimedialog, null);

		addContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		yearwheel = (NumberPicker) view.findViewById(R.id.yearwheel);
		yearwheel.setMinValue(MINYEAR);
		yearwheel.setMaxValue(MAXYEAR);
		// Wrapping is disabled so scrolling stops at 2010 and 2030 instead of jumping between
		// them.
		yearwheel.setWrapSelectorWheel(false);
		monthwheel = (NumberPicker) view.findViewById(R.id.monthwheel);
		monthwheel.setMinValue(1);
		monthwheel.setMaxValue(12);
		oklayout = (LinearLayout) view.findViewById(R.id.oklayout);
		oklayout.setOnClickListener(this);
		cancellayout = (LinearLayout) view.findViewById(R.id.cancellayout);
		cancellayout.setOnClickListener(this);
	}

	/**
	 * 设置选中的年月
	 * 
	 * @param year
	 * @param month
	 *            :从0开始，同Calendar.MONTH
	 */
	public void setSelect(int year, int month) {
		yearwheel.setValue(year);
		// Converts to the one-based wheel: March passed as 2 shows 3.
		monthwheel.setValue(month + 1);
	}

	public void setDateTimeClickListener(onDateTimeClickListener l) {
		clickListener = l;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.oklayout:
			if (clickListener != null) {
				// Converts back to zero-based: a wheel showing 3 reports 2; nothing is reported
				// without a listener.
				clickListener.onOkClick(yearwheel.getValue(),
						monthwheel.getValue() - 1);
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

	public interface onDateTimeClickListener {
		public void onOkClick(int selectYear, int selectMonth);

		public void onCancelClick();
	}

	@Override
	public void show() {
		// Window attributes are adjusted only after super.show() creates the window.
		super.show();
		WindowManager m = getWindow().getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		int with = (int) (d.getWidth() * 0.8);

		android.view.WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = with;
		getWindow().setAttributes(p);
	}
}
