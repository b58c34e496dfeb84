/*
 * Stores calendar schedule entries for contacts in the "schedule" table through one lazily created
 * instance. Each public method is synchronized, takes the database from getDatabase(), runs one
 * statement or query, and then closes its cursor and calls close() in a finally block, so every
 * call reopens the database. Writes that change rows call dataChandedCallback(). Reads left-join
 * the contact table to bring in notename and turn each row into a Schedule with cursor2Schedule.
 * Exceptions are printed and swallowed, so a failure shows up only as a default result such as an
 * empty list, false or 0.
 */
package com.calbedor.dealers.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calbedor.dealers.ui.tabs.calendar.entity.Schedule;

import java.util.ArrayList;
import java.util.List;

public class ScheduleDB extends MyDadabase{

	private static final String TableName = "schedule";
	/**
	 * Returned by addSchedule when the schedule is null or fails isVaild().
	 */
	public static int INVALIDVALUE = -1;
	/**
	 * Returned by addSchedule when a row with the same cid and datetime already exists.
	 */
	public static int VALUEEXSIT = -2;
	
	private static ScheduleDB sInstance;
	
	private ScheduleDB() {
		super();
	}
	
	/**
	 * Creates the instance on the first call and hands the same one back on every later call.
	 */
	public static ScheduleDB getInstance() {
		if (sInstance == null) {
			sInstance = new ScheduleDB();
		}
		return sInstance;
	}
	
	/**
	 * Returns the new row id, INVALIDVALUE, VALUEEXSIT, or 0 if an exception is thrown before the
	 * insert finishes.
	 */
	public synchronized long addSchedule(Schedule s) {
		
		if (null == s || !s.isVaild()) {
			return INVALIDVALUE;
		}
		
		long rowid = 0;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getDatabase();
			cursor = db.rawQuery("select * from " + TableName + " where cid=? and datetime=?",
					new String[]{s.getCid() + "", s.getDatetime() + ""});
			// Two schedules for one contact at the same datetime count as duplicates; returning
			// here still runs the finally block, so the cursor and database get closed.
			if (cursor.getCount() > 0) {
				rowid = VALUEEXSIT;
				return rowid;
			}
			ContentValues values = schedule2ContentValues(s);
			// SQLiteDatabase.insert returns -1 on failure, which equals INVALIDVALUE, and that -1
			// is also written into s's id on the next line.
			rowid = db.insert(TableName, null, values);
			s.setId((int)rowid);
			if (rowid > 0) {
				dataChandedCallback();
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			close();
		}
		return rowid;
	}
	
	/**
	 * Rows are matched on _id, so s must carry the id set by addSchedule or read by
	 * cursor2Schedule; true means at least one row changed.
	 */
	public synchronized boolean updateSchedule(Schedule s) {
		
		if (null == s || !s.isVaild()) {
			return false;
		}
		int count = 0;
		try {
			SQLiteDatabase db = getDatabase();
			ContentValues values = schedule2ContentValues(s);
			count = db.update(TableName, values, "_id = ?", new String[]{s.getId() + ""});
			if (count > 0) {
				dataChandedCallback();
			}
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			close();
		}
		return count > 0;
	}
	
	/**
	 * Unlike add and update, this does not check isVaild(); only s's id is used.
	 */
	public synchronized boolean deleteSchedule(Schedule s) {
		if (null == s) {
			return false;
		}
		int count = 0;
		try {
			SQLiteDatabase db = getDatabase();
			count = db.delete(TableName, "_id = ?", new String[]{s.getId() + ""});
			if (count > 0) {
				dataChandedCallback();
			}
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			close();
		}
		return count != 0;
	}
	
	/**
	 * Removes every schedule of one contact and reports nothing back.
	 */
	public synchronized void deleteSchedulesByCid(int cid) {
		try {
			SQLiteDatabase db = getDatabase();
			int count = db.delete(TableName, "cid = ?", new String[]{cid + ""});
			if (count > 0) {
				dataChandedCallback();
			}
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			close();
		}
	}
	
