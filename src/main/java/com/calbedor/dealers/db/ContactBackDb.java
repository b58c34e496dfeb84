/*
 * Stores and reads contact-feedback rows in the contactback table through one lazily created
 * instance, using the database handle from the MyDadabase base class. Each method gets the handle
 * with getDatabase() and calls close() in a finally block, so each call stands alone and callers
 * need no open or close order. addContactBack and delete call dataChandedCallback only after their
 * SQL returns without an exception. getAll and getCount only read, and return what they collected,
 * or 0, when a query throws.
 */
package com.calbedor.dealers.db;

import android.database.Cursor;
import android.util.Log;

import com.calbedor.dealers.entity.ContactBackEntity;

import java.util.ArrayList;

public class ContactBackDb extends MyDadabase {
	
	/**
	 * Created on the first getInstance call; the private constructor leaves getInstance as the
	 * only way to get an instance.
	 */
	private static ContactBackDb instance = null;
    private ContactBackDb(){
    	
    }
    
    /**
     * Static synchronized, so two threads making the first call cannot both create an instance.
     */
    public synchronized static ContactBackDb getInstance(){
        if (instance == null){
        	instance = new ContactBackDb();
        }
        return instance;
    }
	
	
    //添加联系反馈
	public synchronized void addContactBack(ContactBackEntity cbEntity){
		// Starts true and is cleared only in the catch, so the callback below runs only when
		// execSQL returned normally.
		boolean datachanged = true;
		try {
        	// Values are passed as bind arguments; the int fields are turned into text by
        	// appending "" and the time by String.valueOf.
        	getDatabase().execSQL("insert into contactback(cid,contacttime,contacttype) values (?, ?,?)",
					new String[] { cbEntity.getcId()+"", String.valueOf(cbEntity.getContactTime()), cbEntity.getContactType()+""});
		}catch(Exception e){
			datachanged = false;
			Log.e(this.getClass().getName(), "addContactBack Error : " + e);
		}finally{
			// Runs on success and on failure, and always before the change callback.
			close();
		}
		if(datachanged) {
			dataChandedCallback();
		}
    }
	
	/**
	 * Returns rows ordered by contacttime, oldest first; if reading fails partway, the rows read
	 * so far are still returned, so the result is never null.
	 */
	public synchronized ArrayList<ContactBackEntity> getAll(){
		ArrayList<ContactBackEntity> list = new ArrayList<ContactBackEntity>();
		Cursor cursor = null;
		try {
			String sql = "SELECT _id,cid,contacttime,contacttype FROM contactback order by contacttime asc";
			cursor = getDatabase().rawQuery(sql, null);
			ContactBackEntity cbEntity = null;
			while (cursor.moveToNext()) {
				cbEntity = new ContactBackEntity();
				// Columns are found by name, so changing the order of the SELECT columns does not
				// break the mapping.
				cbEntity.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
				cbEntity.setcId(cursor.getInt(cursor.getColumnIndex("cid")));
				cbEntity.setContactTime(cursor.getLong(cursor.getColumnIndex("contacttime")));
				cbEntity.setContactType(cursor.getInt(cursor.getColumnIndex("contacttype")));
				list.add(cbEntity);
			}
		}catch(Exception e){
			Log.e(this.getClass().getName(), "getContactBackList Error:" + e);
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
		boolean datachanged = true;
		try {
			getDatabase().execSQL("delete from contactback where _id=?", new String[] {_id+""});
		}catch(Exception e){
			datachanged = false;
			Log.e(this.getClass().getName(), "delete : contactback Error " + e);
		}finally{
			close();
		}
		if(datachanged) {
			dataChandedCallback();
		}
    }


	/**
	 * Returns 0 both for an empty table and when the query throws.
	 */
	public synchronized int getCount() {
		int count = 0;
		Cursor cursor = null;
		try {
			String sql = "select count(*) from contactback";
			cursor = getDatabase().rawQuery(sql, null);
			if(cursor != null && cursor.moveToNext()){
				count = cursor.getInt(0);
			}
			
		}catch(Exception e){
			Log.e(this.getClass().getName(), "delete : contactback Error " + e);
		}finally{
			if(null != cursor){
				cursor.close();
				cursor = null;
			}
			close();
		}
		return count;
		
	}


	
}
