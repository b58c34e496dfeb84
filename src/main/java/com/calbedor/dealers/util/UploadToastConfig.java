/*
 * Persists an on/off flag in private shared preferences that open() switches on only at its tenth
 * call while off, and close() clears it and resets the count. The constructor loads the flag once,
 * and isSupport() returns that in-memory copy, which open() and close() update with each commit.
 */
package com.calbedor.dealers.util;

import android.app.Activity;
import android.content.SharedPreferences;

import com.calbedor.dealers.base.MyApplication;
import com.calbedor.dealers.widget.ToastHelper;

/**
 * 
 *  后台回传提示配置类
 */
public class UploadToastConfig {

	
	private static final String Support = "Support";
	private static final String TIMES = "ConfigTimes";
	
	private static UploadToastConfig sInstance;
	private SharedPreferences sp = null;
	private boolean isSupport = false;
	
	private UploadToastConfig() {
		sp = MyApplication.getInstance().getSharedPreferences("UploadToastConfig", Activity.MODE_PRIVATE);
		isSupport = sp.getBoolean(Support, false);
	}
	
	public static UploadToastConfig getInstance() {
		if(sInstance == null) {
			sInstance = new UploadToastConfig();
		}
		return sInstance;
	}
	
	public void open() {
		boolean isSupport = sp.getBoolean(Support, false);
		if(!isSupport) {
			int times = sp.getInt(TIMES, 0);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(TIMES, ++times);
			editor.commit();
			
			// A stored count of 9 becomes 10 here and turns the flag on; once it is on, open()
			// stops counting.
			if(times == 10) {
				editor = sp.edit();
				editor.putBoolean(Support, true);
				this.isSupport = true;
				editor.commit();
				
				ToastHelper.show("开启后台回传提示成功！");
			}
		}
		
		
		
	}
	
	public boolean isSupport() {
		return this.isSupport;
	}
	
	
	public void close() {
		SharedPreferences.Editor editor = sp.edit();
		// Resetting the count means ten more open() calls are needed to turn it on again.
		editor.putInt(TIMES, 0);
		editor.putBoolean(Support, false);
		isSupport = false;
		editor.commit();
	}
	
}
