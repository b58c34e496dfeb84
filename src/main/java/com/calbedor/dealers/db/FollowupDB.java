/*
 * Stores follow-up records for leads (rows keyed by a lead id `cid`) in the local `followup` table
 * through a single shared instance. Writes come in by whole record, by batch per lead or by sync
 * flag, and reads turn rows back into `Followup` objects. `backflag` = 1 marks a row as still
 * needing sync, so every bulk delete spares those rows. Each method gets the database from the
 * parent class and calls `close()` in its `finally` block. Failures are printed or logged and
 * swallowed, so callers see an empty list, zero, false or no change.
 */
package com.calbedor.dealers.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.calbedor.dealers.ui.tabs.customer.entity.Followup;

import java.util.ArrayList;
import java.util.List;

/**
 * 跟进表数据库操作
 */
public class FollowupDB extends MyDadabase {

	/**
	 * Created lazily by `getInstance()`; the private constructor keeps this the only instance.
	 */
	private static FollowupDB instance;
	/**
	 * Table name concatenated into every SQL string below.
	 */
	private String TableName = "followup";

	private FollowupDB() {
	}

	/**
	 * Synchronized so concurrent first calls still create exactly one instance.
	 */
	public static synchronized FollowupDB getInstance() {
		if (instance == null) {
			instance = new FollowupDB();
		}
		return instance;
	}

