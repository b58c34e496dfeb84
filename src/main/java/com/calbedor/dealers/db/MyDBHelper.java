/*
 * Defines the SQLite schema for one account's database file, whose name comes from the phone
 * number that AccountDB reports. newInstance() builds the helper, and SQLiteOpenHelper then calls
 * onCreate() for a new file, or onUpgrade() when the file's stored version is below DB_VERSION.
 * The contact and pendingcache tables hold the same customer fields: name and note pinyin forms,
 * levels, contact times and extra contact details. Only onUpgrade() deletes data, and only for
 * stored versions below 4.
 */
package com.calbedor.dealers.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calbedor.dealers.base.MyApplication;
import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.util.SPHelper;

class MyDBHelper extends SQLiteOpenHelper {

	/**
	 * The version is stored in the database file; raising it makes SQLiteOpenHelper pass the old
	 * value to onUpgrade on the next open.
	 */
	private final static int DB_VERSION = 4;

	/**
	 * The SharedPreferences account ("0" when unset) is compared with AccountDB's phone, and a
	 * mismatch is only logged. The file name still comes from AccountDB: a phone value P opens
	 * "P.db". MyDadabase keeps the first helper until destroy(), so a later account switch opens
	 * its file only after that.
	 */
	static synchronized MyDBHelper newInstance() {
		// sp和db之间存在不一致，跳出打印日志
		if (!SPHelper.getInstance().getString("CurrentAccount", "0").equals(AccountDB.getInstance().getPhone())) {
			Logger.e("MyDBHelper","客户数据库创建异常，SP："
					+ SPHelper.getInstance().getString("CurrentAccount", "0") 
					+ ",DB:" + AccountDB.getInstance().getPhone());
		}
		
		String dbname = AccountDB.getInstance().getPhone() + ".db";
		Logger.e("MyDBHelper", "创建获取数据库名称："+dbname);
		// The helper is given the application context, not a caller's context.
		return new MyDBHelper(MyApplication.getInstance(),dbname);
	}

	private MyDBHelper(Context context,  String dbName) {
		// A null cursor factory makes queries use the default cursor.
		super(context, dbName, null, DB_VERSION);
	}


	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every statement uses IF NOT EXISTS, so an existing table is kept with its current
		// columns. Tables with an _id AUTOINCREMENT column never reuse an id, even after deletes.
		// The template table has no key, and it stores id as text of up to 12 characters, which is
		// why MsgAndMemoCache binds ids as strings.
		Logger.e(getClass(), "onCreate Methed used");

		// 联系人数据表
		db.execSQL("create table IF NOT EXISTS contact("
				+ "cid integer PRIMARY KEY not null," + "phone varchar(20),"
				+ "name varchar(100)," + "pinyinfirst varchar(100),"
				+ "pinyinad varchar(100)," + "pinyinall  varchar(100)," // 以上，客户名字相关字段
				+ "notename varchar(100)," + "notepinyinfirst varchar(100),"
				+ "notepinyinad varchar(100)," + "notepinyinall  varchar(100)," // 以上，备注相关字段
				+ "spec varchar(100)," + "sex integer,marklevel integer,forecastlevel integer,phoneattribute varchar(100),state integer,lastfollowup varchar(100),contacttime integer,contactday integer,updatetime integer,hometel varchar(20),qq varchar(20),weixin varchar(20),budget varchar(30),carhavestate interger,carnumstate integer,cartypestate integer,drivingstate integer );");

		// 联系人反馈信息
		db.execSQL("create table IF NOT EXISTS contactback("
				+ "_id integer PRIMARY KEY AUTOINCREMENT,"
				+ "cid integer,contacttime integer,contacttype integer);");

		// 重点栏反馈信息
		db.execSQL("create table IF NOT EXISTS importantback("
				+ "_id integer PRIMARY KEY AUTOINCREMENT,"
				+ "cid integer,ismain integer);");

		// 意向反馈信息
		db.execSQL("create table IF NOT EXISTS intentionback("
				+ "_id integer PRIMARY KEY AUTOINCREMENT,"
				+ "cid integer,cintention varchar(100));");

		// 跟进表
		db.execSQL("create table IF NOT EXISTS followup("
				+ "_id integer PRIMARY KEY AUTOINCREMENT," + "cid integer not null," + "remoteid integer,"
				+ "datetime integer," + "type integer," 
				+ "operator varchar(20)," + "tname varchar(20), " 
				+ "sourcesid integer, " + "targetsid integer,"// 以上姓名，以下为状态转换
				+ "state integer," + "level integer," + "data varchar(512),"
				+ "backflag integer);");

		// 跟进表状态
		db.execSQL("create table IF NOT EXISTS followupback("
				+ "_id integer PRIMARY KEY AUTOINCREMENT," + "cid integer not null," + "fid integer, "
				+ "remoteid integer,"
				+ "datetime integer, state integer, level integer,data varchar(512))");

		// 待分配客户
		db.execSQL("create table IF NOT EXISTS pendingcache(" 
				+ "cid integer PRIMARY KEY not null,"
				+ "cname varchar(100)," 
				+ "pinyinad varchar(100),"
				+ "pinyinall varchar(100)," 
				+ "pinyinfirst varchar(100),"
				+ "notepinyinad varchar(100),"
				+ "notepinyinall varchar(100)," 
				+ "notepinyinfirst varchar(100),"
				+ "cnotename varchar(100)," 
				+ "cphone varchar(100)," + "sex integer,"
				+ "ctype integer," + "datetime integer," // 以上是客户标志
				+ "phoneattribute varchar(100)," + "spec varchar(100),"
				+ "marklevel integer," + "forecastlevel integer," // 以上是标注水平
				+ "state integer," + "lastfollowup varchar(100),"
				+ "contacttime integer," + "contactday integer,hometel varchar(20)," // 以上系统内客户状态信息
				+ "qq varchar(20)," + "weixin varchar(20),budget varchar(30),carhavestate interger,carnumstate integer,cartypestate integer,drivingstate integer );");

