/*
 * Abstract receiver tied to a fixed action string; each concrete subclass supplies onReceive, and
 * broadcasts only reach it when sent with this action.
 */
package com.calbedor.dealers.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 通知接收，当用户退出登录后，所有打开的页面都退出。
 *
 */
public abstract class LogoutReveiver extends BroadcastReceiver {

	public static final String Action = "com.calbedor.dealer.Logout";

	@Override
	public abstract void onReceive(Context context, Intent intent);
}
