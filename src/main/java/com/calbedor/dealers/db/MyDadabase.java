/*
 * Base class for table caches. All subclasses share one static MyDBHelper and one static open
 * counter. Callers get a writable database through getDatabase() and must pair each call with
 * close(). Change notifications are passed to registered listeners on the main thread.
 */
package com.calbedor.dealers.db;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calbedor.dealers.util.Logger;

import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

public class MyDadabase {
	private Vector<DatabaseChangedListener>  dataChangedListeners = new Vector<DatabaseChangedListener>();
			
	/**
	 * Counts getDatabase() calls that have not yet been matched by close(), across every subclass
	 * instance.
	 */
	private static AtomicInteger sOpenCount = new AtomicInteger();
	private static MyDBHelper sDBHelper = null;
	
	private SQLiteDatabase mDB;

	protected MyDadabase() {

	}

	synchronized public void addDataChangedListern(DatabaseChangedListener listener) {
		if( ! dataChangedListeners.contains(listener) ) {
			dataChangedListeners.add(listener);
		}
	}

	synchronized public void removeDataChangedListern(DatabaseChangedListener listener) {
		if( dataChangedListeners.contains(listener)) {
			dataChangedListeners.remove(listener);
		}
	}
	
	protected synchronized void dataChandedCallback() {
		// The message carries no data; the handler below calls every listener on the main looper,
		// whatever thread raised the change.
		this.handler.obtainMessage().sendToTarget();
	}
			
	/**
	 * @see #close()
	 * 
	 * @return
	 */
	@SuppressLint("NewApi")
	synchronized protected SQLiteDatabase getDatabase() {
		synchronized (sOpenCount) {
			if (sDBHelper == null) {
				sDBHelper = MyDBHelper.newInstance();
			}

			// Only the call that moves the count from 0 to 1 fetches the database; later calls
			// reuse this instance's mDB, and fetch it only if it is null.
			if (sOpenCount.incrementAndGet() == 1) {
				// Opening new database
				mDB = sDBHelper.getWritableDatabase();
			}
			
			if(mDB==null) {
				mDB = sDBHelper.getWritableDatabase();
			}

			Logger.e("MyDatadabase", "获取数据库对象："+sDBHelper.getDatabaseName());
			return mDB;
		}
	}
	
	synchronized protected void close() {
		synchronized (sOpenCount) {
			// Only lowers the count; the database itself stays open.
			sOpenCount.decrementAndGet();
		}
	}
	
	public static void destroy() {
		// The next getDatabase() builds a new helper, named from the account current at that time.
		sDBHelper = null;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// The database is closed only when no getDatabase() calls are left unmatched.
		if (sOpenCount.get() == 0 && mDB!=null) {
			mDB.close();
		}
	}

	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			for(DatabaseChangedListener l:dataChangedListeners ) {
				l.onDataChanged();
			}
		}
	};

	 public interface DatabaseChangedListener {
		void onDataChanged();
	};
}
