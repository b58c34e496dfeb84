/*
 * Unbound service whose START_STICKY return asks the system to recreate it after its process is
 * killed.
 */
package com.calbedor.dealers.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 进程保护服务，被系统杀掉后自动重启
 */
public class ProtectProcessService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}
}