		// 日程安排
		db.execSQL("create table IF NOT EXISTS schedule("
				+ "_id integer PRIMARY KEY AUTOINCREMENT," + "cid integer,"
				+ "cname varchar(20)," + "year integer," + "month integer,"
				+ "day integer," + "time varchar(30)," + "datetime integer,"
				+ "timerange integer," + "event varchar(100),"
				+ "eventtype integer," + "remind integer);");

		// 消息模板表
		db.execSQL("create table IF NOT EXISTS template (\n"
			+ "id varchar(12),\n"
			+ "content varchar(600),\n"
			+ "type int \n"
			+ ");");
		
		// 读取表
		db.execSQL("create table IF NOT EXISTS readinfo("
				+ "_id integer PRIMARY KEY AUTOINCREMENT," 
				+ "keyid integer," + "type integer" + ");");
		
		// 日志表
		db.execSQL("create table IF NOT EXISTS log("
				+ "_id integer PRIMARY KEY AUTOINCREMENT,"
				+ "logtime varchar(100),"
				+ "time integer,"
				+ "operatetype integer,"
				+ "source varchar(100),"
				+ "info varchar(256),"
				+ "nettype varchar(100),"
				+ "remark varchar(100)" 
				+ ");");
	}

	/**
	 * Runs only for stored versions 1 to 3. It drops and recreates contact, contactback and
	 * pendingcache, which discards their rows. It drops detailcache, which onCreate never creates.
	 * It creates followup only if it is absent. Tables it does not name, such as template,
	 * schedule and log, keep their rows and columns, and no table is created here apart from the
	 * ones this method names.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Example: a file at version 3 gives 3 < 4, so the whole block runs; a file already at
		// version 4 never reaches onUpgrade.
		if (oldVersion < 4) {
			Logger.e(getClass(), "onCreate Methed used");
			// 联系人数据表
			db.execSQL("drop table if exists contact;");
			// The drop just before this is what lets the new column set take effect, because IF
			// NOT EXISTS alone would keep the old table.
			db.execSQL("create table IF NOT EXISTS contact("
					+ "cid integer PRIMARY KEY not null," + "phone varchar(20),"
					+ "name varchar(100)," + "pinyinfirst varchar(100),"
					+ "pinyinad varchar(100)," + "pinyinall  varchar(100)," // 以上，客户名字相关字段
					+ "notename varchar(100)," + "notepinyinfirst varchar(100),"
					+ "notepinyinad varchar(100)," + "notepinyinall  varchar(100)," // 以上，备注相关字段
					+ "spec varchar(100)," + "sex integer,marklevel integer,forecastlevel integer,phoneattribute varchar(100),state integer,lastfollowup varchar(100),contacttime integer,contactday integer,updatetime integer,hometel varchar(20),qq varchar(20),weixin varchar(20),budget varchar(30),carhavestate interger,carnumstate integer,cartypestate integer,drivingstate integer );");
			
			// 联系人反馈信息
			db.execSQL("drop table if exists contactback");
			db.execSQL("create table IF NOT EXISTS contactback("
					+ "_id integer PRIMARY KEY AUTOINCREMENT,"
					+ "cid integer,contacttime integer,contacttype integer);");
			
			
			// 待分配客户
			db.execSQL("drop table if exists pendingcache");
			// Same columns as in onCreate; the preceding drop removes every pending customer row.
			db.execSQL("create table IF NOT EXISTS pendingcache(" 
					+ "cid integer PRIMARY KEY not null,"
					+ "cname varchar(100)," 
					+ "pinyinad varchar(100),"
					+ "pinyinall varchar(100)," 
					+ "pinyinfirst varchar(100),"
					+ "notepinyinad varchar(100),"
					+ "notepinyinall varchar(100)," 
					+ "notepinyinfirst varchar(100),"
					+ "cnotename varchar(100)," 
					+ "cphone varchar(100)," + "sex integer,"
					+ "ctype integer," + "datetime integer," // 以上是客户标志
					+ "phoneattribute varchar(100)," + "spec varchar(100),"
					+ "marklevel integer," + "forecastlevel integer," // 以上是标注水平
					+ "state integer," + "lastfollowup varchar(100),"
					+ "contacttime integer," + "contactday integer,hometel varchar(20)," // 以上系统内客户状态信息
					+ "qq varchar(20)," + "weixin varchar(20),budget varchar(30),carhavestate interger,carnumstate integer,cartypestate integer,drivingstate integer );");
			
			
			// 详细信息
			db.execSQL("drop table if exists detailcache");

			// 跟进表
			db.execSQL("create table IF NOT EXISTS followup("
					+ "_id integer PRIMARY KEY AUTOINCREMENT," + "cid integer not null," + "remoteid integer,"
					+ "datetime integer," + "type integer," 
					+ "operator varchar(20)," + "tname varchar(20), " 
					+ "sourcesid integer, " + "targetsid integer,"
					+ "state integer," + "level integer," + "data varchar(512),"
					+ "backflag integer);");
		}
	}

}
