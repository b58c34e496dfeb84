/*
 * Three-wheel picker for a day, an hour and a minute that reports each change as one Calendar. The
 * day wheel shows text labels centred on the date given to setDate. mFirstDay records the day of
 * the first label, so a wheel index can be turned back into a real date. A change on any wheel
 * rebuilds the whole value from all three wheels and hands it to the listener, if one is set.
 */
package com.calbedor.dealers.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.calbedor.dealers.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期+时间选择器（日、时、分）
 */
public class TimePicker extends LinearLayout implements NumberPicker.OnValueChangeListener {

	// 所选日期前后可选的天数
	private static final int DAYS = 365;
	private NumberPicker daywheel, hourwheel, minutewheel;
	/**
	 * The day shown at day-wheel index 0. Index i stands for this day plus i days.
	 */
	private Calendar mFirstDay;
	private DateChangedListener mListener;
	private SimpleDateFormat dayfmt = new SimpleDateFormat("M月d日 E", Locale.CHINA);

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.widget_timepicker, this);
		daywheel = (NumberPicker) findViewById(R.id.daywheel);
		hourwheel = (NumberPicker) findViewById(R.id.hourwheel);
		minutewheel = (NumberPicker) findViewById(R.id.minutewheel);

		NumberPicker.Formatter twoDigit = new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				return String.format("%02d", value);
			}
		};
		daywheel.setMinValue(0);
		// Indexes 0 to 730 give 731 entries, the same count as the label array built in setDate.
		// Wrapping is off, so the wheel stops at both ends.
		daywheel.setMaxValue(DAYS * 2);
		daywheel.setWrapSelectorWheel(false);
		hourwheel.setMinValue(0);
		hourwheel.setMaxValue(23);
		hourwheel.setFormatter(twoDigit);
		minutewheel.setMinValue(0);
		minutewheel.setMaxValue(59);
		minutewheel.setFormatter(twoDigit);

		daywheel.setOnValueChangedListener(this);
		hourwheel.setOnValueChangedListener(this);
		minutewheel.setOnValueChangedListener(this);

		// Starts on the current time, so mFirstDay is already set before any wheel can fire
		// onValueChange.
		setDate(Calendar.getInstance());
	}

	/**
	 * 设置显示的时间，不触发回调
	 */
	public void setDate(Calendar date) {
		mFirstDay = (Calendar) date.clone();
		mFirstDay.add(Calendar.DATE, -DAYS);
		String[] days = new String[DAYS * 2 + 1];
		Calendar day = (Calendar) mFirstDay.clone();
		for (int i = 0; i < days.length; i++) {
			days[i] = dayfmt.format(day.getTime());
			day.add(Calendar.DATE, 1);
		}
		daywheel.setDisplayedValues(days);
		// The middle index is the given date itself, because mFirstDay lies DAYS days before it.
		daywheel.setValue(DAYS);
		hourwheel.setValue(date.get(Calendar.HOUR_OF_DAY));
		minutewheel.setValue(date.get(Calendar.MINUTE));
	}

	public void setDateChangedListener(DateChangedListener listener) {
		mListener = listener;
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		Calendar newdate = (Calendar) mFirstDay.clone();
		// Index 365 gives the date last passed to setDate and 366 gives the day after. The hour
		// and minute then replace the time of day that was carried over from mFirstDay.
		newdate.add(Calendar.DATE, daywheel.getValue());
		newdate.set(Calendar.HOUR_OF_DAY, hourwheel.getValue());
		newdate.set(Calendar.MINUTE, minutewheel.getValue());
		newdate.set(Calendar.SECOND, 0);
		newdate.set(Calendar.MILLISECOND, 0);
		if (mListener != null) {
			mListener.onDateChanged(newdate);
		}
	}

	public interface DateChangedListener {
		public void onDateChanged(Calendar newdate);
	}
}
