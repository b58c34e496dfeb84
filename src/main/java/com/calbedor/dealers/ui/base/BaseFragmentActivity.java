/*
 * Base fragment activity whose toast helper shows only non-empty text through ToastHelper; content
 * must be non-null.
 */
package com.calbedor.dealers.ui.base;

import android.support.v4.app.FragmentActivity;

import com.calbedor.dealers.widget.ToastHelper;

public abstract class BaseFragmentActivity extends FragmentActivity {

	public void toast(String content) {
		if (content.length() > 0) {
			ToastHelper.show(content);
		}
	}
}
