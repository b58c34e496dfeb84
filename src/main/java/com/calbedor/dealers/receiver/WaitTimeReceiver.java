/*
 * Concrete receiver for a fixed action whose onReceive is empty, so a registered instance takes
 * the broadcast without effect.
 */
package com.calbedor.dealers.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 注册页面和忘记密码页面，进入短信倒计时界面，Activity kill后在后台接收倒计时
 *
 */
public class WaitTimeReceiver extends BroadcastReceiver {

	public static final String Action = "com.calbedor.dealer.WaitTime";

	/**
	 * Two extra names, one per wait-time countdown, kept distinct so one intent can carry both
	 * values.
	 */
	public interface IntentKey {

		String RegisterIdCodeWaitTime = "RegisterIdCodeWaitTime";
		String ForgetPwdWaitTime = "ForgetPwdWaitTime";
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
