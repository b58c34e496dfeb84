/*
 * Abstract receiver for a fixed action whose intent carries an int count under the PendingCount
 * key; subclasses implement onReceive to read it.
 */
package com.calbedor.dealers.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 广播来自于待抢单子tab的刷新数据请求完成后，刷新MainActivity孔用户名旁边的小红点
 *
 */
public abstract class PendingCounterReceiver extends BroadcastReceiver {

	public static final String Action = "com.calbedor.dealer.PendingCounter";

	public interface IntentKey {

		/**
		 * Read it with getIntExtra, which needs a default for when the extra is absent.
		 */
		String PendingCount = "PendingCount";//int
	}

	@Override
	public abstract void onReceive(Context context, Intent intent);
}
