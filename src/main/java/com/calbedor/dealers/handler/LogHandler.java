/*
 * Uploads locally stored log entries from the last ten days to the server in pages of 100 on a
 * background thread, and deletes entries older than thirty days on request. The worker thread
 * never calls the callback itself; it posts PROGRESS, FINISH or ERROR messages to mHandler, which
 * forwards them to whatever UploadLogCallback is set at that moment. The isRunning flag is set
 * before the worker starts and cleared in its finally block, so a call to uploadLog while an
 * upload is running does nothing. Device details are written to the log each time an upload
 * starts.
 */
package com.calbedor.dealers.handler;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.calbedor.dealers.data.Constants;
import com.calbedor.dealers.data.ExceptionMgr;
import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.db.LogDB;
import com.calbedor.dealers.entity.LogEntity;
import com.calbedor.dealers.internet.PostParamsHelper;
import com.calbedor.dealers.internet.RequestHelper;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.util.LogF;
import com.calbedor.dealers.util.SystemHelper;
import com.calbedor.dealers.volley.entry.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传日志操作
 */
public class LogHandler {


	/**
	 * Message codes sent by the upload thread and dispatched in mHandler.handleMessage.
	 */
	private static final int FINISH = 0xFF;
	private static final int ERROR = 0xAA;
	private static final int PROGRESS = 0xBB;
	
	
	/**
	 * 日志时间
	 */
	private final long SAVETIME = 30 * 24 * 60 * 60 * 1000L;
	/**
	 * 上传间隔
	 */
	private final long UPLOADTIME = 10 * 24 * 60 * 60 * 1000L;
	
	private boolean isRunning;
	
	private UploadLogCallback mCallback;
	
	public void setUploadCallback(UploadLogCallback callback){
		mCallback = callback;
	}
	
	/**
	 * 操作过程同步回调
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		// Runs on the looper of the thread that constructed the singleton, since the Handler is
		// created without an explicit looper; if no callback is set, the message is dropped.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case PROGRESS:
				if (mCallback != null) {
					ProgressData pd = (ProgressData) msg.obj;
					mCallback.onProgress(pd.total, pd.progress);
				}
				break;
				
			case FINISH:
				if (mCallback != null) {
					mCallback.onFinish();
				}
				break;

			case ERROR:
				if (mCallback != null) {
					mCallback.onError(msg.obj.toString());
				}
				break;
				
			default:
				break;
			}
		};
	};

	private static LogHandler sInstance = null;

	private LogHandler() {
		isRunning = false;
	}

	/**
	 * Lazy singleton; the first caller's thread also fixes which looper mHandler delivers
	 * callbacks on.
	 */
	public static LogHandler getInstance() {
		if (sInstance == null) {
			sInstance = new LogHandler();
		}
		return sInstance;
	}

	/**
	 * 清除日志
	 */
	public void cleanLog() {
		// Keeps thirty days of logs: SAVETIME is 2,592,000,000 ms, and everything stamped before
		// now minus that is deleted.
		long time = System.currentTimeMillis() - SAVETIME;
		LogDB.getInstance().deleteLogs(time);
	}

