/*
 * Keeps customer intention text in the intentionback table, one lazily created instance using the
 * MyDadabase handle. addIntention replaces an earlier entry for a cid by finding its _id with
 * getIsExist, removing that row with delete, and then inserting the new text. Java monitors are
 * reentrant, so addIntention can call those synchronized methods while already holding the lock.
 * Each nested call runs its own close() before addIntention calls getDatabase() again for the
 * insert. Errors are logged or printed and swallowed.
 */
package com.calbedor.dealers.db;

import android.database.Cursor;
import android.util.Log;

import com.calbedor.dealers.entity.IntentionBackEntity;

import java.util.ArrayList;

/**
 * 意向反馈记录数据库操作
 */
public class IntentionBackDb extends MyDadabase {
	private static IntentionBackDb db = null;

	private IntentionBackDb() {
	}

	public synchronized static IntentionBackDb getInstance() {
		if (db == null) {
			db = new IntentionBackDb();
		}
		return db;
	}

	public synchronized void addIntention(int cid, String intention) {
		try{
			// A result of 0 means no earlier row, because getIsExist returns 0 both when nothing
			// matches and when its query fails.
			int _id = getIsExist(cid);
			if(_id > 0){
				delete(_id);
			}
			getDatabase().execSQL("insert into intentionback(cid, cintention) values (?, ?)", new String[]{cid + "", intention});
		}catch(Exception e){
			Log.e(this.getClass().getName(), "addIntention Error : " + e);
		}finally{
			close();
		}
	}
	
	public synchronized ArrayList<IntentionBackEntity> getAll(){
		ArrayList<IntentionBackEntity> list = new ArrayList<IntentionBackEntity>();
		Cursor cursor = null;
		try {
			String sql = "SELECT _id, cid, cintention FROM intentionback";
			cursor = getDatabase().rawQuery(sql, null);
			IntentionBackEntity entity = null;
			while (cursor.moveToNext()) {
				entity = new IntentionBackEntity();
				// Columns are read by position, so indexes 0 to 2 must follow the order of the
				// SELECT list above.
				entity.set_id(cursor.getInt(0));
				entity.setCid(cursor.getInt(1));
				entity.setCintention(cursor.getString(2));
				list.add(entity);
			}
		}catch(Exception e){
			Log.e(this.getClass().getName(), "getIntentionList Error:" + e);
		}finally {
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
			close();
		}
		return list;
	}
	
	public synchronized void delete(int _id){
		try {
			getDatabase().execSQL("delete from intentionback where _id=?", new String[] {_id+""});
		}catch(Exception e){
			Log.e(this.getClass().getName(), "delete : intentionback Error " + e);
		}finally{
			close();
		}
	}
	
	/**
	 * Returns an _id, not a flag: the id of the last matching row the cursor yields, or 0 when
	 * none match or the query throws.
	 */
	public synchronized int getIsExist(int cid){
		int flag = 0;
		Cursor cursor = null;
		try{
			String sql = "select _id from intentionback where cid=?";
			cursor = getDatabase().rawQuery(sql, new String[]{cid+""});
			while(cursor.moveToNext()){
				flag = cursor.getInt(0);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
			close();
		}
		return flag;
	}

	/**
	 * Returns 0 both for an empty table and when the query throws.
	 */
	public synchronized int getCount() {
		int count = 0;
		Cursor cursor = null;
		try {
			String sql = "select count(*) from intentionback";
			cursor = getDatabase().rawQuery(sql, null);
			if(cursor != null && cursor.moveToNext()){
				count = cursor.getInt(0);
				cursor.close();
			}
		}catch(Exception e){
			Log.e(this.getClass().getName(), "delete : intentionback Error " + e);
		}finally{
			close();
		}
		return count;
	}
}
