/*
 * Stores and reads "read" marks in a readinfo SQLite table, each row holding an integer keyid and
 * a type such as NOTICE_READ. Callers use the single instance from getInstance. addReadInfo
 * inserts only after getIsExist finds no row with that keyid, and getAll returns the keyids for
 * one type. Every method is synchronized and calls the inherited close in finally, and errors are
 * logged instead of thrown.
 */
package com.calbedor.dealers.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

/**
 * 待联系公告已读。标识是否已读
 */
public class ReadInfoDB extends MyDadabase {

    private static ReadInfoDB instance;
    /**
     * 公告
     */
    public final static int NOTICE_READ = 1;

    private ReadInfoDB() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ReadInfoDB getInstance() {
        if (instance == null) {
            instance = new ReadInfoDB();
        }
        return instance;
    }

    /**
     * 增加一条已读标记
     *
     * @param id
     * @param type
     */
    public synchronized void addReadInfo(int id, int type) {
        try {
            // The check looks at keyid alone, so an id already stored under one type is never
            // added again under another type. getIsExist runs its own close before getDatabase is
            // fetched again here.
            if (getIsExist(id)) {
                return;
            }
            SQLiteDatabase db = getDatabase();
            // Both values are bound as strings, for example id 7 becomes "7", and SQLite converts
            // them to match the column types.
            db.execSQL("insert into readinfo(keyid, type) values (?, ?)", new String[]{id + "",
                    type + ""});
        } catch (Exception e) {
            Log.e(getClass().getName(), "addReadInfo Error : " + e);
        } finally {
            close();
        }
    }

    /**
     * 根据类型获取所有已读标记
     *
     * @param type
     * @return
     */
    public synchronized ArrayList<Integer> getAll(int type) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabase();
            cursor = db.rawQuery("SELECT keyid FROM readinfo where type=?",
                    new String[]{type + ""});
            // If reading fails partway through, the caught exception leaves the list holding only
            // the rows read so far.
            while (cursor.moveToNext()) {
                list.add(cursor.getInt(0));
            }
        } catch (Exception e) {
            Log.e(getClass().getName(), "getAllReadInfo Error:" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            close();
        }

        return list;
    }

    /**
     * 判断id是否已为已读
     *
     * @param id
     * @return
     */
    public synchronized boolean getIsExist(int id) {
        boolean result = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabase();
            cursor = db.rawQuery("select keyid from readinfo where keyid=?",
                    new String[]{id + ""});
            // One or more matching rows give true. No rows, or an exception, leave the result
            // false.
            while (cursor.moveToNext()) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            close();
        }

        return result;
    }
}
