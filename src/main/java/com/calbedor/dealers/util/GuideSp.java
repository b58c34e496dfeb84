/*
 * Stores per-screen "guide shown" flags in a private SharedPreferences file named after the class,
 * and isGuide returns false for any name never set.
 */
package com.calbedor.dealers.util;

import android.content.Context;
import android.content.SharedPreferences;

public class GuideSp {
    public static String isCustomerGuid = "CustomerFragment";
    public static String isDetailGuid = "CustomerDetialActivity";
    private SharedPreferences sp;
    private static GuideSp instance;

    /**
     * Creates one shared instance lazily, so the first caller's context opens the preferences.
     */
    public static synchronized GuideSp getInstance(Context context) {
	if (instance == null) {
	    instance = new GuideSp(context);
	}
	return instance;
    }

    public GuideSp(Context context) {
	sp = context.getSharedPreferences(GuideSp.class.getName(),
		Context.MODE_PRIVATE);
    }

    public boolean isGuide(String GuideName) {
	return sp.getBoolean(GuideName, false);
    }

    public void setGuide(String GuideName,boolean flag) {
	Logger.i(this, GuideName+" guide "+flag);
	save(GuideName,flag);
    }

    private void save(String key, boolean value) {
	SharedPreferences.Editor editor = sp.edit();
	editor.putBoolean(key, value);
	// commit writes on the calling thread before returning.
	editor.commit();
    }

}
