/*
 * Popup showing a DatePicker anchored to the bottom of the activity's content view. It starts on
 * today's date. OK passes the chosen date to the listener as a Calendar, then closes. Cancel just
 * closes.
 */
package com.calbedor.dealers.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.PopupWindow;

import com.calbedor.dealers.R;

import java.util.Calendar;

/**
 * 从底部弹出的日期选择框
 */
public class DatePickerPopup extends PopupWindow implements View.OnClickListener {

	private Activity context;
	private DatePicker datepicker;
	private GetDateListener listener;

	public DatePickerPopup(Context context) {
		super(context);
		// The Context must be an Activity, since show looks up android.R.id.content through it.
		this.context = (Activity) context;
		init();
	}

	private void init() {
		View view = View.inflate(context, R.layout.widget_datepickerpop, null);
		setContentView(view);
		datepicker = (DatePicker) view.findViewById(R.id.datepicker);
		// 默认今天
		Calendar today = Calendar.getInstance();
		// The picker and Calendar share zero-based months, so values pass between them without
		// adjustment.
		datepicker.updateDate(today.get(Calendar.YEAR),
				today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		view.findViewById(R.id.txt_ok).setOnClickListener(this);
		view.findViewById(R.id.tvcancel).setOnClickListener(this);
	}

	public void setDateListener(GetDateListener listener) {
		this.listener = listener;
	}

	public void show() {
		// 设置弹出窗体的宽、高
		this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

		this.setOutsideTouchable(true);
		this.setFocusable(true);
		this.update();
		// MATCH_PARENT width plus Gravity.BOTTOM gives a full-width sheet along the screen's
		// bottom edge.
		this.showAtLocation((View) context.findViewById(android.R.id.content),
				Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_ok:
			if (listener != null) {
				Calendar mCalendar = Calendar.getInstance();
				// Only year, month and day are set, so the Calendar keeps the current time of day
				// from getInstance.
				mCalendar.set(datepicker.getYear(), datepicker.getMonth(),
						datepicker.getDayOfMonth());
				listener.onGetDate(mCalendar);
			}
			dismiss();
			break;
		case R.id.tvcancel:
			dismiss();
			break;
		default:
			break;
		}
	}

	public interface GetDateListener {
		public void onGetDate(Calendar mCalendar);
	}
}
