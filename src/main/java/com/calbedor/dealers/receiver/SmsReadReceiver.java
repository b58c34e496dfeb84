/*
 * Listens for incoming SMS broadcasts, joins the bodies of all PDUs in one intent into a single
 * string and hands it to a registered listener.
 */
package com.calbedor.dealers.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

/**
 * 读取收到的短信内容，用于自动填写验证码
 */
public class SmsReadReceiver extends BroadcastReceiver {

	public static final String Action = "android.provider.Telephony.SMS_RECEIVED";

	public interface MessageListener {
		void onReceived(String message);
	}

	private MessageListener listener;

	public void setOnReceivedMessageListener(MessageListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Action.equals(intent.getAction())) {
			return;
		}
		Bundle extras = intent.getExtras();
		// A long message arrives as several PDUs; decoding each with the broadcast's format and
		// appending in order rebuilds the full text.
		Object[] pdus = (Object[]) extras.get("pdus");
		String format = extras.getString("format");
		StringBuilder body = new StringBuilder();
		for (Object pdu : pdus) {
			SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu, format);
			body.append(sms.getMessageBody());
		}
		// Nothing is delivered without a listener or when every body is empty.
		if (listener != null && body.length() > 0) {
			listener.onReceived(body.toString());
		}
	}
}
