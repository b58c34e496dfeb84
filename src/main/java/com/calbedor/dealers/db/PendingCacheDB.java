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

    private static final String TableName = "pendingcache";
    private static PendingCacheDB sInstance = null;

    private PendingCacheDB() {
    }

    /**
     * 单例
     *
     * @return
     */
    public static synchronized PendingCacheDB getInstance() {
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
        boolean isPhone = TextUtils.isDigitsOnly(key);
        List<Customer> phones = new ArrayList<Customer>();

        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;

        String key1 = "%" + key + "%";
        try {
            if (isPhone) {
                cursor = db.rawQuery("select * from " + TableName + " where cphone like ? limit 0,50", new String[]{key1});
            } else {
                cursor = db.rawQuery("select * from " + TableName + " where cnotename like ? or pinyinad like ? or pinyinall like ? or notepinyinad like ? or notepinyinall like ? or cname like ? limit 0,50", new String[]{key1, key1, key1, key1, key1, key1});
            }
            while (cursor != null && cursor.moveToNext()) {
                Customer phoneDetail = cursorToCustomer(cursor);
                phones.add(phoneDetail);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            close();
        }
        return phones;
    }

    /**
     * 批量添加
     *
     * @param infoList
     */
    public synchronized void add(List<Customer> infoList) {

        long time1 = System.currentTimeMillis();

        boolean isHasChanged = false;
        SQLiteDatabase db = getDatabase();
        try {
            // 手动设置开始事务
            db.beginTransaction();
            clear();
            for (Customer info : infoList) {
                if (info.getCustomerType() != 2) {
                    ContentValues values = customerToContentValus(info);
                    long result = db.insert(TableName, null, values);
                    if (result > 0) {
                        isHasChanged = true;
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            close();
        }
        long time2 = System.currentTimeMillis();
        Logger.i(this, "add use time:" + (time2 - time1));
        if (isHasChanged) {
            dataChandedCallback();
        }

    }

    private synchronized void clear() {
        try {
            SQLiteDatabase db;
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
        int count = 0;
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        try {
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
            cursor = db.rawQuery("select * from " + TableName + " where cid = ?", new String[]{customerID + ""});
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
        updateBaseInfo(customer, true);
    }

    /**
     * 更新客户基本资料
     *
     * @param icustomerWitoutNum
     */
    public synchronized void updateBaseInfo(Customer icustomerWitoutNum, boolean isUpate) {

        boolean changed = false;
        SQLiteDatabase db = getDatabase();
        try {

            ContentValues values = new ContentValues();
            if (icustomerWitoutNum.getCustomerNoteName() != null) {
                String tempName = "";
                if ("".equals(icustomerWitoutNum.getCustomerNoteName())) {
                    tempName = icustomerWitoutNum.getCustomerName();
                } else {
                    tempName = icustomerWitoutNum.getCustomerNoteName();
                }
                String notepinyinith = PinyinUtil.toPinyinAd(tempName);
                String notepinyintwo = PinyinUtil.toPinyinFirst(tempName);
                String notepinyinthe = PinyinUtil.toPinyinAll(tempName);
                values.put("cnotename", icustomerWitoutNum.getCustomerNoteName());
                values.put("notepinyinad", notepinyinith);
                values.put("notepinyinfirst", notepinyintwo);
                values.put("notepinyinall", notepinyinthe);
            }
            values.put("sex", icustomerWitoutNum.getSex());
            if (icustomerWitoutNum.getCustomerHomeTel() != null) {
                values.put("hometel", icustomerWitoutNum.getCustomerHomeTel());
            }

            if (icustomerWitoutNum.getCustomerQQ() != null) {
                values.put("qq", icustomerWitoutNum.getCustomerQQ());
            }
            if (icustomerWitoutNum.getCustomerwenxin() != null) {
                values.put("weixin", icustomerWitoutNum.getCustomerwenxin());
            }
            if (icustomerWitoutNum.getBudget() != null) {
                values.put("budget", icustomerWitoutNum.getBudget());
            }
            if (icustomerWitoutNum.getCarhavestate() >= 0) {
                values.put("carhavestate", icustomerWitoutNum.getCarhavestate());
            }
            values.put("carnumstate", icustomerWitoutNum.getCarnumstate());
            values.put("cartypestate", icustomerWitoutNum.getCartypesate());
            values.put("drivingstate", icustomerWitoutNum.getDrivingstate());

            if (values.size() > 0) {
                int ret = db.update(TableName, values, "cid = ?",
                        new String[]{icustomerWitoutNum.getCustomerId() + ""});
                if (ret > 0) {
                    changed = true;
                }
            }

            if (changed && isUpate) {
                dataChandedCallback();
            }

        } catch (Exception e) {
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
        if (pageindex < 0 || pagesize < 1) {
            return customerList;
        }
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

    private Customer cursorToCustomer(Cursor cursor) {
        Customer info = new Customer();
        info.setCustomerId(cursor.getInt(cursor.getColumnIndex("cid")));
        info.setCustomerName(cursor.getString(cursor.getColumnIndex("cname")));
        info.setContacttime(cursor.getLong(cursor.getColumnIndex("datetime")));
        info.setPhoneAttribute(cursor.getString(cursor.getColumnIndex("phoneattribute")));
        info.setSpec(cursor.getString(cursor.getColumnIndex("spec")));
        info.setCustomerNoteName(cursor.getString(cursor.getColumnIndex("cnotename")));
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

    private ContentValues customerToContentValus(Customer info) {
        ContentValues values = new ContentValues();
        values.put("cid", info.getCustomerId());
        values.put("cname", info.getCustomerName());
        values.put("cnotename", info.getCustomerNoteName());
        values.put("ctype", info.getCustomerType());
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
