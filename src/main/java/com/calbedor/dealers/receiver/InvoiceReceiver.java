/*
 * Broadcast receiver with a fixed action string whose onReceive does nothing, so a registered
 * instance accepts this action without any effect.
 */
package com.calbedor.dealers.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 开发票的广播接收
 *
 */
public class InvoiceReceiver extends BroadcastReceiver {

	public static final String Action = "com.calbedor.dealer.InvoiceRefresh";

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
