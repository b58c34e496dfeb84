/*
 * Records when named flags were last marked and reports whether that happened on the current
 * calendar day. markFlag stores the current time under the flag name. hasMark compares that time's
 * year, month and day of month with now, using the device's default time zone.
 */
package com.calbedor.dealers.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public class StartSp {

	private SharedPreferences sp;
	private static StartSp instance;
	
	public static final String AppFlag = "AppFlag";
	public static final String StartFlag = "StartFlag";

	public static synchronized StartSp getInstance(Context context) {
		if (instance == null) {
			instance = new StartSp(context);
		}
		return instance;
	}

	public StartSp(Context context) {
		sp = context.getSharedPreferences(StartSp.class.getName(),
				Context.MODE_PRIVATE);
	}

	/**
	 *  mark the time in flag
	 * @param flag
	 */
    public void markFlag(String flag){
    	SharedPreferences.Editor editor = sp.edit();
    	editor.putLong(flag, System.currentTimeMillis());
    	editor.commit();
    }
    
    /**
     * @param flag
     * @return whether the flag was marked today
     */
    public boolean hasMark(String flag){
    	boolean mark = false;
    	// An unmarked flag reads as 0, a date in 1970, so it does not match the current day.
    	long markTime = sp.getLong(flag, 0);
    	Date markDate = new Date(markTime);
    	Date now = new Date(System.currentTimeMillis());
    	// getYear counts from 1900 and getMonth starts at 0, but both dates use the same scale, so
    	// comparing the three fields still finds the same calendar day.
    	if(markDate.getYear() == now.getYear() && markDate.getMonth() == now.getMonth() &&markDate.getDate() == now.getDate()){
    		mark = true;
    	}
    	return mark;
    }
}
