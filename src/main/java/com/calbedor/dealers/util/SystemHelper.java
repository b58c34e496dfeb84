/*
 * Static queries about the device and app: version name, connection type, SIM and storage state, a
 * months-left figure, dp-to-pixel conversion, and the Authorization header built from a URL's
 * query. Most of them reach system services through the MyApplication singleton, so they need it
 * initialised first.
 */
package com.calbedor.dealers.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import com.calbedor.dealers.base.MyApplication;
import com.calbedor.dealers.data.Constants;
import com.calbedor.dealers.internet.NetworkStateWatcher;

import java.util.Calendar;

public class SystemHelper {

	/**
	 * 当前版本号，取不到时返回""
	 */
	public static String getVersionName() {
		MyApplication app = MyApplication.getInstance();
		if (app == null) {
			return "";
		}
		try {
			String versionName = app.getPackageManager().getPackageInfo(
					app.getPackageName(), 0).versionName;
			// Both a missing version name and any lookup failure collapse to "".
			return versionName == null ? "" : versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 当前网络类型：wifi/2G/3G/4G/none
	 */
	public static String getNetworkType() {
		ConnectivityManager cManager = (ConnectivityManager) MyApplication
				.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		// The subtype is only consulted for non-wifi connections. The listed older types count as
		// 2G and LTE as 4G. Every other subtype, including unknown ones, is reported as 3G.
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return "2G";
		case TelephonyManager.NETWORK_TYPE_LTE:
			return "4G";
		default:
			return "3G";
		}
	}

	/**
	 * 本年剩余月数（含当月），用于计算车船税
	 */
	public static int getEffectiveMonth() {
		// Calendar.MONTH is zero-based, so January gives 12 and December gives 1.
		return 12 - Calendar.getInstance().get(Calendar.MONTH);
	}

	public static boolean isSIMValid() {
		TelephonyManager tm = (TelephonyManager) MyApplication.getInstance()
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/**
	 * 判断网络是否可用
	 */
	public static boolean CheckNetState() {
		return NetworkStateWatcher.isNetworkEnable();
	}

	/**
	 * 请求头Authorization：对url的参数部分签名
	 */
	public static String getHttpHeaderAuthorization(String url) {
		// Only the text after the first '?' is hashed, e.g. "path?a=1&b=2" hashes "a=1&b=2"; a URL
		// without '?' is hashed whole.
		String query = url;
		int index = query.indexOf('?');
		if (index >= 0) {
			query = query.substring(index + 1);
		}
		return "Basic " + MD5.md5(query);
	}

	/**
	 * SD卡是否挂载且剩余空间大于Constants.SD_MIN_SPACE（KB）
	 */
	public static boolean sdCardHaveSpace() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			return false;
		}
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		// Casting to long before multiplying keeps blocks times block size from overflowing int on
		// large cards.
		long availableKB = (long) stat.getAvailableBlocks()
				* stat.getBlockSize() / 1024;
		return availableKB > Constants.SD_MIN_SPACE;
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds half up before truncation: 3dp at density 1.5 is 4.5, plus 0.5 gives
		// 5.
		return (int) (dpValue * scale + 0.5f);
	}
}
