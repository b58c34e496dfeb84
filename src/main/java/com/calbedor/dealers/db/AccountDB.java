/*
 * Keeps the signed-in account in a local SQLite database and returns it as a whole Account or one
 * field at a time. A single shared helper is reached through getInstance, and every public method
 * is synchronized on it. Each of those methods borrows the connection through getDatabase and
 * returns it through closeDB, so a counter tracks how many callers currently hold the connection.
 * writeAccount keeps the account table to one row by replacing the stored row whenever a different
 * user id is written. The getters read that row and return defaults when the table is empty.
 */
package com.calbedor.dealers.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calbedor.dealers.base.MyApplication;
import com.calbedor.dealers.ui.login.entity.Account;
import com.calbedor.dealers.util.Logger;

import java.util.concurrent.atomic.AtomicInteger;

public class AccountDB extends SQLiteOpenHelper {
	private static final String ACCOUNT_DB_NAME = "Account.db";
	/**
	 * Raising this number makes the helper call onUpgrade on existing databases, and the
	 * oldVersion checks there depend on it.
	 */
	private static final int DB_VERSION =2;
	/**
	 * Number of callers currently holding the connection; it is also the lock that getDatabase and
	 * closeDB synchronize on.
	 */
	private static AtomicInteger sOpenCount = new AtomicInteger();
	private static AccountDB sInstance = null;
	/**
	 * Shared connection, fetched when the count rises from zero and closed only in finalize.
	 */
	private SQLiteDatabase mDB;

	private AccountDB() {// 构造函数设置为私有的，不允许外部操作类
		super(MyApplication.getInstance(), ACCOUNT_DB_NAME, null, DB_VERSION);
	}

