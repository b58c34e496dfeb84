/*
 * Synchronizes the contact list from the server into ContactDb page by page. start requests page
 * 1; its reply sets the page count, then requests run from both ends, forward through pageNext
 * (LOADORDER) and backward through task (LOADINVERTED), until pageIndex reaches pageLast. Each
 * page's records are written on a thread pool, and each finished write posts PageDone to handler,
 * which counts pages and reports progress or success. Any server, transport or database failure
 * posts Error, which clears the contacts or restores the previous update time and marks the load
 * as failed. All paging state lives in the singleton's fields and is shared between these
 * callbacks.
 */
package com.calbedor.dealers.handler;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.calbedor.dealers.base.MyApplication;
import com.calbedor.dealers.db.ContactDb;
import com.calbedor.dealers.entity.BaseDataResult;
import com.calbedor.dealers.entity.ContactDataResult;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.ui.tabs.customer.entity.ContactCustomerJsonParser;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.util.LoadContactSp;
import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.volley.HttpRequest;
import com.calbedor.dealers.volley.RequestError;
import com.calbedor.dealers.volley.entry.Response;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SyncContactsHandler implements HttpRequest.RequestListener {
	/**
	 * Request codes: the first page, the forward chain and the backward chain; loadData uses them
	 * to decide which chain continues.
	 */
	private final static int LOADFIRST = 0;
	private final static int LOADORDER = 1;
	private final static int LOADINVERTED = 2;
	/**
	 * Message codes handled by handler: a stored page, or a failure whose code and text travel in
	 * the Bundle.
	 */
	private final static int PageDone = 0xAA;
	private final static int Error = 0xFF;
	/**
	 * Highest page requested by the forward chain; pageNext advances it.
	 */
	private int pageIndex = 0; // 当前页
	private int pageCount = 0;
	/**
	 * Number of pages stored so far; success is reported when it equals pageCount.
	 */
	private int progress = 0;
	/**
	 * Next page the backward chain will request; set to pageCount by the first reply and
	 * decremented after each backward request.
	 */
	private int pageLast = 0; // 最后一页
	/**
	 * Last successful load time formatted as text and sent with every page request.
	 */
	private String lastUpdateTime = "";
	private ExecutorService threadPool;
	private static SyncContactsHandler sInstance;
	/**
	 * True when the database had no update time, so rows of updatetype 1 are inserted instead of
	 * updated.
	 */
	private boolean isLoadAll = false;
	/**
	 * Guards start against a second concurrent sync; cleared only by the final PageDone or by
	 * Error.
	 */
	private boolean isLoading = false;

	private OnSyncStateChangedListener mCallback;

	public interface OnSyncStateChangedListener {
		public void onSyncStateChanged(int total, int progress);

		public void onSyncSuccess();

		public void onSyncError(int errorCode, String errorMsg);
	}

	public boolean getIsLoading() {
		return isLoading;
	}

	public void setOnSyncStateChangedListener(
			OnSyncStateChangedListener callback) {
		mCallback = callback;
	}
	
	public void reSetOnSyncStateChgangedListener(){
		mCallback = null;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		// Runs on the looper of the thread that built the singleton, so the page counter and the
		// callbacks are only touched there.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case Error:
				try {
					Bundle b = msg.getData();
					int errorCode = b.getInt("ErrorCode");
					String errorMsg = b.getString("ErrorMsg");
					if (mCallback != null) {
						mCallback.onSyncError(errorCode, errorMsg);
					}
					// With no previous successful load (time 0) the partial data is wiped;
					// otherwise the database's update time is set back to the last successful load
					// time.
					if (LoadContactSp.getInstance(MyApplication.getInstance())
							.getLastLoadTime() == 0) {
						ContactDb.getInstance().clear();
					} else {
						ContactDb.getInstance()
								.updateLastUpateTime(
										LoadContactSp.getInstance(
												MyApplication.getInstance())
												.getLastLoadTime());
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					LoadContactSp.getInstance(MyApplication.getInstance())
							.setLoadsucceed(false);
					isLoading = false;
				}

				break;
			case PageDone:
				progress++;
				// With pageCount 3, the third PageDone succeeds; the timestamp saved comes from
				// whichever page finished storing last.
				if (pageCount == progress) {
					LoadContactSp.getInstance(MyApplication.getInstance())
							.setLoadsucceed(true);
					long newlastupdatetime = Long.parseLong(msg.obj.toString());
					LoadContactSp
							.getInstance(MyApplication.getInstance())
							.setLastLoadTime(newlastupdatetime);
					isLoading = false;
					if (mCallback != null) {
						mCallback.onSyncSuccess();
					}

				} else {
					if (mCallback != null) {
						mCallback.onSyncStateChanged(pageCount, progress);
					}
				}
				break;
			}
		}
	};

	private HttpRequest httpRequest;

	private SyncContactsHandler() {
		// Pool size scales with cores, e.g. 4 cores give 4 * 3 + 2 = 14 threads for database
		// writes.
		int threadCount = Runtime.getRuntime().availableProcessors() * 3 + 2;
		threadPool = Executors.newFixedThreadPool(threadCount);
		httpRequest = new HttpRequest(MyApplication.getInstance(), this);
	}

	public static SyncContactsHandler getInstance() {
		if (sInstance == null) {
			sInstance = new SyncContactsHandler();
		}
		return sInstance;
	}

	/**
	 * clear Instance
	 */
	private void resetInstance() {
		sInstance = null;
		httpRequest = null;
		threadPool = null;
	}

	public void start() {
		if (!isLoading) {
			pageIndex = 1;
			progress = 0;
			isLoadAll = false;
			isLoading = true;
			// No stored update time means a full load: the table is cleared first and incoming
			// rows are added rather than updated.
			if (ContactDb.getInstance().getLatestUpdateTime() == 0) {
				isLoadAll = true;
				ContactDb.getInstance().clear();
			}

			Logger.e(getClass(),LoadContactSp.getInstance(
					MyApplication.getInstance()).lastLoadTime);
			
			// A stored time of 0 formats as the epoch in the device's time zone, giving an
			// all-records request.
			lastUpdateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(LoadContactSp.getInstance(
							MyApplication.getInstance()).getLastLoadTime());
			request();
		}

	}

	private void request() {

		httpRequest.doGetRequest(LOADFIRST, UrlHelper.makeSyncContactUrl(
				lastUpdateTime, pageIndex),
				ContactCustomerJsonParser.class, 90000);
	}

	private void pageNext() {
		if (pageIndex < pageLast) {
			pageIndex++;
			Logger.i(this, "页码" + pageIndex);
			httpRequest.doGetRequest(LOADORDER, UrlHelper.makeSyncContactUrl(
					lastUpdateTime, pageIndex),
					ContactCustomerJsonParser.class, 90000);
		}
	}

	@Override
	public void onRequestSucceed(int requestCode, Response response,
			Object... objs) {

		// A non-zero return code is turned into an Error message carrying the server's code and
		// message.
		if (response.getReturnCode() == 0) {
			switch (requestCode) {
			case LOADFIRST:
				loadData(LOADFIRST, response);
				break;
			case LOADORDER:
				loadData(LOADORDER, response);
				break;
			case LOADINVERTED:
				loadData(LOADINVERTED, response);
				break;
			}
		} else {
			Logger.e(getClass().getSimpleName(), response.getMessage());
			Bundle b = new Bundle();
			b.putInt("ErrorCode", response.getReturnCode());
			b.putString("ErrorMsg", response.getMessage());
			Message m = handler.obtainMessage(Error);
			m.setData(b);
			m.sendToTarget();
		}
	}

	@Override
	public void onRequestError(int requestCode, RequestError error,
			Object... objs) {
		// Transport failures are reported with code 500 and the RequestError name as the message.
		switch (requestCode) {

		case LOADFIRST:
		case LOADORDER:
		case LOADINVERTED:
			Bundle b = new Bundle();
			b.putInt("ErrorCode", 500);
			b.putString("ErrorMsg", error.toString());
			Message m = handler.obtainMessage(Error);
			m.setData(b);
			m.sendToTarget();
			break;
		}
	}

	private void loadData(int pageselect, Response response) {
		@SuppressWarnings("unchecked")
		BaseDataResult<ContactDataResult<Customer>> cdjr = (BaseDataResult<ContactDataResult<Customer>>) response
				.getResult();
		long newlastupdatetime = cdjr.getLastupdatetime();
		// Only the first page sets the totals, which the forward and backward chains then share.
		if (pageselect == LOADFIRST) {
			pageCount = cdjr.getPagecount();
			pageLast = pageCount;
		}
		List<ContactDataResult<Customer>> cdrl = cdjr.getResourceList();
		incrementstore(cdrl, newlastupdatetime);
		// The first page starts both chains, forward pages continue only the forward chain and
		// backward pages only the backward chain.
		if (pageselect != LOADINVERTED)
			pageNext();
		if (pageselect != LOADORDER) {
			handler.post(task);
		}
	}

	/**
	 * Posted through handler rather than run directly, so it reads pageIndex after pageNext has
	 * already advanced it; with 5 pages, page 1 leads to requests for pages 2 and 5, and pageLast
	 * becomes 4.
	 */
	Runnable task = new Runnable() {
		@Override
		public void run() {
			if (pageIndex < pageLast) {
				Logger.i(this, "这是另外一个线程请求");
				Logger.i(this, "页码" + pageLast);
				httpRequest.doGetRequest(LOADINVERTED, UrlHelper
						.makeSyncContactUrl(lastUpdateTime, pageLast),
						ContactCustomerJsonParser.class, 90000);

				pageLast--;
			}
		}
	};

	/**
	 * 增量存储数据库
	 * 
	 * @param cdrl
	 * @param newlastupdatetime
	 */
	private void incrementstore(
			final List<ContactDataResult<Customer>> cdrl,
			final long newlastupdatetime) {
		// Database writes run on the pool so the response callback returns at once; writes from
		// different pages can finish in any order.
		if (!threadPool.isShutdown()) {
			threadPool.submit(new Runnable() {

				@Override
				public void run() {
					try {
						for (int i = 0; i < cdrl.size(); i++) {
							ContactDataResult<Customer> pdr = cdrl.get(i);
							int updatatype = pdr.getUpdatatype();
							List<Customer> custList = pdr.getDataList();
							if (custList.size() > 0) {
								// updatetype 1 adds or updates and 0 deletes; empty lists and
								// other type values are skipped.
								switch (updatatype) {
								case 1:
									if (isLoadAll) {
										ContactDb.getInstance().add(custList,
												newlastupdatetime); // 增
									} else {
										ContactDb.getInstance().update(custList,
												newlastupdatetime); // 改
									}
									break;
								case 0:
									ContactDb.getInstance().delete(custList,
											newlastupdatetime); // 删
									break;
								}
							}
						}
						// The page counts as done only after all its rows are written; the page's
						// update time rides along in Message.obj.
						handler.obtainMessage(PageDone,
								newlastupdatetime).sendToTarget();
					} catch (Throwable t) {
						// Any failure while storing is reported as code 501 with the exception's
						// message.
						Logger.e(getClass().getSimpleName(), t.toString());
						Bundle b = new Bundle();
						b.putInt("ErrorCode", 501);
						b.putString("ErrorMsg", t.getMessage());
						Message m = handler.obtainMessage(Error);
						m.setData(b);
						m.sendToTarget();
					}
				}
			});
		}
	}
}
