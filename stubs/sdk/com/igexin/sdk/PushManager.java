// Stand-in for the Getui push SDK's PushManager (com.igexin.sdk.PushManager), which no registry here serves.
// It connects to nothing; a push reaches the app as the broadcast the SDK would send to GetuiReceiver.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

	private static PushManager instance;

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	private PushManager() {
	}

	public void initialize(Context context) {
	}
}
