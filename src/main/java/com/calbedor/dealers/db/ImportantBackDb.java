/*
 * Keeps a queue of lead ids (`cid`) with an `ismain` value in the `importantback` table through
 * one shared instance. Callers append entries, read them all back with their row ids, delete by
 * row id and count what remains. Every method is synchronized on that instance, so calls through
 * it never overlap, and errors are logged and swallowed, giving an empty list or a zero count.
 */
package com.calbedor.dealers.db;

import android.database.Cursor;
import android.util.Log;

import com.calbedor.dealers.entity.ImportantBackEntity;

import java.util.ArrayList;

public class ImportantBackDb extends MyDadabase {
	
	private static ImportantBackDb db = null;

	private ImportantBackDb() {
	}

	public synchronized static ImportantBackDb getInstance() {
		if (db == null) {
			db = new ImportantBackDb();
		}
		return db;
	}
	
	public synchronized void addImportant(int cid, int ismain) {
		try{
			// Both values are bound as strings through `execSQL` rather than concatenated into the
			// SQL.
			getDatabase().execSQL("insert into importantback(cid, ismain) values (?, ?)", new String[]{cid + "", ismain + ""});
		}catch(Exception e){
			Log.e(this.getClass().getName(), "addImportant Error : " + e);
		}finally{
			close();
		}
	}
	
	public synchronized ArrayList<ImportantBackEntity> getAll(){
		ArrayList<ImportantBackEntity> list = new ArrayList<ImportantBackEntity>();
		Cursor cursor = null;
		try {
			// The three columns are listed explicitly because the loop reads them by position: 0
			// `_id`, 1 `cid`, 2 `ismain`.
			String sql = "SELECT _id, cid, ismain FROM importantback";
			cursor = getDatabase().rawQuery(sql, null);
			ImportantBackEntity entity = null;
			while (cursor.moveToNext()) {
				entity = new ImportantBackEntity();
				entity.set_Id(cursor.getInt(0));
				entity.setcId(cursor.getInt(1));
				entity.setIsMain(cursor.getInt(2));
				list.add(entity);
			}
		}catch(Exception e){
			Log.e(this.getClass().getName(), "importantback Error:" + e);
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
			// Targets one row by its `_id`, as returned by `getAll()`.
			getDatabase().execSQL("delete from importantback where _id=?", new String[] {_id+""});
			close();
		}catch(Exception e){
			Log.e(this.getClass().getName(), "delete : intentionback Error " + e);
		}
	}
	
	public synchronized int getCount() {
		int count = 0;
		Cursor cursor = null;
		try {
			String sql = "select count(*) from importantback";
			cursor = getDatabase().rawQuery(sql, null);
			// `count(*)` returns a single row; `count` stays 0 if the query throws.
			if(cursor != null && cursor.moveToNext()){
				count = cursor.getInt(0);
				cursor.close();
			}
		}catch(Exception e){
			Log.e(this.getClass().getName(), "delete : importantback Error " + e);
		}finally{
			close();
		}
		return count;
	}
}
