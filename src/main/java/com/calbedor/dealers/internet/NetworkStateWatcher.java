/*
 * Tells registered listeners whether a network is available each time this receiver gets a
 * broadcast. Listeners sit in one static Vector shared by all receiver instances, and stay there
 * until they are unregistered. On each broadcast, the receiver asks the system connectivity
 * service once and passes that single flag to every listener.
 */
package com.calbedor.dealers.internet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calbedor.dealers.base.MyApplication;

import java.util.Vector;

/**
 * 网络状态监听广播，触发网络改变事件
 */
public class NetworkStateWatcher extends BroadcastReceiver
{
	/**
	 * 网络状态改变监听接口，实际监听者应实现该接口
	 * 当网络连接、断开时，会触发此监听器
	 *
	 */
	public static interface NetworkChangedListener
	{
	    /**
	     * 网络是否可用状态
	     * @param enable
	     */
		public void onNetworkEnable(boolean enable);
	}
	
	/**
	 * 存储网络改变监听者的容器
	 */
	private static Vector<NetworkChangedListener> mListeners = new Vector<NetworkChangedListener>();
	
	/**
	 * 注册监听
	 * @param listener 待注册的监听器
	 */
	public static void register(NetworkChangedListener listener)
	{
		// The contains check keeps each listener in the list only once, so it gets one call per
		// broadcast.
		if(!mListeners.contains(listener))
		{
			mListeners.add(listener);
		}
	}
	
	/**
	 * 移除监听
	 * @param listener 待移除的监听器
	 */
	public static void unregister(NetworkChangedListener listener)
	{
		if(mListeners.contains(listener))
		{
			mListeners.remove(listener);
		}
	}
		
	/**
	 * 判断网络是否可用
	 * @return
	 */
	public static boolean isNetworkEnable()
	{
		ConnectivityManager cManager = (ConnectivityManager)MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		// With no active network the info is null, which is reported as unavailable.
		if (info != null && info.isAvailable())
		{
			return true;
		}
		return false;
	}
	
	/**
	 * 系统广播触发入口
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The state is read once before the loop, so every listener gets the same value.
		boolean enable = isNetworkEnable();
		for (NetworkChangedListener l : mListeners)
		{
			l.onNetworkEnable(enable);
		}
	}
}
