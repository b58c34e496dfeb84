/*
 * Process-wide mutable visibility flags, reset to these defaults each time the process starts.
 */
package com.calbedor.dealers.data;

public class Global {

	// 锁屏界面滑动到IM界面
	public static boolean IMVisible = false;
	// 扫一扫界面是否可见。true为可见，false为不可见
	public static boolean ScanVisible = true;

}
