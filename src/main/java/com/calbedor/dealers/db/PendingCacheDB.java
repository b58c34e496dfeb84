/*
 * Keeps a local SQLite cache of customers waiting to be contacted, as one shared instance of a
 * subclass of MyDadabase. Most methods get a handle from getDatabase(), run one query or write,
 * and call close() in a finally block. add replaces the whole table in a single transaction and
 * skips customers of type 2. Reads turn rows into Customer objects through cursorToCustomer, and
 * add builds rows through customerToContentValus. add, remove and updateBaseInfo call
 * dataChandedCallback when rows change, and every public method is synchronized on the instance,
 * so calls from different threads run one at a time.
 */
package com.calbedor.dealers.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.util.PinyinUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 待联系客户临时缓存
 */
public class PendingCacheDB extends MyDadabase {

    /**
     * The table name is joined into each SQL string, while values are passed as bound arguments.
     */
    private static final String TableName = "pendingcache";
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static PendingCacheDB sInstance = null;

    /**
     * Private, so the only instance is the one getInstance builds.
     */
    private PendingCacheDB() {
    }

    /**
     * 单例
     *
     * @return
     */
    public static synchronized PendingCacheDB getInstance() {
        // The method is synchronized, so two threads cannot both see null here and build two
        // instances.
        if (sInstance == null) {
            sInstance = new PendingCacheDB();
        }
        return sInstance;
    }

