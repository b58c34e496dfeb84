/*
 * Abstract receiver whose intents are meant to carry an int event code, one of the Event values,
 * under the extra named by Key.
 */
package com.calbedor.dealers.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 通知来自：消息列表界面修改状态为已读，首页Fragment刷新消息数量
 *
 */
public abstract class NewNoticeReceiver extends BroadcastReceiver {

	/**
	 * Action and Key are not final, so any assignment elsewhere changes the value for every sender
	 * and receiver.
	 */
	public static String Action = "com.calbedor.dealers.NewNotice";
	public static String Key = "Event";

	/**
	 * Event codes are 1 and -1.
	 */
	public interface Event {
		int Receiver = 1;
		int Read = -1;
	}

	@Override
	public abstract void onReceive(Context context, Intent intent);
}
