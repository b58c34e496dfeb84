/*
 * Writes, prunes and reads operation-log rows in the log table, converting between LogEntity and
 * columns with log2Values and cursor2Log. Each public method takes the handle from getDatabase()
 * before its try block and calls close() in finally. Throwable is caught, so Errors as well as
 * exceptions are printed and swallowed. Callers then get false or an empty list instead of a
 * failure.
 */
package com.calbedor.dealers.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calbedor.dealers.entity.LogEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 日志表操作
 */
public class LogDB extends MyDadabase {

	private static final String TableName = "log";
	private static LogDB sInstance;

	public static LogDB getInstance() {
		if (null == sInstance) {
			sInstance = new LogDB();
		}
		return sInstance;
	}

	private LogDB() {
	}

	/**
	 * 添加操作日志
	 */
	public void addLog(LogEntity log) {
		SQLiteDatabase db = getDatabase();
		try {
			// The row id returned by insert, which is -1 when the insert fails, is not checked.
			db.insert(TableName, null, log2Values(log));
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			close();
		}
	}

	/**
	 * 删除指定时间之前的日志
	 * 
	 * @param datetime
	 *            时间戳
	 * @return 删除成功true;反之false
	 */
	public boolean deleteLogs(long datetime) {
		SQLiteDatabase db = getDatabase();
		// Stays -1 if delete throws; because the result is ret > 0, both an error and zero
		// matching rows give false.
		int ret = -1;
		try {
			// The comparison is strict: with datetime 1000, a row with time 900 is deleted, while
			// rows with time 1000 or 1200 remain and the call returns true.
			ret = db.delete(TableName, "time < ?", new String[] { datetime + "" });
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			close();
		}
		return ret > 0;
	}

	/**
	 * 获取指定时间之后的所有日志
	 * 
	 * @param datetime
	 *            时间戳
	 * @return 日志列表
	 */
	public List<LogEntity> getLogs(long datetime) {
		SQLiteDatabase db = getDatabase();
		List<LogEntity> logs = new ArrayList<LogEntity>();
		Cursor cursor = null;
		try {
			// Also strict, so a row whose time equals datetime is kept by deleteLogs but not
			// returned here.
			cursor = db.rawQuery("select * from " + TableName + " where time > ?", new String[] { datetime + "" });
			while (cursor != null && cursor.moveToNext()) {
				logs.add(cursor2Log(cursor));
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			close();
		}
		return logs;
	}

	/**
	 * Fills the columns by name; logtime is stored as the entity's string value, while only the
	 * long time column is used by the queries above.
	 */
	private ContentValues log2Values(LogEntity log) {
		ContentValues values = new ContentValues();
		values.put("logtime", log.getLogtime());
		values.put("time", log.getTime());
		values.put("operatetype", log.getOperatetype());
		values.put("source", log.getSource());
		values.put("info", log.getInfo());
		values.put("nettype", log.getNettype());
		values.put("remark", log.getRemark());
		return values;
	}

	private LogEntity cursor2Log(Cursor cursor) {
		LogEntity log = new LogEntity();
		// Each column is looked up by name, so the select * column order does not matter, but each
		// name must exist in the table.
		log.setLogtime(cursor.getString(cursor.getColumnIndex("logtime")));
		log.setTime(cursor.getLong(cursor.getColumnIndex("time")));
		log.setOperatetype(cursor.getInt(cursor.getColumnIndex("operatetype")));
		log.setSource(cursor.getString(cursor.getColumnIndex("source")));
		log.setInfo(cursor.getString(cursor.getColumnIndex("info")));
		log.setNettype(cursor.getString(cursor.getColumnIndex("nettype")));
		log.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
		return log;
	}

}
