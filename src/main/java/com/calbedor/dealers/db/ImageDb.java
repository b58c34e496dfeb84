/*
 * Maps remote image URLs to local file paths in the imgcache table, borrowing the database handle
 * of the AccountDB singleton instead of holding its own. Each method gets that handle, runs one
 * statement and calls AccountDB's closeDB in finally. Errors are logged and swallowed, so callers
 * never see an exception; search reports a miss and a failure the same way.
 */
package com.calbedor.dealers.db;

import android.database.Cursor;
import android.util.Log;

// 图片缓存数据库操作类 
public class ImageDb{
	private static ImageDb myImageDb = null;
	
	public synchronized static ImageDb getInstance(){
		if (null == myImageDb) {
			myImageDb = new ImageDb();
		}
		return myImageDb;
	}
	
	//添加图片缓存
	public synchronized void add(String url, String path){
		// No lookup is done first, so a repeated url is handled only as the table definition
		// allows.
		try {
			AccountDB.getInstance().getDatabase().execSQL("insert into imgcache(img_url, img_path) values (?, ?)",
					new String[] { url, path });
		}catch(Exception e){
			Log.e(this.getClass().getName(), "add : url:" + url + "paht:" + path + "|||" + e);
		}finally{
			AccountDB.getInstance().closeDB();
		}
	}
	
	public synchronized void delete(String imgurl){
		try {
			AccountDB.getInstance().getDatabase().execSQL("delete from imgcache where img_url=?", new String[] { imgurl });
		}catch(Exception e){
			Log.e(this.getClass().getName(), "delete : imgurl = " + imgurl + " (" + e);
		}finally{	
			AccountDB.getInstance().closeDB();
		}
	}
	
	//根据图片网络地址查图片本地路径
	public synchronized String search(String imgurl){
		// An empty string, not null, is returned when no row matches or the query fails; if
		// several rows match, the loop keeps the last path read.
		String imgpath = "";
		Cursor cursor = null;
		try {
			cursor = AccountDB
					.getInstance()
					.getDatabase()
					.rawQuery(
							"select img_path from imgcache where img_url = ?",
							new String[] { imgurl });
			while (cursor.moveToNext()) {
				imgpath = cursor.getString(0);
			}
			// Closing here and nulling the reference stops the finally block from closing the
			// cursor a second time.
			if (!cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}catch(Exception e){
			Log.e(this.getClass().getName(), "search : imgurl = " + imgurl + " (" + e);
		}finally{
			if(cursor != null){
				cursor.close();
			}
			AccountDB.getInstance().closeDB();
		}
		return imgpath;
	}
	
	public void clear(){
		try {
			// Deletes every row in imgcache; the statement has no placeholders, so an empty
			// argument array is passed.
			AccountDB.getInstance().getDatabase().execSQL("delete from imgcache ", new String[0]);
		}catch(Exception e){
			Log.e(this.getClass().getName(), "imageDao delete : " + e);
		}finally{
			AccountDB.getInstance().closeDB();
		}
	}
}
