/*
 * Keeps a local SQLite copy of customer contacts in the "contact" table and serves the customer
 * list screens and lookups. One lazily created instance is used, and every public method is
 * synchronized on it, so reads and writes never interleave. Writers build ContentValues with
 * getCustomerContentValues or with a few chosen columns, then call dataChandedCallback when rows
 * change. Readers map rows back to Customer objects through cursorToCustomer or
 * cursorToCustomerPart. Most methods end by calling the inherited close() after their last
 * database call. Level queries use an effective level: marklevel when it is nonzero, otherwise
 * forecastlevel.
 */
package com.calbedor.dealers.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.ui.tabs.customer.entity.CustomersGroup;
import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.util.PinyinUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ContactDb extends MyDadabase {

	/**
	 * 手机通讯录信息存储对象
	 */
	private final String TABLE = "contact";
	/**
	 * Single shared instance, created on the first getInstance call and never replaced afterwards.
	 */
	private static ContactDb instance = null;

	/**
	 * Synchronized on the class, so two threads calling this together still share one instance.
	 */
	public synchronized static ContactDb getInstance() {
		if (instance == null) {
			instance = new ContactDb();
		}
		return instance;
	}

	/**
	 * Private, so getInstance is the only way to obtain the object.
	 */
	private ContactDb() {
		super();
	}

	/**
	 * 根据电话号码获取联系人信息
	 * 
	 * @param phones
	 * @return
	 */
	public synchronized List<Customer> getPendingCustomers(Set<String> phones) {
		// Results are collected in set iteration order. A phone that matches several rows adds a
		// Customer for each row, and a phone with no match adds nothing.
		List<Customer> pendings = new ArrayList<Customer>();
		SQLiteDatabase db = getDatabase();
		Cursor cursor = null;
		try {
			Iterator<String> iterator = phones.iterator();
			// 遍历电话号码集合
			while (iterator.hasNext()) {
				String phone = iterator.next();
				// Runs one parameterised query per phone rather than one IN query, so the cursor
				// variable is reassigned on every pass.
				cursor = db.rawQuery("select * from " + TABLE
						+ " where phone = ?", new String[] { phone });
				while (cursor.moveToNext()) {
					Customer customer = cursorToCustomer(cursor);
					pendings.add(customer);
				}
				// Closed inside the loop because the next pass overwrites the variable with a new
				// cursor. The finally block only sees the last one.
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		return pendings;
	}

	/**
	 * 根据电话号码获取客户notename
	 * 
	 * @param phone
	 * @return
	 */
	public synchronized String getNoteName(String phone) {
		// Returned unchanged when no row has this phone or the query throws, so callers get ""
		// rather than null in those cases.
		String notename = "";
		Cursor cursor = null;
		try {
			cursor = getDatabase().rawQuery("select notename from " + TABLE
					+ " where phone = ?", new String[] { phone });
			// Only the first matching row is read. Any later rows with the same phone are ignored.
			if (cursor.moveToNext()) {
				notename = cursor.getString(cursor.getColumnIndex("notename"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		return notename;
	}

	/**
	 * 根据customer id获取客户信息
	 * 
	 * @param cid
	 *            客户id
	 * @return
	 */
	public synchronized Customer getCustomerById(int cid) {
		Cursor cursor = null;
		Customer customer = null;
		try {
			cursor = getDatabase().rawQuery("select * from " + TABLE + " where cid = ?",
					new String[] { cid + "" });
			// Every matching row is mapped, so if cid is repeated the last row wins. The result is
			// null when nothing matches.
			while (cursor != null && cursor.moveToNext()) {
				customer = cursorToCustomer(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		return customer;
	}

	/**
	 * 根据电话号码获取客户信息
	 * 
	 * @param phone
	 *            电话号码
	 * @return
	 */
	public synchronized Customer getCustomerByPhone(String phone) {
		Cursor cursor = null;
		Customer customer = null;
		try {
			cursor = getDatabase().rawQuery("select * from " + TABLE + " where phone = ?",
					new String[] { phone });
			// Same last-row-wins rule as getCustomerById, keyed on phone. The result is null when
			// no row has this phone.
			while (cursor != null && cursor.moveToNext()) {
				customer = cursorToCustomer(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		return customer;
	}

	/**
	 * 更新最后联系时间信息
	 * 
	 * @param cid
	 * @param contacttime
	 * @param contactday
	 * @param lastfollowup
	 */
	public synchronized void updateLastContactTime(int cid, long contacttime,
			long contactday, String lastfollowup) {
		// Writes the three last-contact columns for one cid. Unlike most writers here it has no
		// try block, so an exception reaches the caller.
		ContentValues values = new ContentValues();
		// Stored as the decimal text of the long, for example 1500 becomes "1500". contactday is
		// put as a number.
		values.put("contacttime", contacttime + "");
		values.put("contactday", contactday);
		values.put("lastfollowup", lastfollowup);
		SQLiteDatabase db = getDatabase();
		int ret = db.update(TABLE, values, "cid = ?",
				new String[] { cid + "" });
		// The change callback fires only when a row with this cid was actually updated.
		if (ret > 0) {
			// 设置为已修改数据
			dataChandedCallback();
		}
		close();
	}

	/**
	 * 用户电话修改后更新手机归属地（原手机号归属地没有存储，修改后重新更新）
	 * 
	 * @param cid
	 * @param attri
	 * @return
	 */
	public synchronized int updatePhoneAttribute(int cid, String attri) {
		SQLiteDatabase db = getDatabase();
		int ret = -1;
		Cursor cursor = null;
		try {
			// Writes phoneattribute only while the stored value is empty. A filled attribute is
			// kept, and the caller gets -1.
			ContentValues values = new ContentValues();
			values.put("phoneattribute", attri);
			// 根据phoneattribute长度来的修改的方式
			// 当旧的phonetattribute长度大于0时不进行更新
			cursor = db.rawQuery(
					"select length(phoneattribute) from " + TABLE
							+ " where cid = ?", new String[] { cid + "" });
			// If no row has this cid the check is skipped and the update runs, touching zero rows
			// and returning 0.
			if (cursor != null && cursor.moveToNext()) {
				if (cursor.getInt(0) > 0) {
					cursor.close();
					// Early return leaves ret at -1. The cursor is closed here, and the finally
					// block still runs close().
					return ret;
				}
			}
			ret = db.update(TABLE, values, "cid = ?", new String[] { cid + "" });
			if (ret > 0) {
				// 设置为已修改数据
				dataChandedCallback();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		return ret;
	}

	/**
	 * 修改联系人备注
	 * 
	 * @param cid
	 * @param notename
	 * @return 修改结果:更新的行数； -1 notename存在，不能更新旧的notename
	 */
	public synchronized int updateNoteName(int cid, String notename) {
		// Returns the number of rows updated, or -1 when a non-empty notename already exists and
		// is therefore kept.
		SQLiteDatabase db = getDatabase();
		ContentValues values = new ContentValues();
		values.put("notename", notename);
		int ret;
		// 根据notename长度来的修改的方式
		// 如果已有的notename长度等于0则可以更新新的notename，否则不进行更新
		String sql = "select length(notename) from " + TABLE + " where cid = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { cid + "" });
		boolean dataChange = true;
		// An existing notename of length 3 gives -1 and no write. A length of 0 lets the new name
		// be written.
		if (cursor != null && cursor.moveToNext()) {
			if (cursor.getInt(0) > 0) {
				ret = -1;
				cursor.close();
				dataChange = false;
			} else {
				ret = db
						.update(TABLE, values, "cid = ?",
								new String[] { cid + "" });
			}
		} else {
			// Reached when no row has this cid. The update then matches nothing and returns 0.
			ret = db.update(TABLE, values, "cid = ?", new String[] { cid + "" });
		}
		close();
		// dataChange stays true in both update branches, so the callback runs even when the update
		// returned 0.
		if (dataChange) {
			dataChandedCallback();
		}
		return ret;
	}

	/**
	 * 修改联系人客户状态信息
	 * 
	 * @param cid
	 * @param state
	 * @return
	 */
	public synchronized int updateState(int cid, int state) {
		SQLiteDatabase db = getDatabase();
		int ret = 0;
		try {
			ContentValues values = new ContentValues();
			values.put("state", state);
			ret = db.update(TABLE, values, "cid = ?", new String[] { cid + "" });
			if (ret > 0) {
				// 设置为已修改数据
				dataChandedCallback();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
		return ret;
	}

	/**
	 * 修改客户等级
	 * 
	 * @param cid
	 * @param level
	 * @return 更新的行数
	 */
	public synchronized int updateMarkLevel(int cid, int level) {
		SQLiteDatabase db = getDatabase();
		int ret = 0;
		try {
			ContentValues values = new ContentValues();
			values.put("marklevel", level);
			ret = db.update(TABLE, values, "cid = ?", new String[] { cid + "" });
			if (ret > 0) {
				// 设置为已修改数据
				dataChandedCallback();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
		return ret;
	}

	/**
	 * 修改客户信息
	 * 
	 * @param cid
	 * @param photo
	 * @param name
	 * @param notename
	 */
	public synchronized void updateCustomerInfo(int cid, String photo,
			String name, String notename) {
		// Updates the note name with its three pinyin forms and the photo. A null notename leaves
		// the note columns untouched, and a null or empty photo is skipped.
		SQLiteDatabase db = getDatabase();
		ContentValues values = new ContentValues();
		boolean dataChange = false;
		if (notename != null) {
			// An empty notename takes its pinyin from name. For example, notename "" with a given
			// name stores "" as notename but pinyin built from that name, so sorting and search
			// still have keys.
			String str = "".equals(notename) ? name : notename;
			String notepinyinad = PinyinUtil.toPinyinAd(str);
			String notepinyinfirst = PinyinUtil.toPinyinFirst(str);
			String notepinyinall = PinyinUtil.toPinyinAll(str);
			values.put("notename", notename);
			values.put("notepinyinad", notepinyinad);
			values.put("notepinyinfirst", notepinyinfirst);
			values.put("notepinyinall", notepinyinall);
		}
		if (photo != null && photo.length() > 0) {
			values.put("photo", photo);
		}
		// The update runs when either part was supplied. The callback then fires whether or not a
		// row with this cid exists.
		if (values.size() > 0) {
			// 有需要更新的数据
			db.update(TABLE, values, "cid = ?", new String[] { cid + "" });
			dataChange = true;
		}
		if (dataChange) {
			dataChandedCallback();
		}
		close();
	}

	/**
	 * 判断customer id是否存在
	 * 
	 * @param id
	 * @return
	 */
	public synchronized boolean isExist(int id) {
		Cursor cursor = null;
		SQLiteDatabase db;
		int count = 0;
		try {
			db = getDatabase();
			cursor = db.rawQuery("select cid from " + TABLE + " where cid = ?",
					new String[] { id + "" });
			// Counts the matching rows without reading them. Any count above zero means the cid is
			// present.
			count = cursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		return count > 0 ? true : false;
	}

	/**
	 * 清空数据库中数据
	 */
	public synchronized void clear() {
		boolean dataChange = false;
		try {
			long startTime = System.currentTimeMillis();
			SQLiteDatabase db = getDatabase();
			// A null where clause removes every row in the table.
			db.delete(TABLE, null, null);
			long endTime = System.currentTimeMillis();
			Logger.i(this, "clear use time:" + (endTime - startTime));
			dataChange = true;
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			close();
		}
		// The callback is deferred until after close(). It is skipped when the delete threw,
		// because dataChange is set only after the delete returns.
		if (dataChange) {
			// 设置为已修改数据
			dataChandedCallback();
		}
	}

	/**
	 * 批量新增客户
	 * 
	 * @param customers
	 */
	public synchronized void add(List<Customer> customers, long lastupdatetime) {
		// Inserts the whole list in one transaction, each row stamped with updatetime =
		// lastupdatetime. The callback fires only when the loop completes.
		Logger.i(this, "add start");
		boolean dataChange = false;
		long startTime = System.currentTimeMillis();
		SQLiteDatabase db = getDatabase();
		try {
			// One transaction for all inserts, so a throw part-way through leaves none of them
			// committed.
			db.beginTransaction();
			for (Customer customer : customers) {
				ContentValues values = getCustomerContentValues(customer,
						lastupdatetime);
				// SQLiteDatabase.insert reports a failed row by returning -1 instead of throwing,
				// so such a row does not stop the batch.
				db.insert(TABLE, null, values);
			}
			db.setTransactionSuccessful();
			dataChange = true;
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			// endTransaction commits only if setTransactionSuccessful was reached, and rolls back
			// otherwise.
			db.endTransaction();
			close();
		}
		long endTime = System.currentTimeMillis();
		Logger.i(this, "批量新增数据所用时间:" + (endTime - startTime));
		if (dataChange) {
			dataChandedCallback();
		}
	}

	/**
	 * 客户新增或者更新客户信息
	 * 
	 * @param customer
	 */
	public synchronized void add(Customer customer) {
		// Upserts a single customer keyed by cid. A new cid gets a full row, while an existing one
		// has only its state, marklevel and contact fields overwritten.
		Cursor cursor = null;
		SQLiteDatabase db;
		long ret = 0;
		try {
			db = getDatabase();
			cursor = db.rawQuery("select cid from " + TABLE + " where cid = ?",
					new String[] { customer.getCustomerId() + "" });
			int count = cursor.getCount();
			// Built before the branch but used only for the insert, where updatetime is stored as
			// 0.
			ContentValues values = getCustomerContentValues(customer, 0l);
			if (count <= 0) {
				ret = db.insert(TABLE, null, values);
			} else {
				// An existing row keeps its name, phone, pinyin and other columns. Only these five
				// columns are replaced.
				ContentValues value = new ContentValues();
				value.put("state", customer.getState());
				value.put("marklevel", customer.getMarklevel());
				value.put("contacttime", customer.getContacttime());
				value.put("contactday", customer.getContactday());
				value.put("lastfollowup", customer.getLastFollowup());
				ret = db.update(TABLE, value, "cid = ?",
						new String[] { customer.getCustomerId() + "" });
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
			// insert returns the new row id or -1, and update returns a row count. Either way, ret
			// > 0 means something was written.
			if (ret > 0) {
				// 设置为已修改数据
				dataChandedCallback();
			}
		}
	}

	/**
	 * 更新客户基本信息
	 * 
	 * @param customer
	 */
	public synchronized void updateBaseInfo(Customer customer) {
		// Same as the two-argument form with the change callback enabled.
		updateBaseInfo(customer, true);
	}

	/**
	 * 更新客户基本信息
	 * 
	 * @param customer
	 *            客户对象
	 * @param changed
	 *            是否通知数据更新（true：更新；false：不修改标签）
	 */
	public synchronized void updateBaseInfo(Customer customer, boolean changed) {
		// Writes the editable profile columns for customer.getCustomerId(). When changed is false
		// the row is still written but the callback is not fired.
		SQLiteDatabase db = getDatabase();
		boolean dataChange = false;
		try {
			ContentValues values = new ContentValues();
			if (customer.getCustomerNoteName() != null) {
				// As in updateCustomerInfo, an empty note name takes its pinyin from the customer
				// name while "" is stored as notename.
				String notename = "".equals(customer.getCustomerNoteName()) ? customer
						.getCustomerName() : customer.getCustomerNoteName();
				String pinyinad = PinyinUtil.toPinyinAd(notename);
				String pinyinfirst = PinyinUtil.toPinyinFirst(notename);
				String pinyinall = PinyinUtil.toPinyinAll(notename);
				values.put("notename", customer.getCustomerNoteName());
				values.put("notepinyinad", pinyinad);
				values.put("notepinyinfirst", pinyinfirst);
				values.put("notepinyinall", pinyinall);
			}
			// sex and the three state columns below are always put, so values is never empty and
			// the size check further down always passes.
			values.put("sex", customer.getSex());
			if (customer.getCustomerHomeTel() != null) {
				values.put("hometel", customer.getCustomerHomeTel());
			}
			if (customer.getCustomerQQ() != null) {
				values.put("qq", customer.getCustomerQQ());
			}
			if (customer.getCustomerwenxin() != null) {
				values.put("weixin", customer.getCustomerwenxin());
			}
			if (customer.getBudget() != null) {
				values.put("budget", customer.getBudget());
			}
			// A negative carhavestate leaves the stored value as it was.
			if (customer.getCarhavestate() >= 0) {
				values.put("carhavestate", customer.getCarhavestate());
			}
			values.put("carnumstate", customer.getCarnumstate());
			values.put("cartypestate", customer.getCartypesate());
			values.put("drivingstate", customer.getDrivingstate());
			if (values.size() > 0) {
				int vet = db.update(TABLE, values, "cid = ?",
						new String[] { customer.getCustomerId() + "" });
				if (vet > 0) {
					dataChange = true;
				}
			}
			// Both conditions are needed: some row must have been updated and the caller must have
			// asked for notification.
			if (dataChange && changed) {
				// 设置为已修改数据
				dataChandedCallback();
			}
		} catch (Exception e) {
			Logger.i(getClass(), e);
		} finally {
			close();
		}
	}

	/**
	 * 批量删除客户
	 * 
	 * @param customers
	 */
	public synchronized void delete(List<Customer> customers,
			long lastupdatetime) {
		// Deletes each listed customer by cid, then stamps all remaining rows with lastupdatetime.
		Logger.i(this, "delete start");
		long startTime = System.currentTimeMillis();
		SQLiteDatabase db;
		boolean dataChange = false;
		// Each delete(int) runs its own delete, close() and callback, so the callback can fire
		// once per removed customer before the final one.
		for (Customer customer : customers) {
			delete(customer.getCustomerId());
		}
		try {
			db = getDatabase();
			// No where clause, so every row left in the table gets updatetime = lastupdatetime.
			db.execSQL("update " + TABLE + " set updatetime= ?",
					new String[] { lastupdatetime + "" });
			dataChange = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
		long endTime = System.currentTimeMillis();
		Logger.i(this, "delete data operate use time:" + (endTime - startTime));
		if (dataChange) {
			dataChandedCallback();
		}
	}

	/**
	 * 更新客户信息
	 * 
	 * @param customers
	 */
	public synchronized void update(List<Customer> customers, long lastupdatetime) {
		// Upserts a synced list. A non-empty table is updated row by row by cid, while an empty
		// table is filled in bulk through add(List, long).
		Logger.i(this, "update start");
		Cursor cursor = null;
		SQLiteDatabase db;
		boolean dataChange = false;
		long startTime = System.currentTimeMillis();
		try {
			db = getDatabase();
			cursor = db.rawQuery("select count(*) from " + TABLE, null);
			// count(*) always yields one row, so moveToFirst is true and the branch turns on
			// whether the count is positive.
			if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
				for (Customer customer : customers) {
					ContentValues values = getCustomerContentValues(customer,
							lastupdatetime);
					// isExist is synchronized on the same instance, so this nested call from
					// inside update re-enters the lock instead of blocking.
					if (isExist(customer.getCustomerId())) {
						db.update(TABLE, values, "cid = ?",
								new String[] { customer.getCustomerId() + "" });
					} else {
						db.insert(TABLE, null, values);
					}
				}
				dataChange = true;
			} else {
				// The bulk insert path uses a transaction and fires its own callback. The one at
				// the end of this method then fires again.
				add(customers, lastupdatetime);
				dataChange = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		long endTime = System.currentTimeMillis();
		Logger.i(this, "update data operate use time:" + (endTime - startTime));
		if (dataChange) {
			dataChandedCallback();
		}
	}

	/**
	 * 更新数据库中大于当前最大本地更新的数据的更新时间
	 * 
	 * @param lastupdatetime
	 */
	public synchronized void updateLastUpateTime(long lastupdatetime) {
		Logger.i(this, "update start");
		SQLiteDatabase db;
		try {
			db = getDatabase();
			// Lowers only timestamps that are newer than lastupdatetime. For example, rows at 100,
			// 200 and 300 with lastupdatetime 250 end up at 100, 200 and 250.
			String sql = "update " + TABLE + " set updatetime= ? where "
					+ "updatetime > ?";
			db.execSQL(
					sql,
					new String[] { lastupdatetime + "",
							lastupdatetime + "" });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
	}

	/**
	 * 根据customer id和filed获取value值
	 * 
	 * @param fildName
	 * @param id
	 * @return
	 */
	private synchronized String getCustomerFieldById(String fildName, int id) {
		// Reads one column for a cid as a string. Returns "" when no row matches or the query
		// throws, and the last row wins if cid repeats.
		Cursor cursor = null;
		SQLiteDatabase db = getDatabase();
		String value = "";
		try {
			// The column name is concatenated into the SQL, so fildName must be a real column
			// name. The callers in this class pass only fixed literals.
			cursor = db.rawQuery("select " + fildName + " from " + TABLE
					+ " where cid = ? ",
					new String[] { id + "" });
			while (cursor != null && cursor.moveToNext()) {
				value = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return value;
	}

	/**
	 * 根据客户id获取备注信息
	 * 
	 * @param id
	 * @return
	 */
	public synchronized String getCustomerSpecById(int id) {
		Logger.i(getClass(), "getCustomerSpec is called");
		// Delegates to getCustomerFieldById with the spec column.
		return getCustomerFieldById("spec", id);
	}

	/**
	 * 根据客户id获取最后回访信息
	 * 
	 * @param id
	 * @return
	 */
	public synchronized String getCustomerLastFollowupById(int id) {
		// Delegates to getCustomerFieldById with the lastfollowup column.
		return getCustomerFieldById("lastfollowup", id);
	}

	/**
	 * 通过等级查询联系人 判断标签是否存在，存在就已这个为准，否则使用预估等级
	 * 
	 * @return
	 */
	public synchronized List<CustomersGroup> getContactByLevel() {
		// Builds one group per distinct effective level in ascending order. Each group holds full
		// Customer rows sorted by notepinyinfirst, with group names taken from getLevel.
		List<CustomersGroup> customersGroups = new ArrayList<CustomersGroup>();
		SQLiteDatabase db;
		Cursor cursorGName = null;
		Cursor cursor = null;
		try {
			long start = System.currentTimeMillis();
			Logger.e(getClass(), "获取等级排序开始时间：" + start);
			db = getDatabase();
			// Effective level: marklevel 3 gives 3 whatever forecastlevel holds, while marklevel 0
			// with forecastlevel 2 gives 2, named "A级".
			String sql = "select level from (select (CASE WHEN marklevel=0 THEN "
					+ "forecastlevel ELSE marklevel END) level"
					+ " from contact) as a group by level order by level";
			cursorGName = db.rawQuery(sql, null);
			while (cursorGName.moveToNext()) {
				int level = cursorGName.getInt(cursorGName
						.getColumnIndex("level"));
				Logger.i(this, "gname level:" + level);
				CustomersGroup cGroup = new CustomersGroup();
				String strLevel = getLevel(level);
				cGroup.setGroupName(strLevel);
				cGroup.setCustomers(new ArrayList<Customer>());
				// Runs one extra query per level, with the level value concatenated in. It selects
				// all columns because cursorToCustomer reads every column.
				String sql1 = "select * from contact where "
						+ "(CASE WHEN marklevel=0 THEN forecastlevel ELSE marklevel END)"
						+ " = " + level + " order by notepinyinfirst asc";
				cursor = db.rawQuery(sql1, null);
				while (cursor.moveToNext()) {
					Customer customer = cursorToCustomer(cursor);
					cGroup.getCustomers().add(customer);
				}
				cursor.close();
				customersGroups.add(cGroup);
			}
			long end = System.currentTimeMillis();
			// Integer division by 1000, so the logged duration is in whole seconds and anything
			// under one second logs 0.
			Logger.e(getClass(), "获取等级排序结束用时：" + (end - start) / 1000);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (cursorGName != null) {
				cursorGName.close();
			}
			close();
		}
		return customersGroups;
	}

	/**
	 * 通过等级查询联系人
	 * 
	 * @param level
	 *            等级 011 022, 033 判断标签是否存在，存在就已这个为准，否则使用预估等级
	 * @return
	 */
	public synchronized CustomersGroup getContactByLevel(int level) {
		// Returns one level's customers with only the columns cursorToCustomerPart needs. A level
		// with no rows gives a named group with an empty list.
		CustomersGroup cGroup = new CustomersGroup();
		SQLiteDatabase db;
		Cursor cursor = null;
		try {
			db = getDatabase();
			String strLevel = getLevel(level);
			cGroup.setGroupName(strLevel);
			cGroup.setCustomers(new ArrayList<Customer>());
			// The column list must contain every column cursorToCustomerPart reads, since it looks
			// each one up by name.
			String sql = "select cid,sex,phone,name,notename,marklevel,forecastlevel, "
					+ "state,contacttime from contact where "
					+ "(CASE WHEN marklevel=0 THEN forecastlevel ELSE marklevel END)"
					+ " = " + level + " order by notepinyinfirst asc";
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				Customer customer = cursorToCustomerPart(cursor);
				cGroup.getCustomers().add(customer);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		return cGroup;
	}

	/**
	 * 通过等级查询联系人(分页)
	 * 
	 * @param level
	 *            等级 011 022, 033 判断标签是否存在，存在就已这个为准，否则使用预估等级
	 * @return
	 */
	public synchronized CustomersGroup getContactByLevelPage(int level,
			int pageindex, int pagesize) {
		// Paged form of getContactByLevel(int), using the same effective-level rule and
		// notepinyinfirst ordering.
		CustomersGroup cGroup = new CustomersGroup();

		// 分页索引不小于0且每页数量不小于1
		if (pageindex >= 0 && pagesize >= 1) {
			SQLiteDatabase db;
			Cursor cursor = null;
			try {
				// 当前数据开始索引
				int startindex = pageindex * pagesize;

				db = getDatabase();
				String strLevel = getLevel(level);
				cGroup.setGroupName(strLevel);
				cGroup.setCustomers(new ArrayList<Customer>());
				String sql = "select cid,sex,phone,name,notename,marklevel,forecastlevel, "
						+ "state,contacttime from contact where "
						+ "(CASE WHEN marklevel=0 THEN forecastlevel ELSE marklevel END)"
						+ " = "
						+ level
						+ " order by notepinyinfirst asc "
						+ " limit "
						+ startindex + "," + pagesize;
				cursor = db.rawQuery(sql, null);
				while (cursor.moveToNext()) {
					Customer customer = cursorToCustomerPart(cursor);
					cGroup.getCustomers().add(customer);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				close();
			}
		} else {
			// Invalid paging returns a group whose name and customer list were never set.
			close();
		}
		return cGroup;
	}

	/**
	 * 根据客户等级获取客户总数
	 * 
	 * @param level
	 * @return
	 */
	public synchronized int getCountByLevel(int level) {
		// Counts rows whose effective level equals level, using the same CASE expression as the
		// level list queries. Returns 0 on error.
		int count = 0;
		SQLiteDatabase db;
		Cursor cursor = null;
		try {
			db = getDatabase();
			String sql = "select count(*) from contact where "
					+ "(CASE WHEN marklevel=0 THEN forecastlevel ELSE marklevel END)"
					+ " = " + level;
			cursor = db.rawQuery(sql, null);
			if (cursor != null && cursor.moveToNext()) {
				count = cursor.getInt(0);
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		return count;
	}

	/**
	 * 获取联系人的总数
	 * 
	 * @return
	 */
	public synchronized int getAllCount() {
		// Total row count of the contact table. Returns 0 if the query throws.
		int count = 0;
		SQLiteDatabase db;
		Cursor cursor = null;
		try {
			db = getDatabase();
			String sql = "select count(*) from " + TABLE;
			cursor = db.rawQuery(sql, null);
			if (cursor != null && cursor.moveToNext()) {
				count = cursor.getInt(0);
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		return count;
	}

	/**
	 * 获取按字母排序的联系人列表
	 * 
	 * @return
	 */
	public synchronized List<CustomersGroup> getContactByLetter() {
		// Groups customers by the first letter of their note pinyin. Groups come in ascending
		// letter order, and each group's members are ordered by full note pinyin.
		List<CustomersGroup> customerGroups = new ArrayList<CustomersGroup>();
		SQLiteDatabase db;
		Cursor cursorGName = null;
		Cursor customerCursor = null;
		try {
			long start = System.currentTimeMillis();
			Logger.e(getClass(), "获取通讯录开始时间：" + start);
			db = getDatabase();
			// GROUP BY returns each distinct notepinyinfirst value once, and each value becomes
			// one group name.
			cursorGName = db
					.rawQuery(
							"SELECT notepinyinfirst FROM "
									+ TABLE
									+ " GROUP BY notepinyinfirst order by notepinyinfirst asc",
							null);
			while (cursorGName.moveToNext()) {
				String gname = cursorGName.getString(cursorGName
						.getColumnIndex("notepinyinfirst"));
				CustomersGroup customersGroup = new CustomersGroup();
				customersGroup.setGroupName(gname);
				customersGroup.setCustomers(new ArrayList<Customer>());

				// 根据notepinyinfirst分组，根据notepinyinall排序
				customerCursor = db
						.rawQuery(
								"select cid,sex,phone,name,notename,spec,marklevel,"
										+ "forecastlevel, "
										+ "phoneattribute,state,lastfollowup,contacttime from "
										+ TABLE
										+ " where notepinyinfirst = ? order by notepinyinall asc",
								new String[] { gname });

				while (customerCursor.moveToNext()) {
					Customer customer = cursorToCustomerPart(customerCursor);
					customersGroup.getCustomers().add(customer);
				}
				customerCursor.close();
				customerGroups.add(customersGroup);
			}
			long end = System.currentTimeMillis();
			Logger.e(getClass(), "获取通讯录结束用时：" + (end - start) / 1000);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (customerCursor != null) {
				customerCursor.close();
			}
			if (cursorGName != null) {
				cursorGName.close();
			}
			close();
		}
		return customerGroups;
	}

	/**
	 * 获取指定首字母的联系人列表
	 * 
	 * @param letter
	 * @return
	 */
	public synchronized CustomersGroup getContactByLetter(String letter) {
		// Single-letter form of getContactByLetter(). An unknown letter gives a group with that
		// name and an empty list.
		SQLiteDatabase db;
		Cursor customerCursor = null;
		db = getDatabase();
		CustomersGroup customersGroup = new CustomersGroup();
		try {
			long start = System.currentTimeMillis();
			Logger.e(getClass(), "获取通讯录字符" + letter + "开始时间：" + start);
			customersGroup.setGroupName(letter);
			customersGroup.setCustomers(new ArrayList<Customer>());

			// 根据notepinyinfirst分组，根据notepinyinall排序
			customerCursor = db.rawQuery(
					"select cid,sex,phone,name,notename,marklevel,"
							+ "forecastlevel, "
							+ "state,contacttime from "
							+ TABLE
							+ " where notepinyinfirst = ? order by notepinyinall asc",
					new String[] { letter });

			while (customerCursor.moveToNext()) {
				Customer customer = cursorToCustomerPart(customerCursor);
				customersGroup.getCustomers().add(customer);
			}
			long end = System.currentTimeMillis();
			Logger.e(getClass(), "获取通讯录字符" + letter + "结束用时："
					+ (end - start) / 1000);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (customerCursor != null) {
				customerCursor.close();
			}
			close();
		}
		return customersGroup;
	}

	/**
	 * 获取按联系时间最近的500条数据
	 * 
	 * @return
	 */
	public synchronized List<Customer> getLastContactCustomer() {
		// Returns up to 500 full Customer rows, newest contacttime first.
		List<Customer> customers = new ArrayList<Customer>();
		SQLiteDatabase db;
		Cursor customerCursor = null;
		try {
			long start = System.currentTimeMillis();
			Logger.e(getClass(), "获取最近联系用时：" + start);
			db = getDatabase();
			// 按联系时间倒序排序
			customerCursor = db.rawQuery("select * from " + TABLE
					+ " order by contacttime desc limit 0,500", null);
			while (customerCursor.moveToNext()) {
				Customer customer = cursorToCustomer(customerCursor);
				customers.add(customer);
			}
			long end = System.currentTimeMillis();
			Logger.e(getClass(), "获取最近联系结束用时：" + (end - start) / 1000);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (customerCursor != null) {
				customerCursor.close();
			}
			close();
		}
		return customers;
	}

	/**
	 * 获取按联系时间最近的500条数据
	 * 
	 * @return
	 */
	public synchronized Cursor getLastContactCustomerCursor() {
		// Returns the open cursor itself, so the caller has to close it. The result is null if the
		// query throws.
		Cursor cursor = null;
		try {
			long start = System.currentTimeMillis();
			Logger.e(getClass(), "获取最近联系用时：" + start);
			// 按联系时间倒序排序
			cursor = getDatabase().rawQuery(
					"select * from " + TABLE
							+ " order by contacttime desc limit 0,500", null);
			long end = System.currentTimeMillis();
			Logger.e(getClass(), "获取最近联系结束用时：" + (end - start) / 1000);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
		return cursor;
	}

	/**
	 * 根据客户id删除信息
	 * 
	 * @param id
	 * @return
	 */
	public synchronized int delete(int id) {
		// Returns the number of rows removed for this cid, which is 0 when it was absent or the
		// delete threw.
		int ret = 0;
		try {
			SQLiteDatabase db = getDatabase();

			// 删除手机通讯录中联系人信息
			ret = db.delete(TABLE, "cid = ?", new String[] { id + "" });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
			// Notification comes after close() and only when a row was removed.
			if (ret > 0) {
				// 设置为已修改数据
				dataChandedCallback();
			}
		}
		return ret;
	}

	/**
	 * 获取数据库中最新数据更新时间
	 * 
	 * @return
	 */
	public synchronized long getLatestUpdateTime() {
		// Largest updatetime in the table, read as a long. Returns 0 if the query throws.
		long latestUpdateTime = 0;
		Cursor cursor = null;
		try {
			cursor = getDatabase().rawQuery(
					"select max(updatetime) from " + TABLE, null);
			if (cursor != null && cursor.moveToNext()) {
				latestUpdateTime = cursor.getLong(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		return latestUpdateTime;
	}

	/**
	 * 模糊查询客户
	 * 
	 * @param key
	 * @return
	 */
	public synchronized List<Customer> fuzzyQuery(String key) {
		// A digits-only key is treated as part of a phone number, and anything else is matched
		// against the name and pinyin columns.
		boolean searchPhone = TextUtils.isDigitsOnly(key);
		List<Customer> customers = new ArrayList<Customer>();
		SQLiteDatabase db = getDatabase();
		// Wrapping in % makes each LIKE a substring match. For example, key "138" matches any
		// phone containing "138". Any % or _ inside key also acts as a wildcard.
		String param = "%" + key + "%";
		Cursor cursor;
		// Both branches stop at 50 rows and select every column, because cursorToCustomer reads
		// all of them.
		if (searchPhone) {
			cursor = db.rawQuery("select * from " + TABLE
					+ " where phone like ? limit 0,50", new String[] { param });
		} else {
			// The one param is bound six times, once for each of notename, pinyinad, pinyinall,
			// notepinyinad, notepinyinall and name.
			cursor = db
					.rawQuery(
							"select * from "
									+ TABLE
									+ " where "
									+ "notename like ? or pinyinad like ? or pinyinall like ? or notepinyinad like ? or "
									+ "notepinyinall like ? or name like ? limit 0,50",
							new String[] { param, param, param, param, param,
									param });
		}
		while (cursor != null && cursor.moveToNext()) {
			Customer pending = cursorToCustomer(cursor);
			customers.add(pending);
		}
		cursor.close();
		close();
		return customers;
	}

	/**
	 * 获取客户信息
	 * 
	 * @param customer
	 * @return
	 */
	private ContentValues getCustomerContentValues(Customer customer,
			long lastupdatetime) {
		// Maps every stored column from a Customer. The keys must match the names cursorToCustomer
		// reads back, or a round trip loses fields.
		ContentValues values = new ContentValues();
		values.put("name", customer.getCustomerName());
		values.put("notename", customer.getCustomerNoteName());
		values.put("phone", customer.getCustomerPhone());
		values.put("phoneattribute", customer.getPhoneAttribute());
		values.put("pinyinad", customer.getPinyinad());
		values.put("pinyinall", customer.getPinyinall());
		values.put("pinyinfirst", customer.getPinyinfirt());
		values.put("notepinyinad", customer.getNotepinyinad());
		values.put("notepinyinall", customer.getNotepinyinall());
		values.put("notepinyinfirst", customer.getNotepinyinfirt());
		values.put("cid", customer.getCustomerId());
		values.put("contacttime", customer.getContacttime());
		values.put("sex", customer.getSex());
		values.put("marklevel", customer.getMarklevel());
		values.put("forecastlevel", customer.getForecastlevel());
		values.put("state", customer.getState());
		values.put("lastfollowup", customer.getLastFollowup());
		values.put("contactday", customer.getContactday());
		values.put("spec", customer.getSpec());
		// updatetime comes from the caller rather than the Customer: add(Customer) passes 0, while
		// the batch methods pass the sync timestamp.
		values.put("updatetime", lastupdatetime);
		values.put("hometel", customer.getCustomerHomeTel());
		values.put("qq", customer.getCustomerQQ());
		values.put("weixin", customer.getCustomerwenxin());
		values.put("budget", customer.getBudget());
		values.put("carhavestate", customer.getCarhavestate());
		values.put("carnumstate", customer.getCarnumstate());
		values.put("cartypestate", customer.getCartypesate());
		values.put("drivingstate", customer.getDrivingstate());
		return values;
	}

	/**
	 * 数据库Cursor转客户对象
	 * 
	 * @param cursor
	 * @return
	 */
	public Customer cursorToCustomer(Cursor cursor) {
		// Reads every column by name, so the cursor must come from a "select *" query.
		Customer customer = new Customer();
		customer.setCustomerId(cursor.getInt(cursor.getColumnIndex("cid")));
		customer.setContacttime(cursor.getLong(cursor
				.getColumnIndex("contacttime")));
		customer.setContactday(cursor.getLong(cursor
				.getColumnIndex("contactday")));
		customer.setCustomerName(cursor.getString(cursor.getColumnIndex("name")));
		customer.setCustomerNoteName(cursor.getString(cursor
				.getColumnIndex("notename")));
		customer.setCustomerPhone(cursor.getString(cursor
				.getColumnIndex("phone")));
		customer.setPhoneAttribute(cursor.getString(cursor
				.getColumnIndex("phoneattribute")));
		customer.setPinyinad(cursor.getString(cursor.getColumnIndex("pinyinad")));
		customer.setPinyinall(cursor
				.getString(cursor.getColumnIndex("pinyinall")));
		customer.setPinyinfirt(cursor.getString(cursor
				.getColumnIndex("pinyinfirst")));
		customer.setNotepinyinad(cursor.getString(cursor
				.getColumnIndex("notepinyinad")));
		customer.setNotepinyinall(cursor.getString(cursor
				.getColumnIndex("notepinyinall")));
		customer.setNotepinyinfirt(cursor.getString(cursor
				.getColumnIndex("notepinyinfirst")));
		customer.setSpec(cursor.getString(cursor.getColumnIndex("spec")));
		customer.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
		customer.setMarklevel(cursor.getInt(cursor.getColumnIndex("marklevel")));
		customer.setForecastlevel(cursor.getInt(cursor
				.getColumnIndex("forecastlevel")));
		customer.setState(cursor.getInt(cursor.getColumnIndex("state")));
		customer.setLastFollowup(cursor.getString(cursor
				.getColumnIndex("lastfollowup")));
		customer.setCustomerHomeTel(cursor.getString(cursor.getColumnIndex("hometel")));
		customer.setCustomerQQ(cursor.getString(cursor.getColumnIndex("qq")));
		customer.setCustomerwenxin(cursor.getString(cursor.getColumnIndex("weixin")));
		customer.setBudget(cursor.getString(cursor.getColumnIndex("budget")));
		customer.setCarhavestate(cursor.getInt(cursor.getColumnIndex("carhavestate")));
		customer.setCarnumstate(cursor.getInt(cursor.getColumnIndex("carnumstate")));
		customer.setCartypesate(cursor.getInt(cursor.getColumnIndex("cartypestate")));
		customer.setDrivingstate(cursor.getInt(cursor.getColumnIndex("drivingstate")));
		return customer;
	}

	/**
	 * 数据库Cursor转客户对象(部分)
	 * 
	 * @param cursor
	 * @return
	 */
	private Customer cursorToCustomerPart(Cursor cursor) {
		// Reads only cid, contacttime, name, notename, phone, sex, marklevel, forecastlevel and
		// state. Every other field stays at the Customer default.
		Customer customer = new Customer();
		customer.setCustomerId(cursor.getInt(cursor.getColumnIndex("cid")));
		customer.setContacttime(cursor.getLong(cursor
				.getColumnIndex("contacttime")));
		customer.setCustomerName(cursor.getString(cursor.getColumnIndex("name")));
		customer.setCustomerNoteName(cursor.getString(cursor
				.getColumnIndex("notename")));
		customer.setCustomerPhone(cursor.getString(cursor
				.getColumnIndex("phone")));
		customer.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
		customer.setMarklevel(cursor.getInt(cursor.getColumnIndex("marklevel")));
		customer.setForecastlevel(cursor.getInt(cursor
				.getColumnIndex("forecastlevel")));
		customer.setState(cursor.getInt(cursor.getColumnIndex("state")));
		return customer;
	}

	/**
	 * 根据等级值获取等级名称
	 * 
	 * @param level
	 * @return
	 */
	private String getLevel(int level) {
		// Maps 0 to 4 to the group labels used by the level lists. Any other value falls through
		// the switch and returns "".
		String strLevel = "";
		switch (level) {
		case 0:
			strLevel = "#级";
			break;
		case 1:
			strLevel = "H级";
			break;
		case 2:
			strLevel = "A级";
			break;
		case 3:
			strLevel = "B级";
			break;
		case 4:
			strLevel = "C级";
			break;
		}
		return strLevel;
	}
}
