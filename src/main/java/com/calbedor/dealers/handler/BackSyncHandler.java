/*
 * Uploads contact and follow-up records that were kept locally while their requests could not go
 * through, and keeps retrying on a timer. The registered network listener drives the cycle: losing
 * the network calls stop(), and regaining it calls start() if the last login is recent and
 * something is queued. start() hands one SyncRunnable to a single-thread pool and schedules
 * TimerRunnable; each finished pass schedules the timer again, and the timer ends the cycle once
 * all four queue tables are empty. The Handler's Start and Stop messages toggle SyncButton and the
 * isRunning flag, which the worker also writes.
 */
package com.calbedor.dealers.handler;

import android.os.Handler;
import android.os.Message;

import com.calbedor.dealers.data.Constants;
import com.calbedor.dealers.data.ExceptionMgr;
import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.db.ContactBackDb;
import com.calbedor.dealers.db.FollowupDB;
import com.calbedor.dealers.db.ImportantBackDb;
import com.calbedor.dealers.db.IntentionBackDb;
import com.calbedor.dealers.entity.ContactBackEntity;
import com.calbedor.dealers.internet.NetworkStateWatcher;
import com.calbedor.dealers.internet.RequestHelper;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.ui.tabs.customer.entity.Followup;
import com.calbedor.dealers.util.LogF;
import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.widget.SyncButton;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 不访问网络的操作的回传，
 * 根据网络监听来确定何时进行统一回传
 */
public class BackSyncHandler {
    /**
     * Message codes for the Handler: Start shows the sync button as running and sets isRunning,
     * and Stop reverses both.
     */
    private final int Start = 0xaa;
    private final int Stop = 0xff;
    /**
     * Read by start() to avoid a second pass; written by SyncRunnable on the pool thread and by
     * the Handler when Start or Stop is delivered.
     */
    private boolean isRunning = false;
    /**
     * A single thread, so submitted SyncRunnable passes run one after another and never at the
     * same time.
     */
    private ExecutorService theadPool = Executors.newFixedThreadPool(1);

    private Handler handler;
    private TimerRunnable timerRunnable = new TimerRunnable();

    // 间隔多长时间进行一次回传检查
    private static final long Delay = 300 * 400l;
    // 7天未重新登录则不进行自动同步
    private static final long AutoLoginTime = 7 * 24 * 3600 * 1000l;

    /**
     * Lazily created singleton; the constructor builds the Handler, so the first getInstance()
     * call fixes which thread it runs on.
     */
    private static BackSyncHandler sInstance;
    public static BackSyncHandler getInstance() {
        if(sInstance == null) {
            sInstance = new BackSyncHandler();
        }
        return sInstance;
    }

