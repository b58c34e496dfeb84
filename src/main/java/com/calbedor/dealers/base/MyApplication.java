/*
 * Keeps a static handle to the running Application, set in onCreate, and a list of registered
 * activities that exit finishes together and then empties.
 */
package com.calbedor.dealers.base;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

public class MyApplication extends Application {

	private static MyApplication instance;

	// 登录、注册、找回密码流程中打开的Activity
	private List<Activity> activityList = new LinkedList<Activity>();

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this line has run.
		instance = this;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 结束所有Activity
	 */
	public void exit() {
		for (Activity activity : activityList) {
			// Activities already finishing are skipped.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}
}
