/*
 * Receiver for a fixed action whose intent carries an int tab id and a String title; its onReceive
 * is empty although the class is abstract.
 */
package com.calbedor.dealers.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 来自于待抢单子Activity，发给Main，显示当前选中哪个tab
 *
 */
public abstract class PendingTitleReceiver extends BroadcastReceiver {

	public static final String Action = "com.calbedor.dealer.PendingTile";

	public interface TabID {
		int PendingTab = 0xAB;//待抢单子
		int OrderTab = 0xEF;//跟单
	}

	public interface IntentKey {

		/**
		 * Holds one of the TabID values, 0xAB or 0xEF; any other value matches neither tab.
		 */
		String TabID = "TabID";//int
		String TabTitle = "TabTitle";//String
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