    private BackSyncHandler() {
        // The no-argument Handler constructor binds to the current thread's Looper, so that thread
        // needs one, and SyncButton is only touched on it.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                case Start:
                    SyncButton.start();
                    isRunning = true;
                    break;
                case Stop:
                    SyncButton.stop();
                    isRunning = false;
                    break;
                }
            };
        };

        // Registered once for the life of the singleton; from here on, network changes drive
        // start() and stop().
        NetworkStateWatcher.register(mListener);
    }

    public void start() {
        if(! isRunning) {
            theadPool.submit(new SyncRunnable());
            // Delay is 300 * 400 = 120,000 ms, so the first queue check comes two minutes after a
            // pass is started.
            handler.postDelayed(timerRunnable, Delay);
        }
    }

    public void stop() {
        // isRunning is cleared through the Handler rather than directly, so it changes on the
        // Handler's thread together with SyncButton.stop().
        handler.obtainMessage(Stop).sendToTarget();

        // Cancels any pending queue check; the cycle resumes only when start() is called again or
        // a running SyncRunnable finishes and reposts the timer.
        handler.removeCallbacks(timerRunnable);
    }

    private NetworkStateWatcher.NetworkChangedListener mListener = new NetworkStateWatcher.NetworkChangedListener() {
        @Override
        public void onNetworkEnable(boolean enable) {
            // Losing the network ends the cycle at once. Regaining it starts a pass only when the
            // last login is within AutoLoginTime (7 × 24 × 3600 × 1000 = 604,800,000 ms) and the
            // contact or follow-up queue has rows.
            if (! enable) {
                stop();
            } else {
                // 判断上次登陆时间，距今在7天以内的同步
                if(System.currentTimeMillis()- AccountDB.getInstance().getLoginDate() <= AutoLoginTime) {
                    // 判断库里是否有需要回传的数据
                    if(ContactBackDb.getInstance().getCount() > 0
                            || FollowupDB.getInstance().getNeedsSyncCount() > 0) {
                        start();
                    }
                }
            }
        }
    };

    /**
     * Periodic queue check: it ends the cycle when every table is empty, and otherwise calls
     * start(), which does nothing while a pass is running, then reschedules itself Delay later.
     */
    private class TimerRunnable implements Runnable {
        @Override
        public void run() {
            // 统一都需要回传的数据
            if(ContactBackDb.getInstance().getCount()==0 && ImportantBackDb.getInstance().getCount()==0
                    && IntentionBackDb.getInstance().getCount()==0 && FollowupDB.getInstance().getNeedsSyncCount()==0) {
                stop();
                return;
            }
            // 开始进行回传
            start();
            handler.postDelayed(this, Delay);
        }
    }

    /**
     * One upload pass on the pool thread; afterwards it clears isRunning, sends Stop and schedules
     * the next queue check, which decides whether another pass is needed.
     */
    private class SyncRunnable implements Runnable {
        @Override
        public void run() {
            // Set directly here as well as through the Start message, so start() sees the pass as
            // running as soon as the worker begins.
            isRunning = true;
            sync();
            isRunning = false;

            // stop() also removes any pending timer, so the repost right after it leaves exactly
            // one check queued.
            stop();
            handler.postDelayed(timerRunnable, Delay);
        }
        private void sync() {
            // Start is handled later on the Handler's thread; the uploads below do not wait for
            // it.
            handler.obtainMessage(Start).sendToTarget();

            syncContact();

            syncFollowup();
        }

        private void syncContact() {
            // Each record is posted with a blocking call on this worker thread. Only a return code
            // of 0 deletes its row, so failed records stay queued for the next pass.
            List<ContactBackEntity> datas = ContactBackDb.getInstance().getAll();
            for(final ContactBackEntity data : datas) {
                try {
                    Logger.e(getClass(), "同步打电话发短信");
                    LogF.log(Constants.OperateType.BackUpload, BackSyncHandler.class.getSimpleName(), "客户Id"+data.getcId()+",联系类型"+data.getContactType()+",进行回传");

                    Response response = RequestHelper.getInstance().post(UrlHelper.makeHandleCustomerUrl(), contactBack2Json(data));
                    if(response.getReturnCode() == 0) {
                        // 成功
                        ContactBackDb.getInstance().delete(data.get_id());
                    }
                    System.out.println(response.getMessage());
                } catch (ExceptionMgr e) {
                    // Caught per record, so one failed request does not stop the loop over the
                    // remaining records.
                    e.printStackTrace();
                }
            }
        }

        private void syncFollowup() {
            // Same pattern as syncContact, but on success the follow-up's backflag is set to 0, in
            // memory and in FollowupDB, instead of the row being deleted.
            List<Followup> datas = FollowupDB.getInstance().getAllNeedsSyncFollowup();
            for(final Followup data : datas) {
                try {
                    Logger.i(getClass(), "同步跟进记录，区别更新和新增的：");
                    LogF.log(Constants.OperateType.BackUpload, BackSyncHandler.class.getSimpleName(), "客户Id"+data.getCid()+",跟进记录进行回传");

                    Response response = RequestHelper.getInstance().post(UrlHelper.makeUpdateFollowupUrl(), followupBack2Json(data));
                    if(response.getReturnCode() == 0) {
                        // 成功
                        data.setBackflag(0);
                        FollowupDB.getInstance().updateFollowupBackflag(0, data.getId());
                    }
                    System.out.println(response.getMessage());
                } catch (ExceptionMgr e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the request body by concatenation. interval is whole seconds since the contact, e.g.
     * a contact 90,500 ms ago gives 90500 / 1000 = 90.
     */
    private String contactBack2Json(ContactBackEntity data) {
        String json = "{";
        json += "\"_appid\":\"_app.android\",";
        json += "\"sid\":" + AccountDB.getInstance().getUserID() + ",";
        json += "\"usertoken\":\"" + AccountDB.getInstance().getUserToken() + "\",";
        json += "\"cid\":" + data.getcId() + ",";
        json += "\"interval\":" + (System.currentTimeMillis()-data.getContactTime())/1000 + ",";
        json += "\"contacttype\":" + data.getContactType();

        json += "}";

        return json;
    }

    /**
     * Same fields as contactBack2Json plus level, state, content and the remote trace id.
     * JSONObject.quote adds the surrounding quotes to content, while the other values are inserted
     * as they are.
     */
    private String followupBack2Json(Followup data) {
        String json = "{";
        json += "\"_appid\":\"_app.android\",";
        json += "\"sid\":" + AccountDB.getInstance().getUserID() + ",";
        json += "\"usertoken\":\"" + AccountDB.getInstance().getUserToken() + "\",";
        json += "\"cid\":" + data.getCid() + ",";
        json += "\"interval\":" + (System.currentTimeMillis()-data.getDatetime())/1000 + ",";
        json += "\"marklevel\":" + data.getLevel() + ",";
        json += "\"tracestate\":" + data.getState()+",";
        // 跟进内容为用户输入，需转义
        json += "\"content\":" + JSONObject.quote(data.getData()) + ",";
        json += "\"traceid\":" + data.getRemoteid();

        json += "}";

        return json;
    }
}