    /**
     * 模糊查询
     *
     * @param key 可能是号码，姓名
     * @return
     */
    public synchronized List<Customer> fuzzyQuery(String key) {
        // Picks the search columns: a key such as "138" searches phone numbers only, and a key
        // such as "zhang" searches the name, note name and pinyin columns.
        boolean isPhone = TextUtils.isDigitsOnly(key);
        List<Customer> customers = new ArrayList<Customer>();

        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;

        // The key is wrapped for substring matching, so "138" becomes "%138%" and matches any
        // phone containing 138; it is bound as an argument, so it is not parsed as SQL.
        String param = "%" + key + "%";
        try {
            if (isPhone) {
                // "limit 0,50" returns at most the first 50 matches.
                cursor = db.rawQuery("select * from " + TableName + " where cphone like ? limit 0,50", new String[]{param});
            } else {
                // The same pattern is bound six times, one per placeholder, and a row matches if
                // any of the six columns contains the key.
                cursor = db.rawQuery("select * from " + TableName + " where cnotename like ? or pinyinad like ? or pinyinall like ? or notepinyinad like ? or notepinyinall like ? or cname like ? limit 0,50", new String[]{param, param, param, param, param, param});
            }
            while (cursor != null && cursor.moveToNext()) {
                Customer customer = cursorToCustomer(cursor);
                customers.add(customer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Runs after both success and failure, so the handle is released either way.
            close();
        }
        return customers;
    }

    /**
     * 批量添加
     *
     * @param infoList
     */
    public synchronized void add(List<Customer> infoList) {

        long startTime = System.currentTimeMillis();

        // Stays false unless at least one insert returns a row id, so the callback fires only when
        // a row was really written.
        boolean isHasChanged = false;
        SQLiteDatabase db = getDatabase();
        try {
            // 手动设置开始事务
            db.beginTransaction();
            // Deletes every row before inserting, so add replaces the cache rather than merging
            // into it; an empty list leaves the table empty.
            clear();
            for (Customer info : infoList) {
                // Customers of type 2 are not cached.
                if (info.getCustomerType() != 2) {
                    ContentValues values = customerToContentValus(info);
                    long result = db.insert(TableName, null, values);
                    // SQLiteDatabase.insert returns -1 on failure, so only a real row id counts as
                    // a change.
                    if (result > 0) {
                        isHasChanged = true;
                    }
                }
            }
            // Without this mark, endTransaction rolls back every insert; any Throwable skips it
            // and so discards the whole batch.
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            close();
        }
        long endTime = System.currentTimeMillis();
        Logger.i(this, "add use time:" + (endTime - startTime));
        // The callback runs only after the transaction has ended, so listeners reading the table
        // see the committed rows.
        if (isHasChanged) {
            dataChandedCallback();
        }

    }

    /**
     * Empties the table and notifies listeners; add uses it to start each batch from an empty
     * cache.
     */
    private synchronized void clear() {
        try {
            SQLiteDatabase db;
            // Repeats getDatabase until it returns a non-null handle.
            do {
                db = getDatabase();
            } while (db == null);

            db.execSQL("delete from " + TableName);
            dataChandedCallback();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
    }

    /**
     * 返回数据量大小
     *
     * @return
     */
    public synchronized int getCount() {
        // Stays 0 if the query fails or returns no row.
        int count = 0;
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        try {
            // count(*) yields exactly one row whose first column is the row count.
            cursor = db.rawQuery("select count(*) from " + TableName, null);
            if (cursor != null && cursor.moveToNext()) {
                count = cursor.getInt(0);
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
     * 根据客户ID查询客户资料
     *
     * @param customerID
     * @return
     */
    public synchronized Customer getCustomerById(int customerID) {
        Cursor cursor = null;
        Customer customer = null;
        try {
            SQLiteDatabase db = getDatabase();
            // The int id is bound as text, so 42 becomes "42"; the method returns null when no row
            // matches.
            cursor = db.rawQuery("select * from " + TableName + " where cid = ?", new String[]{customerID + ""});
            // Only the first matching row is read.
            if (cursor.moveToNext()) {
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
     * 根据客户电话查询客户资料
     *
     * @param cphone
     * @return
     */
    public synchronized Customer getCustomerByPhone(String cphone) {
        Cursor cursor = null;
        Customer customer = null;
        try {
            SQLiteDatabase db = getDatabase();
            // Exact phone match, unlike the substring match in fuzzyQuery.
            cursor = db.rawQuery("select * from " + TableName + " where cphone = ?", new String[]{cphone});
            if (cursor.moveToNext()) {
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
     * 查询在库与否
     *
     * @param cid
     * @return
     */
    public synchronized boolean isExit(int cid) {
        int count = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabase();
            cursor = db.rawQuery("select cid from " + TableName + " where cid = ?",
                    new String[]{cid + ""});
            // Counts the rows with this cid; a query error leaves the count at 0, so the method
            // returns false.
            count = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            close();
        }

        return count > 0;

    }

    /**
     * 更新意向度
     *
     * @param cid
     * @param intention
     * @return
     */
    public synchronized int updateIntention(int cid, String intention) {
        // Returns the number of rows changed, which is 0 when the cid is not cached; it sends no
        // change callback, and errors are not caught here.
        SQLiteDatabase db = getDatabase();
        ContentValues values = new ContentValues();
        values.put("intention", intention);
        int ret = db.update(TableName, values, "cid = ?", new String[]{cid + ""});
        close();
        return ret;
    }

    /**
     * 更新客户基本资料
     *
     * @param customer
     */
    public synchronized void updateBaseInfo(Customer customer) {
        // Same update, with listeners notified when a row changes.
        updateBaseInfo(customer, true);
    }

    /**
     * 更新客户基本资料
     *
     * @param customer
     */
    public synchronized void updateBaseInfo(Customer customer, boolean isUpate) {

        // When isUpate is false the row is still updated but dataChandedCallback is not called.
        boolean changed = false;
        SQLiteDatabase db = getDatabase();
        try {

            ContentValues values = new ContentValues();
            // A null note name leaves the note and note-pinyin columns untouched; an empty note
            // name is stored as empty, but its pinyin is built from the customer name instead.
            if (customer.getCustomerNoteName() != null) {
                String tempName = "";
                if ("".equals(customer.getCustomerNoteName())) {
                    tempName = customer.getCustomerName();
                } else {
                    tempName = customer.getCustomerNoteName();
                }
                String notepinyinad = PinyinUtil.toPinyinAd(tempName);
                String notepinyinfirst = PinyinUtil.toPinyinFirst(tempName);
                String notepinyinall = PinyinUtil.toPinyinAll(tempName);
                values.put("cnotename", customer.getCustomerNoteName());
                values.put("notepinyinad", notepinyinad);
                values.put("notepinyinfirst", notepinyinfirst);
                values.put("notepinyinall", notepinyinall);
            }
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
            // A negative value leaves the stored carhavestate as it is.
            if (customer.getCarhavestate() >= 0) {
                values.put("carhavestate", customer.getCarhavestate());
            }
            // These three state fields are written whatever their values.
            values.put("carnumstate", customer.getCarnumstate());
            values.put("cartypestate", customer.getCartypesate());
            values.put("drivingstate", customer.getDrivingstate());

            if (values.size() > 0) {
                // The update is keyed by cid; ret is the number of rows changed, so a cid that is
                // not cached gives 0 and no callback.
                int ret = db.update(TableName, values, "cid = ?",
                        new String[]{customer.getCustomerId() + ""});
                if (ret > 0) {
                    changed = true;
                }
            }

            if (changed && isUpate) {
                dataChandedCallback();
            }

        } catch (Exception e) {
            // Errors are logged and swallowed, so callers get no signal of failure.
            Logger.i(getClass(), e);
        } finally {
            close();
        }
    }

    /**
     * 查询所有数据
     *
     * @return
     */
    public synchronized List<Customer> getAll() {
        Cursor cursor = null;
        List<Customer> all = new ArrayList<Customer>();
        try {
            // Rows come back newest first by contacttime.
            cursor = getDatabase().rawQuery("select * from " + TableName + " order by contacttime desc", null);

            while (cursor.moveToNext()) {
                Customer detail = cursorToCustomer(cursor);
                all.add(detail);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            close();
        }
        return all;
    }

    /**
     * 分页查询客户资料
     *
     * @param pageindex
     * @param pagesize
     * @return
     */
    public synchronized List<Customer> getPendingPageList(int pageindex, int pagesize) {
        List<Customer> customerList = new ArrayList<Customer>();
        // A negative page index or a page size under 1 returns an empty list without opening the
        // database.
        if (pageindex < 0 || pagesize < 1) {
            return customerList;
        }
        // Zero-based paging: pageindex 2 with pagesize 20 gives starindex 40, and "limit 40,20"
        // returns rows 41 to 60.
        int starindex = pageindex * pagesize;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabase();
            cursor = db.rawQuery("select * from " + TableName + " order by contacttime desc limit " + starindex + "," + pagesize, null);
            while (cursor.moveToNext()) {
                Customer customer = cursorToCustomer(cursor);
                customerList.add(customer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            close();
        }

        return customerList;

    }

    /**
     * Builds a Customer from the cursor's current row, reading each column by name, so column
     * order in the query does not matter.
     */
    private Customer cursorToCustomer(Cursor cursor) {
        Customer info = new Customer();
        info.setCustomerId(cursor.getInt(cursor.getColumnIndex("cid")));
        info.setCustomerName(cursor.getString(cursor.getColumnIndex("cname")));
        info.setContacttime(cursor.getLong(cursor.getColumnIndex("datetime")));
        info.setPhoneAttribute(cursor.getString(cursor.getColumnIndex("phoneattribute")));
        info.setSpec(cursor.getString(cursor.getColumnIndex("spec")));
        info.setCustomerNoteName(cursor.getString(cursor.getColumnIndex("cnotename")));
        // Replaces the time set from "datetime" two lines above, so the value stored in
        // contacttime is the one kept.
        info.setContacttime(cursor.getLong(cursor.getColumnIndex("contacttime")));
        info.setContactday(cursor.getLong(cursor.getColumnIndex("contactday")));
        info.setCustomerPhone(cursor.getString(cursor.getColumnIndex("cphone")));
        info.setCustomerType(cursor.getInt(cursor.getColumnIndex("ctype")));
        info.setPinyinad(cursor.getString(cursor.getColumnIndex("pinyinad")));
        info.setPinyinall(cursor.getString(cursor.getColumnIndex("pinyinall")));
        info.setPinyinfirt(cursor.getString(cursor.getColumnIndex("pinyinfirst")));
        info.setNotepinyinad(cursor.getString(cursor.getColumnIndex("notepinyinad")));
        info.setNotepinyinall(cursor.getString(cursor.getColumnIndex("notepinyinall")));
        info.setNotepinyinfirt(cursor.getString(cursor.getColumnIndex("notepinyinfirst")));
        info.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
        info.setMarklevel(cursor.getInt(cursor.getColumnIndex("marklevel")));
        info.setForecastlevel(cursor.getInt(cursor.getColumnIndex("forecastlevel")));
        info.setState(cursor.getInt(cursor.getColumnIndex("state")));
        info.setLastFollowup(cursor.getString(cursor.getColumnIndex("lastfollowup")));
        info.setCustomerHomeTel(cursor.getString(cursor.getColumnIndex("hometel")));
        info.setCustomerQQ(cursor.getString(cursor.getColumnIndex("qq")));
        info.setCustomerwenxin(cursor.getString(cursor.getColumnIndex("weixin")));
        info.setBudget(cursor.getString(cursor.getColumnIndex("budget")));
        info.setCarhavestate(cursor.getInt(cursor.getColumnIndex("carhavestate")));
        info.setCarnumstate(cursor.getInt(cursor.getColumnIndex("carnumstate")));
        info.setCartypesate(cursor.getInt(cursor.getColumnIndex("cartypestate")));
        info.setDrivingstate(cursor.getInt(cursor.getColumnIndex("drivingstate")));
        return info;
    }

    /**
     * Maps a Customer to a full row, including cid, for insertion by add.
     */
    private ContentValues customerToContentValus(Customer info) {
        ContentValues values = new ContentValues();
        values.put("cid", info.getCustomerId());
        values.put("cname", info.getCustomerName());
        values.put("cnotename", info.getCustomerNoteName());
        values.put("ctype", info.getCustomerType());
        // datetime and contacttime both receive getContacttime(), so rows written by add hold the
        // same value in both columns.
        values.put("datetime", info.getContacttime());
        values.put("cphone", info.getCustomerPhone());
        values.put("contacttime", info.getContacttime());
        values.put("contactday", info.getContactday());
        values.put("phoneattribute", info.getPhoneAttribute());
        values.put("spec", info.getSpec());
        values.put("sex", info.getSex());
        values.put("marklevel", info.getMarklevel());
        values.put("forecastlevel", info.getForecastlevel());
        values.put("state", info.getState());
        values.put("lastfollowup", info.getLastFollowup());
        values.put("pinyinad", info.getPinyinad());
        values.put("pinyinfirst", info.getPinyinfirt());
        values.put("pinyinall", info.getPinyinall());
        values.put("notepinyinad", info.getNotepinyinad());
        values.put("notepinyinfirst", info.getNotepinyinfirt());
        values.put("notepinyinall", info.getNotepinyinall());
        values.put("hometel", info.getCustomerHomeTel());
        values.put("qq", info.getCustomerQQ());
        values.put("weixin", info.getCustomerwenxin());
        values.put("budget", info.getBudget());
        values.put("carhavestate", info.getCarhavestate());
        values.put("carnumstate", info.getCarnumstate());
        values.put("cartypestate", info.getCartypesate());
        values.put("drivingstate", info.getDrivingstate());
        return values;
    }

    /**
     * 删除指定数据
     *
     * @param cid
     * @return
     */
    public synchronized int remove(int cid) {
        int ret = 0;
        SQLiteDatabase db = getDatabase();
        try {
            // Returns the number of rows deleted; listeners are notified only when it is above 0.
            ret = db.delete(TableName, "cid = ?", new String[]{cid + ""});
            if (ret > 0) {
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
     * 删除指定数据
     *
     * @param cphone
     * @return
     */
    public synchronized int remove(String cphone) {
        int ret = 0;
        SQLiteDatabase db = getDatabase();
        try {
            // Deletes every row with this exact phone number and returns how many were removed.
            ret = db.delete(TableName, "cphone = ?", new String[]{cphone});
            if (ret > 0) {
                dataChandedCallback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
        return ret;
    }

}
