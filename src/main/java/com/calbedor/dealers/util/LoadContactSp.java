/*
 * Remembers, per logged-in account phone, whether contacts loaded successfully and when they last
 * loaded. Both key strings are built from the AccountDB phone when an instance is constructed. So
 * after the account changes, resetInstance is needed for getInstance to rebuild them.
 */
package com.calbedor.dealers.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.calbedor.dealers.db.AccountDB;

public class LoadContactSp {

    private SharedPreferences sp;
    private static LoadContactSp instance;
    public String loadsucceedString = AccountDB.getInstance().getPhone()
	    + "loadsucceed";
    /**
     * Because the version name is part of this key, the last load time reads as 0 again after the
     * app version changes.
     */
    public String lastLoadTime = SystemHelper.getVersionName()+AccountDB.getInstance().getPhone()
	    + "lastLoadTime";

    public static synchronized LoadContactSp getInstance(Context context) {
	if (instance == null) {
	    instance = new LoadContactSp(context);
	}
	return instance;
    }

    public static void resetInstance() {
	instance = null;
    }

    public LoadContactSp(Context context) {
	sp = context.getSharedPreferences(LoadContactSp.class.getName(),
		Context.MODE_PRIVATE);
    }

    public boolean isLoadsucceed() {
	return sp.getBoolean(loadsucceedString, false);
    }

    public void setLoadsucceed(boolean loadsucceed) {
	Logger.i(this, "loadsucceed:" + loadsucceed);
	save(loadsucceedString, loadsucceed);
    }

    public long getLastLoadTime() {
	// Returns 0 when nothing was recorded for this account and version.
	return sp.getLong(lastLoadTime, 0);
    }

    public void setLastLoadTime(long time) {
	Logger.i(this, "lastLoadTime:" + lastLoadTime);
	SharedPreferences.Editor editor = sp.edit();
	editor.putLong(lastLoadTime, time);
	editor.commit();
    }

    private void save(String key, boolean value) {
	SharedPreferences.Editor editor = sp.edit();
	editor.putBoolean(key, value);
	editor.commit();
    }

}