	/**
	 * 上传日志
	 */
	public void uploadLog() {
		if (!isRunning) {
			// The device-info entry is logged before the query, so it can be part of the batch
			// this same upload sends.
			LogF.log(Constants.OperateType.DeviceInfo, LogHandler.class.getSimpleName(), getDeviceInfo());
			
			isRunning = true;
			new Thread() {
				public void run() {
					super.run();
					boolean flag = true;
					try {
						// Only entries newer than ten days (864,000,000 ms) are selected for
						// upload.
						long time = System.currentTimeMillis() - UPLOADTIME;
						List<LogEntity> list = LogDB.getInstance().getLogs(
								time);
						System.out.println("总日志大小："+list.size());
						AccountDB.getInstance()
								.getAccount();
						JSONArray array = new JSONArray();

						int total = list.size();
						
						List<LogEntity> temp = new ArrayList<LogEntity>();
						// Ceiling division: 250 entries give 2 + 1 = 3 pages; 0 entries give 0
						// pages, the loop is skipped, flag stays true and FINISH is sent.
						int page = total / 100 + (total % 100 == 0 ? 0 : 1);
						int index = 0;
						for (int i = 0; i < page; i++) {
							temp.clear();
							// index carries over between pages, so each page takes the next
							// entries up to 100; for 250 entries the last page holds 50.
							for (int j = 0; j < 100 && index < list.size(); j++, index++) {
								temp.add(list.get(index));
							}
							
							
							
							// temp is reused, so it is serialized here with fastjson before the
							// next page clears it.
							Response response = RequestHelper.getInstance().post(UrlHelper.makeUploadLogUrl(), PostParamsHelper.makeUploadLogParam(JSON.toJSONString(temp)));
							
							// The first non-zero return code stops the remaining pages and leads
							// to an ERROR message; pages already sent are not resent.
							if(response.getReturnCode()!= 0){
								flag = false;
								break;
							}
							
							int result = response.getReturnCode();
							if (result == 0) {
								flag = true;
								// Progress is reported as (page count, pages done), e.g. (3,1),
								// (3,2), (3,3) for three pages.
								mHandler.obtainMessage(PROGRESS, new ProgressData(page, i+1)).sendToTarget();
							}
						}


						if (flag) {
							mHandler.obtainMessage(FINISH).sendToTarget();
						} else {
							mHandler.obtainMessage(ERROR, "日志上传发生错误").sendToTarget();
						}
					} catch (ExceptionMgr e) {
						e.printStackTrace();
						// ExceptionMgr messages are passed on as-is; any other Throwable is
						// reported with a fixed generic message.
						mHandler.obtainMessage(ERROR, e.getMessage()).sendToTarget();
					} catch (Throwable e) {
						e.printStackTrace();
						mHandler.obtainMessage(ERROR, "日志上传发生异常").sendToTarget();
					} finally {
						// Cleared whether the upload finished, failed or threw, so a later
						// uploadLog call can start again.
						isRunning = false;
					}
				}
			}.start();
		}
	}
	
	/**
	 * 解析返回状态信息
	 * @param str
	 * @return [0]:code and [1]:msg
	 * @throws ExceptionMgr
	 */
	private String[] parserJson(String str) throws ExceptionMgr{
		// Returns {code, message}: the literal "ServerError" maps to {"-1", "ServerError"};
		// otherwise "returncode" and "message" are read from JSON, and a parse failure becomes
		// ExceptionMgr with code 2.
		String[] result = new String[2];
		if(str.equals("ServerError")){
			result[0] = "-1";
			result[1] = "ServerError";
		}else{
			try {
				JSONObject object = new JSONObject(str);
				int code = object.getInt("returncode");
				String msg = object.getString("message");
				result[0] = code + "";
				result[1] = msg;
			} catch (JSONException e) {
				throw new ExceptionMgr(2, e);
			}
		}
		return result;
	}
	
	/**
	 * 获取设备信息
	 * @return
	 */
	private String getDeviceInfo(){
		// Builds a JSON object by concatenation, e.g.
		// {"manufacture":"X","product":"Y",...,"appversion":"1.0"}; only the last field omits the
		// trailing comma so the object closes correctly.
		String prefex = "\"";
		String middle = "\":\"";
		String suffex = "\",";
		String manufacture = prefex + "manufacture" + middle + Build.MANUFACTURER + suffex;
		String product = prefex + "product" + middle + Build.PRODUCT + suffex;
		String model = prefex + "model" + middle + Build.MODEL + suffex;
		String systemVersion = prefex + "systemversion" + middle + Build.VERSION.RELEASE + suffex;
		String appVersion =  prefex + "appversion" + middle + SystemHelper.getVersionName() + "\"";
		return "{" + manufacture + product + model + systemVersion + appVersion + "}";
	}
	
	/**
	 * 回调接口
	 */
	public interface UploadLogCallback {
		/**
		 * 上传进度回调
		 * @param total 总数
		 * @param progress 当前进度
		 */
		public void onProgress(int total, int progress);

		/**
		 * 上传结束回调
		 */
		public void onFinish();
		/**
		 * 错误回调
		 * @param msg 错误信息
		 */
		public void onError(String msg);
	}
	
	/**
	 * Payload for PROGRESS messages, carried in Message.obj from the worker thread to mHandler.
	 */
	private class ProgressData{
		int total;
		int progress;
		public ProgressData(int total , int progress){
			this.total = total;
			this.progress = progress;
		}
	}
	
}