	public synchronized List<Schedule> getScheduleByCid(int cid){
		
		List<Schedule> list = new ArrayList<Schedule>();
		Cursor cursor = null;
		SQLiteDatabase db = getDatabase();
		try {
			// The LEFT join keeps schedules whose contact row is missing; their notename is then
			// null.
			cursor = db.rawQuery("select a.*,b.notename from " + TableName + " a Left join contact b  on a.cid = b.cid" + " where a.cid = ? order by a.datetime", new String[]{cid + ""});
			while (null != cursor && cursor.moveToNext()) {
				list.add(cursor2Schedule(cursor));
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			close();
		}
		return list;
	}

	
	public synchronized List<Schedule> getLastestScheduleByCid(int cid) {
		List<Schedule> list = new ArrayList<Schedule>();
		Cursor cursor = null;
		SQLiteDatabase db = getDatabase();
		try {
			
			long currentTime = System.currentTimeMillis();
			// datetime is compared with System.currentTimeMillis(), so it is treated as epoch
			// milliseconds; only entries strictly later than now are returned, earliest first.
			cursor = db.rawQuery("select a.*,b.notename from " + TableName + " a Left join contact b on a.cid = b.cid" + " where a.cid = ? and a.datetime > ?" + " order by a.datetime", new String[]{cid + "", currentTime + ""});
			while (null != cursor && cursor.moveToNext()) {
				list.add(cursor2Schedule(cursor));
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			close();
		}
		return list;
	}
	

	
	public synchronized List<Schedule> getScheduleByDate(int year, int month, int day){
		
		List<Schedule> list = new ArrayList<Schedule>();
		Cursor cursor = null;
		SQLiteDatabase db = getDatabase();
		try {
			// Matches the stored year, month and day columns rather than deriving the day from
			// datetime.
			cursor = db.rawQuery("select a.*,b.notename from " + TableName + " a Left join contact b  on a.cid = b.cid" + " where a.year = ? and a.month = ? and a.day = ? order by a.datetime",
					new String[]{year + "",
								 month + "",
								 day + ""
								});
			while (null != cursor && cursor.moveToNext()) {
				list.add(cursor2Schedule(cursor));
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			close();
		}
		return list;
	}

	public synchronized List<Schedule> getScheduleByMonth(int year, int month){
		
		List<Schedule> list = new ArrayList<Schedule>();
		Cursor cursor = null;
		SQLiteDatabase db = getDatabase();
		try {
			cursor = db.rawQuery("select a.*,b.notename from " + TableName + " a Left join contact b  on a.cid = b.cid" + " where a.year = ? and a.month = ? order by a.datetime",
					new String[]{year + "",
								 month + ""
								 });
			while (null != cursor && cursor.moveToNext()) {
				list.add(cursor2Schedule(cursor));
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			close();
		}
		return list;
	}
	public synchronized List<Schedule> getUnAlarmSchedule(){
		
		List<Schedule> list = new ArrayList<Schedule>();
		Cursor cursor = null;
		SQLiteDatabase db = getDatabase();
		try {
			long now = System.currentTimeMillis();
			// A remind value of -1 means no reminder; the SQL keeps only future entries that have
			// one.
			cursor = db.rawQuery("select a.*,b.notename from " + TableName + " a Left join contact b  on a.cid = b.cid" + " where remind <> -1 and " + "datetime > ? " + "order by a.datetime",
					new String[]{now + ""
								 });
			while (null != cursor && cursor.moveToNext()) {
				Schedule s = cursor2Schedule(cursor);
				// Keeps only entries whose reminder moment is still ahead; for example, with
				// datetime 10,000,000 and remind 600,000 the reminder falls at 9,400,000 and is
				// kept only while now is below that.
				if (s.getDatetime() - s.getRemind() > now) {
					list.add(s);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			close();
		}
		return list;
	}
	
	public synchronized boolean hasScheduleInDate(int year, int month, int day) {
		SQLiteDatabase db = getDatabase();
		Cursor cursor = null;
		boolean hasSchedule = false;
		try {
			// Only counts matching rows, so there is no contact join here.
			cursor = db.rawQuery("select * from " + TableName + " where year = ? and month = ? and day = ?",
								 new String[]{year + "",
										  		month + "",
										  		day + ""});
			if (null != cursor) {
				hasSchedule = (cursor.getCount() > 0);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			close();
		}
		return hasSchedule;
	}
	
	/**
	 * Returns the entry with the latest datetime, or a freshly constructed empty Schedule if the
	 * contact has none.
	 */
	public synchronized Schedule getLastNewSchedule(int cid) {
		Schedule s = new Schedule();
		SQLiteDatabase db = getDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select a.*,b.notename from " + TableName + " a Left join contact b on a.cid = b.cid where a.cid = ? order by a.datetime desc limit 0,1", 
								 new String[]{cid + ""});
			
			if (null != cursor && cursor.moveToFirst() && cursor.getCount() != -1) {
				s = cursor2Schedule(cursor);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			close();
		}
		return s;
	}
	
	private ContentValues schedule2ContentValues(Schedule s) {
		
		ContentValues values = new ContentValues();
		values.put("cid", s.getCid());
		values.put("event", s.getEvent());
		values.put("eventtype", s.getEventType());
		// Stores the note name when it is non-empty and otherwise the plain name; for example, a
		// notename of "" with a cname of "Li" stores "Li".
		values.put("cname",s.getCnotename()!= null && s.getCnotename().length() >0 ? s.getCnotename() : s.getCname());
		values.put("year", s.getYear());
		values.put("month", s.getMonth());
		values.put("day", s.getDay());
		values.put("time", s.getTime());
		values.put("datetime", s.getDatetime());
		values.put("timerange", s.getTimeRange());
		values.put("remind", s.getRemind());
		
		return values;
	}

	/**
	 * Every caller passes a cursor from a query that selects b.notename, because without that
	 * column getColumnIndex would return -1 for it.
	 */
	private Schedule cursor2Schedule(Cursor cursor) {
		Schedule s = new Schedule();

		s.setCid(cursor.getInt(cursor.getColumnIndex("cid")));
		s.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		s.setCname(cursor.getString(cursor.getColumnIndex("cname")));
		s.setEvent(cursor.getString(cursor.getColumnIndex("event")));
		s.setEventType(cursor.getInt(cursor.getColumnIndex("eventtype")));
		s.setYear(cursor.getInt(cursor.getColumnIndex("year")));
		s.setMonth(cursor.getInt(cursor.getColumnIndex("month")));
		s.setDay(cursor.getInt(cursor.getColumnIndex("day")));
		s.setTime(cursor.getString(cursor.getColumnIndex("time")));
		s.setTimeRange(cursor.getInt(cursor.getColumnIndex("timerange")));
		s.setDatetime(cursor.getLong(cursor.getColumnIndex("datetime")));
		s.setRemind(cursor.getLong(cursor.getColumnIndex("remind")));
		s.setCnotename(cursor.getString(cursor.getColumnIndex("notename")));
		
		return s;
	}
}
