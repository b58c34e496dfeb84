/*
 * Shows a short toast using the application-wide context, so callers do not need an Activity.
 */
package com.calbedor.dealers.widget;

import android.widget.Toast;

import com.calbedor.dealers.base.MyApplication;

public class ToastHelper {

	public static void show(String msg) {
		Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_SHORT)
				.show();
	}
}
