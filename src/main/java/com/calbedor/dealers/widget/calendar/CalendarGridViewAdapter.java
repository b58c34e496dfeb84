/*
 * Supplies the 42 cells of one month to the calendar grid, using MonthDisplayHelper to map each
 * cell to a day number. setMonth sets the month shown and the highlighted day, and setScheduleList
 * sets the day numbers that carry a schedule marker. The owner calls notifyDataSetChanged after
 * both. Cells outside the month are hidden. Tapping a visible day reports the year, 0-based month
 * and day to the listener, then moves the highlight to that day.
 */
package com.calbedor.dealers.widget.calendar;

import android.app.Activity;
import android.content.Context;
import android.util.MonthDisplayHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.dealers.R;
import com.calbedor.dealers.base.ArrayListAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 日历适配器
 */
public class CalendarGridViewAdapter extends ArrayListAdapter<String> {
	private Context mContext;
	private MonthDisplayHelper mMonthDisplay;
	private int mTodayYear;
	private int mTodayMonth;
	private int mTodayDay;
	/**
	 * Six rows of seven columns, matching the row and column pairs passed to getDayAt.
	 */
	private int mNumCells = 42;
	/**
	 * Plain day number, so the same number stays highlighted when another month is shown.
	 */
	private int mCurrentSelectDay;
	private OnDaySelectListener listener;
	private ArrayList<Integer> mScheduleList = new ArrayList<Integer>();
	
	public CalendarGridViewAdapter(Activity activity,OnDaySelectListener listener) {
		super(activity);
		this.mContext = activity;
		// Today's date is read once here and only used to color today's cell.
		GregorianCalendar cg = (GregorianCalendar) Calendar.getInstance();
		mTodayYear = cg.get(Calendar.YEAR);
		mTodayMonth = cg.get(Calendar.MONTH);
		mTodayDay = cg.get(Calendar.DAY_OF_MONTH);
		this.listener = listener;
	}
	
	/**
	 * Copies the entries, so later changes to the caller's list don't reach the grid.
	 */
	public void setScheduleList(ArrayList<Integer> list){
		mScheduleList.clear();
		mScheduleList.addAll(list);
	}
	
	/**
	 * Precondition for getView, since mMonthDisplay stays null until this runs.
	 */
	public void setMonth(int selectYear,int selectMonth,int selectDay){
		mCurrentSelectDay=selectDay;
		mMonthDisplay = new MonthDisplayHelper(selectYear,selectMonth);
	}
	@Override
	public int getCount() {
		return mNumCells;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Cells fill row by row; position 9, for example, is row 1, column 2.
		int column = position % 7;
		int row = position / 7;
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.widget_calendar_gridviewitem, null);
			holder.tv = (TextView) convertView.findViewById(R.id.tvday);
			holder.ivschedule=(ImageView)convertView.findViewById(R.id.ivschedule);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// For cells before the first or after the last day, getDayAt gives day numbers of the
		// previous or next month, which the check below hides.
		final int day = mMonthDisplay.getDayAt(row, column);
		holder.tv.setText(day+"");
		boolean isValid = mMonthDisplay.isWithinCurrentMonth(row, column);
		if (isValid) {
			holder.tv.setVisibility(View.VISIBLE);
			holder.tv.setEnabled(true);
			if (mMonthDisplay.getYear() == mTodayYear
					&& mMonthDisplay.getMonth() == mTodayMonth
					&& day == mTodayDay) {// 今天
				holder.tv.setTextColor(mActivity.getResources().getColor(R.color.white_txt));
			} else {
				holder.tv.setTextColor(mActivity.getResources().getColor(R.color.black_txt));
			}
			if(day == mCurrentSelectDay){
				holder.tv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.calendar_selected_bg));
				holder.tv.setTextColor(mActivity.getResources().getColor(R.color.white_txt));
			}else{
				holder.tv.setBackgroundColor(mContext.getResources().getColor(R.color.white_bg));
				holder.tv.setTextColor(mActivity.getResources().getColor(R.color.black_txt));
			}
			// Only in-month cells reach this check, so a day number from a neighboring month never
			// shows a marker.
			if(mScheduleList.contains(day)){
				holder.ivschedule.setVisibility(View.VISIBLE);
			}else{
				holder.ivschedule.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.tv.setVisibility(View.INVISIBLE);
			holder.tv.setTextColor(mActivity.getResources().getColor(R.color.white_txt));
			holder.tv.setEnabled(false);
			holder.ivschedule.setVisibility(View.INVISIBLE);
		}
		// A fresh listener is attached on each bind because a recycled view now stands for a
		// different captured day.
		holder.tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener the tap changes nothing, not even the highlight.
				if(listener!=null){
					listener.onDaySelect(mMonthDisplay.getYear(), mMonthDisplay.getMonth(), day);
					mMonthDisplay.getYear();
					mMonthDisplay.getMonth();
					mCurrentSelectDay=day;
					notifyDataSetChanged();
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tv;
		ImageView ivschedule;
	}
}