	/**
	 * Creates the helper on first use; synchronized so that two first callers cannot build two
	 * helpers.
	 */
	public static synchronized AccountDB getInstance() {
		if (sInstance == null)
			sInstance = new AccountDB();
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) { // create table only first
		// The key pairs staff id with dealer id, but writeAccount and the update methods match
		// rows on _sid alone.
		db.execSQL("create table IF NOT EXISTS account ("
				+ "\n_sid INTEGER not null,"
				+ "\nsphone varchar(200) not null,"
				+ "\nspwd varchar(200) not null,"
				+ "\nssex INTEGER not null DEFAULT 1,"
				+ "\nsname varchar(200) not null,"
				+ "\nspositon varchar(200),"
				+ "\nsphoto varchar(200),"
				+ "\nstoken varchar(200),"
				+ "\ndevicetoken varchar(200)," 
				+ "\n_did INTEGER not null,"				
				+ "\ndname varchar(200) not null,"
				+ "\ndshortname varchar(200) not null,"
				+ "\ndaddress varchar(200) not null,"
				+ "\nstemplate varchar(600)," 
				+ "\nslogindate Long,"
				+ "\nappsettings varchar(100)," 
				+ "\nPRIMARY KEY (_sid,_did));");
		
		db.execSQL("create table IF NOT EXISTS imgcache ("
				+ "\n_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "\nimg_url varchar(200) not null,"
				+ "\nimg_path varchar(200) not null);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Databases created at version 1 have every stored login date reset to 0; databases
		// created by onCreate are already at version 2 and skip this step.
		if(oldVersion < 2){
			Logger.e(this.getClass(), "AccountDB onUpgrade Method Used");
			db.execSQL("update account set slogindate = 0 ");
		}
	}

	SQLiteDatabase getDatabase() {
		synchronized (sOpenCount) {
			// Only the caller that lifts the count from 0 to 1 asks the helper for the connection,
			// and nested callers reuse mDB. Example: writeAccount raises the count from 0 to 1 and
			// opens the connection, the inner getDeviceToken raises it from 1 to 2 and reuses it,
			// and the two closeDB calls bring it back to 0.
			if (sOpenCount.incrementAndGet() == 1) {
				mDB = getWritableDatabase();
			}
			if (mDB == null)
				Logger.i(this.getClass(), "AccountDB is null");
			return mDB;
		}
	}

	void closeDB() {
		synchronized (sOpenCount) {
			// Only lowers the count; the connection stays open so the next getDatabase call can
			// reuse it.
			sOpenCount.decrementAndGet();
		}
	}

	@Override
	protected void finalize() throws Throwable { // this is Destructor
		super.finalize();
		// Closes the connection only if no caller holds it when the helper is collected.
		if (sOpenCount.get() == 0 && mDB != null) {
			mDB.close();
		}
	}

	public synchronized void writeAccount(Account account) {
		ContentValues values = new ContentValues();
		values.put("_sid", account.getSid());
		values.put("sphone", account.getSphone());
		values.put("ssex", account.getSsex());
		values.put("spwd", account.getSpwd());
		values.put("sname",account.getSname() );
		values.put("spositon", account.getSposition());
		values.put("sphoto",account.getSphoto());
		values.put("stoken", account.getStoken());
		values.put("_did", account.getCompanyID());
		values.put("dname", account.getDname());
		values.put("dshortname", account.getDshortname());
		values.put("daddress", account.getAddress());
		values.put("stemplate", account.getStemplate());
		values.put("slogindate", account.getSloginDate());
		values.put("appsettings", account.getAppSettings());
		SQLiteDatabase db = getDatabase();
		// Checks for a stored row with the same staff id to choose between updating that row and
		// replacing the table's contents.
		Cursor cursor = db.rawQuery("select _sid from account where _sid = ?",
				new String[] { account.getSid() + "" });
		int Count = cursor.getCount();
		cursor.close();
		if (Count > 0) {
			// Same user: every column in values is overwritten, while devicetoken is not in values
			// and keeps its stored value.
			db.update("account", values, "_sid = ?",
					new String[] { account.getSid() + "" });
		} else {
			// New user: the device token is read from the old row before the delete below removes
			// it, then carried into the new row. Example: if the table holds id 5 with token T,
			// writing id 7 reads T, deletes row 5 and inserts row 7 with T. On an empty table the
			// token is an empty string.
			values.put("devicetoken", getDeviceToken());
			db.execSQL("delete from account");
			db.insert("account", null, values);
		}
		closeDB();
	}

	public synchronized Account getAccount() {
		// If the table is empty or reading fails, the caller gets this Account with only its
		// default fields.
		Account item = new Account();
		SQLiteDatabase db = getDatabase();
		Cursor cursor = null;
		try {
			String sqlString = "select * from account";
			cursor = db.rawQuery(sqlString,null);
			// Each row overwrites the fields, so the last row read wins; writeAccount keeps only
			// one row.
			while (cursor!=null&&cursor.moveToNext()) {
				item.setSid(cursor.getInt(cursor.getColumnIndex("_sid")));
				item.setSphone(cursor.getString(cursor.getColumnIndex("sphone")));
				item.setSpwd(cursor.getString(cursor.getColumnIndex("spwd")));
				item.setSsex(cursor.getInt(cursor.getColumnIndex("ssex")));
				item.setSname(cursor.getString(cursor.getColumnIndex("sname")));
				item.setSposition(cursor.getString(cursor.getColumnIndex("spositon")));
				item.setSphoto(cursor.getString(cursor.getColumnIndex("sphoto")));
				item.setStoken(cursor.getString(cursor.getColumnIndex("stoken")));
				item.setCompanyID(cursor.getInt(cursor.getColumnIndex("_did")));
				item.setDname(cursor.getString(cursor.getColumnIndex("dname")));
				item.setDshortname(cursor.getString(cursor.getColumnIndex("dshortname")));
				item.setAddress(cursor.getString(cursor.getColumnIndex("daddress")));
				item.setStemplate(cursor.getString(cursor.getColumnIndex("stemplate")));
				item.setSloginDate(cursor.getLong(cursor.getColumnIndex("slogindate")));
				item.setAppSettings(cursor.getString(cursor.getColumnIndex("appsettings")));
				item.setDeviceToken(cursor.getString(cursor.getColumnIndex("devicetoken")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The finally block releases both the cursor and the count, so a failed query still
			// leaves the counter balanced.
			if (cursor!=null)cursor.close();
			closeDB();
		}
		return item;
	}
	
	public synchronized void updatePhoto(int _sid,String url) {
		SQLiteDatabase db = getDatabase();
		try {
			String sqlString = "update account set sphoto=? where _sid=?";
			// The values are bound as string arguments rather than pasted into the SQL text.
			db.execSQL(sqlString, new String[] {url,String.valueOf(_sid)});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB();
		}
	}
	
	public synchronized void updateUserInfo(int _sid,String name,int sex){
		SQLiteDatabase db = getDatabase();
		try {
			String sqlString = "update account set sname=?,ssex=? where _sid=?";
			db.execSQL(sqlString, new String[] {name,String.valueOf(sex),String.valueOf(_sid)});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB();
		}
	}

	public synchronized String getUserToken() {
		SQLiteDatabase db = getDatabase();
		Cursor cursor = null;
		// Stays an empty string when the table has no row.
		String s = "";
		try {
			cursor = db.rawQuery("select stoken from account", null);
			while (cursor!=null&&cursor.moveToNext()) {
				s = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor!=null)cursor.close();
			closeDB();
		}
		return s;
	}
	public synchronized String getDeviceToken() {
		SQLiteDatabase db = getDatabase();
		Cursor cursor = null;
		String s = "";
		try {
			cursor = db.rawQuery("select devicetoken from account", null);
			while (cursor!=null&&cursor.moveToNext()) {
				s = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor!=null)cursor.close();
			closeDB();
		}
		return s;
	}
	/* @return 登录时间，如果不存在返回-1 */
	public synchronized long getLoginDate() {
		SQLiteDatabase db = getDatabase();
		Cursor cursor = null;
		// Stays -1 when the table has no row, as the comment above says; onUpgrade and
		// clearLoginDate store 0 instead.
		long date = -1;
		try {
			cursor = db.rawQuery("select slogindate from account", null);
			while (cursor.moveToNext()) {
				date = cursor.getLong(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor!=null)cursor.close();
			closeDB();
		}
		return date;
	}
	public synchronized void clearLoginDate(){
		// The id is read first through its own getDatabase and closeDB pair; with no row it is -1
		// and the update below changes nothing.
		int uid = getUserID();
		SQLiteDatabase db = getDatabase();
		ContentValues values = new ContentValues();
		values.put("slogindate", 0);
		db.update("account", values, "_sid = ?", new String[] {uid + ""});
		closeDB();
	}
	public synchronized int getUserID() {
		SQLiteDatabase db = getDatabase();
		Cursor cursor = null;
		// -1 is returned when the table has no row or the query throws.
		int uid = -1;
		try {
			String sqlString = "select _sid from account";
			cursor = db.rawQuery(sqlString, null);
			while (cursor.moveToNext()) {
				uid = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor!=null)cursor.close();
			closeDB();
		}
		return uid;
	}
	
	public synchronized int getDealerID() {
		SQLiteDatabase db = getDatabase();
		Cursor cursor = null;
		// Like getUserID, this returns -1 when no row is stored.
		int did = -1;
		try {
			String sqlString = "select _did from account";
			cursor = db.rawQuery(sqlString, null);
			while (cursor.moveToNext()) {
				did = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor!=null)cursor.close();
			closeDB();
		}
		return did;
	}

	public synchronized String getPhone() {
		SQLiteDatabase db = getDatabase();
		Cursor cursor = null;
		String phone = "";
		try {
			cursor = db.rawQuery("select sphone from account", null);
			while (cursor.moveToNext()) {
				phone = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor!=null)cursor.close();
			closeDB();
		}
		return phone;
	}
	
	public synchronized String getPwd() {
		SQLiteDatabase db = getDatabase();
		Cursor cursor = null;
		String spwd = "";
		try {
			cursor = db.rawQuery("select spwd from account", null);
			while (cursor.moveToNext()) {
				spwd = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor!=null)cursor.close();
			closeDB();
		}
		return spwd;
	}

	public synchronized void updatePushsetting(String pushsetting) {
		SQLiteDatabase db = getDatabase();
		ContentValues values = new ContentValues();
		values.put("appsettings", pushsetting);
		// A null where clause updates every row, which here means the one stored account.
		db.update("account", values, null, null);
		closeDB();
	}
	
	public synchronized void updateUserToken(String slogintoken) {
		SQLiteDatabase db = getDatabase();
		ContentValues values = new ContentValues();
		values.put("stoken", slogintoken);
		db.update("account", values, null, null);
		closeDB();
	}
	
	/**
	 * Like the two methods above, this writes to every row. writeAccount keeps the value when the
	 * same user is written again and carries it into the new row when a different user replaces
	 * the old one.
	 */
	public synchronized void updateDeviceToken(String devicetoken) {
		SQLiteDatabase db = getDatabase();
		ContentValues values = new ContentValues();
		values.put("devicetoken", devicetoken);
		db.update("account", values, null, null);
		closeDB();
	}

}
