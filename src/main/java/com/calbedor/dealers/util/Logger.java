/*
 * Wraps android.util.Log and System.out behind one debug switch that controls every call. Each
 * level takes a tag string, an object whose class simple name becomes the tag, or a class; the
 * object and class forms both end in the string form.
 */
package com.calbedor.dealers.util;

import android.util.Log;

public class Logger {
    /**
     * Fixed at true, so every message is emitted; a null msg throws at toString.
     */
    private static boolean debug = true;

    public static void i(String tag, Object msg) {
        if (debug)
            Log.i(tag, msg.toString());
    }

    public static void i(Object obj, Object msg) {
        i(obj.getClass(), msg);
    }

    public static void i(Class<? extends Object> clazz, Object msg) {
        i(clazz.getSimpleName(), msg);
    }
    
    public static void e(String tag, Object msg) {
        if (debug)
            Log.e(tag, msg.toString());
    }

    public static void e(Object obj, Object msg) {
        e(obj.getClass(), msg);
    }

    public static void e(Class<? extends Object> clazz, Object msg) {
        e(clazz.getSimpleName(), msg);
    }
    
    public static void s(String tag, Object msg) {
        if (debug)
        	System.out.println(tag +"\t"+ msg.toString());
    }

    public static void s(Object obj, Object msg) {
        s(obj.getClass(), msg);
    }

    public static void s(Class<? extends Object> clazz, Object msg) {
        s(clazz.getSimpleName(), msg);
    }
}
