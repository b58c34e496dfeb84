/*
 * Abstract receiver whose intents carry an int event, RefreshFromNetwork or ClearAll, under the
 * Event key and a payload under Data; subclasses implement onReceive.
 */
package com.calbedor.dealers.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 广播来自于待处理订单Fragment,发送给AllPendingFragment,点击刷新时候选择的事件
 *
 */
public abstract class SubPendingReceiver extends BroadcastReceiver {

	public static final String Action = "com.calbedor.dealer.PendingHandle";

	public interface Event {
		int RefreshFromNetwork = 0xAA;
		int ClearAll = 0xEE;
	}

	public interface IntentKey {

		String Event = "Event";//int

		/**
		 * The payload type is given only by the trailing note, so sender and receiver must agree
		 * on it when putting and getting this extra.
		 */
		String Data = "Data";//Pk (DealerId,ClueId)
	}

	@Override
	public abstract void onReceive(Context context, Intent intent);
}
