/*
 * Stores note and SMS-draft templates in the per-account "template" table, one row per id, content
 * and type code (TYPE_BEIZHU or TYPE_SMS). Every method takes the shared connection from
 * getDatabase(), runs its SQL and calls close() in a finally block, which keeps the inherited open
 * count balanced even when the SQL fails. All public methods are synchronized on the single
 * instance, so reads and writes from different threads run one at a time.
 */
package com.calbedor.dealers.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.calbedor.dealers.ui.login.entity.MsgMemoEntity;
import com.calbedor.dealers.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 短信草稿和备注
 */
public class MsgAndMemoCache extends MyDadabase {
	/**
	 * 备注
	 */
	public static final int TYPE_BEIZHU = 1;
	/**
	 * 短信草稿
	 */
	public static final int TYPE_SMS = 2;
	
	/**
	 * One shared instance; the Context passed to getInstance is not stored.
	 */
	private static MsgAndMemoCache instance;
	public static MsgAndMemoCache getInstance(Context context) {
		if (instance == null)
			instance = new MsgAndMemoCache(context);
		return instance;
	}
	private MsgAndMemoCache(Context mContext) {
		super();
	}
	/**
	 * 替换全部模板
	 * @param entitys
	 */
	public synchronized void addTemplates(List<MsgMemoEntity> entitys) {
		SQLiteDatabase mDB = getDatabase();
		String sql;
		try {
			// Removes rows of every type before inserting, so a list holding only notes also
			// clears SMS drafts, and an empty list leaves the table empty.
			mDB.delete("template", null, null);
			for (MsgMemoEntity entity : entitys) {
				// Each entity keeps its own type here, while add() takes the type from its
				// argument.
				sql = "insert into template(id,content,type) values(?,?,?)";
				mDB.execSQL(sql,
						new String[] { entity.getId()+"", entity.getContent(),entity.getType()+"" });	
			}
			
		} catch (Exception e) {
			// An exception part way through the loop is only printed, so rows inserted before it
			// remain.
			e.printStackTrace();
		} finally {
			close();
		}
	}
	/**
	 * 增加模板
	 * @param entity
	 * @param type
	 */
	public synchronized void add(MsgMemoEntity entity,int type) {
		SQLiteDatabase mDB = getDatabase();
		String sql;
		try {
			// The table has no key on id, so adding an existing id creates a second row with that
			// id.
			sql = "insert into template(id,content,type) values(?,?,?)";
			Logger.i(getClass(), sql);
			mDB.execSQL(sql,
					new String[] { entity.getId()+"", entity.getContent(),type+"" });	
		} catch (Exception e) {
			Logger.i(getClass(), e);
			e.printStackTrace();
		} finally {
			close();
		}
	}
	/**
	 * 更新模板
	 * @param id
	 * @param type
	 * @param content
	 * @return
	 */
	public synchronized int update(int id,int type,String content) {
		int rowCount = 0;
		SQLiteDatabase mDB = getDatabase();
		String sql;
		try {
			// Matches both id and type, so a row with the same id under the other type is left
			// unchanged.
			sql = "update template set content=?  where id=? and type=?";
			mDB.execSQL(sql,
					new String[] {content+"",id+"",type+"" });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
		return rowCount;
	}
	/**
	 * 移除模板
	 * @param type
	 */
	public synchronized void clearCache(int type) {
		SQLiteDatabase mDB = getDatabase();
		try {
			String sql = "delete from template where type=?";
			// There is no catch here, so an SQL error reaches the caller, and the finally block
			// still calls close().
			mDB.execSQL(sql,
					new String[] { type+"" });
		} finally {
			close();
		}
	}
	/**
	 * 移除模板
	 * @param id
	 * @param type
	 */
	public synchronized void removeTemplate(int id,int type) {
		SQLiteDatabase mDB = getDatabase();
		try {
			String sql = "delete from template where id=? and type=?";
			mDB.execSQL(sql,
					new String[] { id+"",type+"" });
		} finally {
			close();
		}
	}
	/**
	 * 获取模板
	 * @param type
	 * @return
	 */
	public synchronized ArrayList<MsgMemoEntity> getTemplate(int type) {
		SQLiteDatabase mDB = getDatabase();
		Cursor cursor=null;
		ArrayList<MsgMemoEntity> entityList = new ArrayList<MsgMemoEntity>();
		try {
			// Example: getTemplate(TYPE_SMS) binds "2" and returns every row of type 2; type is
			// not selected, so each entity gets the argument's value.
			String sql = "select id,content from template where type=?";
			Logger.i(getClass(),  sql+type);
			cursor = mDB.rawQuery(sql,
					new String[] { type+"" });
			while (cursor.moveToNext()) {
				MsgMemoEntity entity = new MsgMemoEntity();
				entity.setId(cursor.getInt(0));
				entity.setContent(cursor.getString(1));
				entity.setType(type);
				entityList.add(entity);
			}
			return entityList;
		} catch (Exception e) {
			Log.i(getClass().getSimpleName(), e.toString());
			// On failure, returns the rows read before the error, never null.
			return entityList;
		} finally {
			// The cursor is closed before close() lowers the shared open count.
			if (cursor!=null) {
				cursor.close();
			}
			close();
		}
	}
}
