/*
 * Lazily created singleton around one private SharedPreferences file named after this class. Typed
 * getters return the caller's default for absent keys. Each commit method opens its own editor and
 * writes one key synchronously. The first getInstance call needs MyApplication's instance to exist
 * already.
 */
package com.calbedor.dealers.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.calbedor.dealers.base.MyApplication;
import com.calbedor.dealers.data.Constants;

public class SPHelper {

	public static final String LastAppInfoRequestTime = "LastAppInfoRequestTime";

	private static SPHelper instance;
	private SharedPreferences sp;

	/**
	 * synchronized so that concurrent first calls cannot build two instances over the same file.
	 */
	public static synchronized SPHelper getInstance() {
		if (instance == null) {
			instance = new SPHelper();
		}
		return instance;
	}

	private SPHelper() {
		sp = MyApplication.getInstance().getSharedPreferences(
				SPHelper.class.getName(), Context.MODE_PRIVATE);
	}

	public String getString(String key, String def) {
		return sp.getString(key, def);
	}

	/**
	 * Absent keys read as 0 here, so a stored 0 and a missing key look alike.
	 */
	public int getInt(String key) {
		return sp.getInt(key, 0);
	}

	public int getInt(String key, int def) {
		return sp.getInt(key, def);
	}

	public long getLong(String key, long def) {
		return sp.getLong(key, def);
	}

	public boolean getBoolean(String key, boolean def) {
		return sp.getBoolean(key, def);
	}

	public void commitString(String key, String value) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		// commit writes before returning; its success result is discarded.
		editor.commit();
	}

	public void commitInt(String key, int value) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public void commitLong(String key, long value) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public void commitBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/** 是否查看车商评估协议 */
	public void setEvalProtocolState(int state) {
		// Stores the state under the shared config key from Constants through the same synchronous
		// commit path.
		commitInt(Constants.AppConfKey.EvalProtocol, state);
	}
}
