// Stand-in for the UMeng analytics SDK (com.umeng.analytics.MobclickAgent), which no registry here serves.
// It records nothing; only the members the app calls are here.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}
}