	/**
	 * 添加跟进记录
	 */
	public void addFollowup(Followup followup) {
		SQLiteDatabase db = null;
		try {
			db = this.getDatabase();
			// `insert` returns the new row id, or -1 on failure, so the change callback fires only
			// when a row was really added.
			long ret = db.insert(TableName, null, followup2ContentValues(followup));
			if (ret > 0)
				dataChandedCallback();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
	}
	
	/**
	 * 更新跟进
	 * @param followup 
	 */
	public void updateFollowup(Followup followup) {
		SQLiteDatabase db = null;
		try {
			db = this.getDatabase();
			// Same columns as `followup2ContentValues` minus `datetime` and `remoteid`, so an
			// update keeps the row's stored time and remote id.
			ContentValues cv = new ContentValues();
			cv.put("data", followup.getData());
			cv.put("level", followup.getLevel());
			cv.put("operator", followup.getOperator());
			cv.put("state", followup.getState());
			cv.put("cid", followup.getCid());
			cv.put("type", followup.getType());
			cv.put("backflag", followup.getBackflag());
			cv.put("tname", followup.getTname());//联系人
			cv.put("sourcesid", followup.getSourcesid());
			cv.put("targetsid", followup.getTargetsid());
			// Matches on the local `_id`; the callback fires only if at least one row changed.
			long ret = db.update(TableName, cv, "_id = ?", new String[] { followup.getId() + ""});
			if (ret > 0)
				dataChandedCallback();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
	}
	

	/**
	 * 更新指定跟进的需同步标记
	 * @param backflag 1需同步，0不需同步
	 * @param followId 跟进ID
	 */
	public void updateFollowupBackflag(int backflag, int followId) {
		SQLiteDatabase db = null;
		try {
			db = this.getDatabase();
			ContentValues cv = new ContentValues();
			cv.put("backflag", backflag);
			long ret = db.update(TableName, cv, "_id = ?", new String[] { followId +""});
			if (ret > 0)
				dataChandedCallback();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
	}

	
	/**
	 * 删除指定线索的所有跟进记录
	 */
	public void deleteFollowupByCid(int cid) {
		SQLiteDatabase db = null;
		try {
			db = this.getDatabase();
			// Removes rows whatever their `backflag`, including ones still waiting to sync; fires
			// no change callback.
			db.delete(TableName, "cid = ?", new String[] { "" + cid });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
	}
	
	/**
	 * 删除不需要同步的跟进记录
	 * @param cid 线索cid
	 */
	public void deleteFollowupNoBackByCid(int cid) {
		SQLiteDatabase db = null;
		try {
			db = this.getDatabase();
			// Only rows with `backflag` 0 go; unsynced rows of the same lead survive.
			db.delete(TableName, "backflag = 0 and cid = ?", new String[] { "" + cid });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
	}
	
	/**
	 * 清空不需要同步的跟进记录
	 */
	public void clearFollowup() {
		SQLiteDatabase db = null;
		try {
			db = this.getDatabase();
			// Applies across all leads, leaving every `backflag` = 1 row in place.
			db.delete(TableName, "backflag = 0", null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
	}

	/**
	 * 用给定结果覆盖某条线索中不需同步的跟进记录
	 * @param datas
	 */
	public void addFollowup(List<Followup> datas) {
		// A null or empty list returns at once, so no lead's existing rows are deleted.
		if (datas == null || datas.size() < 1)
			return;
		SQLiteDatabase db = null;
		try {
			db = this.getDatabase();
			db.beginTransaction();
			// Only the first element's `cid` picks which rows are replaced; elements with another
			// `cid` are inserted without clearing that lead's old rows.
			int cid = datas.get(0).getCid(); // 获取线索ID
			// Example: for a list whose first item has `cid` 7, rows with cid 7 and backflag 0 are
			// dropped, rows with cid 7 and backflag 1 stay, then every list item is inserted.
			db.delete(TableName, "cid = ? and backflag = 0", new String[] { cid + "" }); // 删除该线索ID下不需同步的跟进
			for (Followup data : datas) { // 添加该线索下所有跟进
				db.insert(TableName, null, followup2ContentValues(data));
			}
			// If any step above throws, this is skipped and `endTransaction` in `finally` rolls
			// back both the delete and the inserts.
			db.setTransactionSuccessful();
			// Runs before `endTransaction` in `finally` commits the work.
			dataChandedCallback();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.endTransaction();
			close();
		}
	}

	/**
	 * 获取线索跟进信息
	 * 
	 * @param cid
	 *            线索cid.
	 * @return 该线索的跟进信息.
	 */
	public List<Followup> getAllByCid(int cid) {
		List<Followup> datas = new ArrayList<Followup>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = this.getDatabase();
			// Sorted by `datetime` ascending, with `type` ascending breaking ties; returns an
			// empty list when nothing matches or the query fails.
			cursor = db.rawQuery("select * from " + TableName + " where cid = ? order by datetime,type asc", new String[] { cid + "" });
			while (cursor.moveToNext()) {
				Followup data = cursor2Followup(cursor);
				datas.add(data);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			close();
		}
		return datas;
	}

	/**
	 * 根据cid来获取最后联系时间,
	 * 如果未获取到，默认返回0
	 */
	public long getLastContactTimeByCid(int cid) {
		long time = 0;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = this.getDatabase();
			// Descending order makes the first row the latest `datetime` among rows whose type is
			// at least 2000. Example: rows (type 2500, time 100) and (type 3100, time 200) give
			// 200; with only the 2500 row it gives 100.
			cursor = db.rawQuery("select datetime from " + TableName + " where cid = ? and type >= ? order by datetime desc", new String[] { cid + "", "2000" });
			if (cursor.moveToNext()) {
				time = cursor.getLong(cursor.getColumnIndex("datetime"));
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			close();
		}
		return time;
	}

	/**
	 * 根据cid来获取最后跟进，
	 * 如果未获取到，默认返回0
	 * @return 返回最后一条跟进戳
	 */
	public long getLastFollowupTimeByCid(int cid) {
		long time = 0;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = this.getDatabase();
			// Same as the contact-time query but with a 3000 threshold, so in the example above
			// only the 2500 row gives 0 here while the contact time is 100.
			cursor = db.rawQuery("select datetime from " + TableName + " where cid = ? and type >= ? order by datetime desc", new String[] { cid + "", "3000" });
			if (cursor.moveToNext()) {
				time = cursor.getLong(cursor.getColumnIndex("datetime"));
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			close();
		}
		return time;
	}
	
	/**
	 * 获取所有需同步的跟进记录
	 * @return 跟进资源
	 */
	public List<Followup> getAllNeedsSyncFollowup() {
		List<Followup> datas = new ArrayList<Followup>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = this.getDatabase();
			// Same filter as `getNeedsSyncCount`, so that count matches this list's size; flagged
			// rows with type below 3000 appear in neither.
			cursor = db.rawQuery("select * from " + TableName + " where type >= 3000 and backflag = 1 order by datetime asc", null);
			while (cursor.moveToNext()) {
				Followup data = cursor2Followup(cursor);
				datas.add(data);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			close();
		}
		return datas;
	}
	
	/**
	 * 获取需同步的跟进数量
	 */
	public int getNeedsSyncCount() {
		Cursor cursor = null;
		int count = 0;
		try{
			// The aggregate always yields one row; `count` stays 0 only if the query throws.
			cursor = getDatabase().rawQuery("select count(*) from " + TableName + " where type >= 3000 and backflag = 1", null);
			if (cursor != null && cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
		}catch(Exception e){
			Log.e(this.getClass().getName(), "getNeedsSyncCount : followup Error " + e);
		}finally{
			if(cursor != null)
				cursor.close();
			close();
		}
		return count;
	}
	
	/**
	 * 根據fid來判斷是否需要同步
	 * @param id 跟進ID
	 * @return true 需要同步；false 不需要同步
	 */
	public boolean hasFollowupBack(int id) {
		Cursor cursor = null;
		boolean is = false;
		try {
			String sql = "SELECT backflag FROM " + TableName + " where _id= ?";
			cursor = getDatabase().rawQuery(sql, new String[]{id + ""});
			// With no row for this id, `is` stays false.
			if (cursor.moveToNext()) {
				int backflag = cursor.getInt(cursor.getColumnIndex("backflag"));
				// Only the exact value 1 counts as needing sync; any other stored value gives
				// false.
				if (backflag == 1) {
					is = true;
				} else {
					is = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
				cursor = null;
			}
			close();
		}
		return is;
	}

	/**
	 * Maps every column written on insert except `_id`, which the database assigns.
	 */
	private ContentValues followup2ContentValues(Followup data) {
		ContentValues cv = new ContentValues();
		cv.put("data", data.getData());
		cv.put("level", data.getLevel());
		cv.put("operator", data.getOperator());
		cv.put("state", data.getState());
		cv.put("cid", data.getCid());
		cv.put("datetime", data.getDatetime());
		cv.put("remoteid", data.getRemoteid());
		cv.put("type", data.getType());
		cv.put("backflag", data.getBackflag());
		cv.put("tname", data.getTname());//联系人
		cv.put("sourcesid", data.getSourcesid());
		cv.put("targetsid", data.getTargetsid());
		return cv;
	}

	/**
	 * Columns are found by name, so this needs a cursor that selects all of them (as the `select
	 * *` queries here do) but not in any set order.
	 */
	private Followup cursor2Followup(Cursor cursor) {
		Followup data = new Followup();
		data.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		data.setCid(cursor.getInt(cursor.getColumnIndex("cid")));
		data.setData(cursor.getString(cursor.getColumnIndex("data")));
		data.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
		data.setOperator(cursor.getString(cursor.getColumnIndex("operator")));
		data.setState(cursor.getInt(cursor.getColumnIndex("state")));
		data.setDatetime(cursor.getLong(cursor.getColumnIndex("datetime")));
		data.setRemoteid(cursor.getInt(cursor.getColumnIndex("remoteid")));
		data.setType(cursor.getInt(cursor.getColumnIndex("type")));
		data.setBackflag(cursor.getInt(cursor.getColumnIndex("backflag")));
		data.setTname(cursor.getString(cursor.getColumnIndex("tname")));
		data.setSourcesid(cursor.getInt(cursor.getColumnIndex("sourcesid")));
		data.setTargetsid(cursor.getInt(cursor.getColumnIndex("targetsid")));
		return data;
	}

}
