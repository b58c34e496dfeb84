/*
 * Abstract broadcast receiver that fixes an action string and leaves all handling to subclasses,
 * which must implement onReceive.
 */
package com.calbedor.dealers.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 通知来自于联系人修改页面，通知联系人列表更新数据
 *
 */
public abstract class ContactsRefreshReceiver extends BroadcastReceiver {

	/**
	 * Senders and the registered intent filter must both use this action for the broadcast to
	 * arrive.
	 */
	public static final String Action = "com.calbedor.dealer.ContactsRefresh";

	@Override
	public abstract void onReceive(Context context, Intent intent);
}
