/*
 * Base for activities that runs static UI setup inside setContentView, tracks whether the activity
 * is in the foreground, and reports page lifecycle and errors to Umeng analytics. Network calls go
 * through one HttpRequest, created on the first doGetRequest or doPostRequest. Its listener
 * forwards results to the abstract onRequestSucceed and onRequestError. A return code of -200 is
 * caught first and shows the shared RemoteLoginDialog instead, and only while isRunning is true.
 */
package com.calbedor.dealers.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.util.UMHelper;
import com.calbedor.dealers.volley.HttpRequest;
import com.calbedor.dealers.volley.RequestError;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.JsonParser;
import com.calbedor.dealers.widget.RemoteLoginDialog;
import com.calbedor.dealers.widget.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public abstract class BaseActivity extends Activity implements
		 View.OnClickListener {

	private HttpRequest httpRequest;

	/**
	 * True between onResume and onPause; it gates the remote-login dialog so the dialog is shown
	 * only for a foreground activity.
	 */
	private boolean isRunning = false;

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// fillStaticUI runs after super.setContentView so its views can be found. Any exception is
		// printed and sent as UI_ERROR instead of crashing the activity.
		try {
			fillStaticUI();
		} catch (Exception e) {
			e.printStackTrace();
			// 提交友盟错误
			submitUMError(ErrorCode.UI_ERROR);
		}
	}

	protected void fillStaticUI() {
	}

	protected void doGetRequest(int requestCode, String url,
			Class<? extends JsonParser> jsonParserClazz) {
		// Passing an empty array rather than nothing keeps objs non-null in the callbacks.
		doGetRequest(requestCode, url, jsonParserClazz, new Object[] {});
	}

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    return super.dispatchTouchEvent(ev);
  }

	protected void doGetRequest(int requestCode, String url,
			Class<? extends JsonParser> jsonParserClazz, Object... objs) {

		// Every request first makes sure the shared HttpRequest exists; later calls reuse the same
		// instance and listener.
		initHttpRequest();

		httpRequest.doGetRequest(requestCode, url, jsonParserClazz, objs);
	}

	protected void doPostRequest(int requestCode, String url,
			Map<String, Object> params,
			Class<? extends JsonParser> jsonParserClazz) {
		doPostRequest(requestCode, url, params, jsonParserClazz, new Object[] {});
	}

	protected void doPostRequest(int requestCode, String url,
			Map<String, Object> params,
			Class<? extends JsonParser> jsonParserClazz, Object... objs) {

		initHttpRequest();

		httpRequest.doPostRequest(requestCode, url, params, jsonParserClazz,
				objs);
	}

	/**
	 * 提交友盟错误代码
	 */
	public void submitUMError(int errorCode) {
		// All cases use the same event id with a different label. An unknown code is sent as its
		// decimal text, for example 500 becomes "500".
		switch (errorCode) {
		case ErrorCode.NETWORK_ERROR:
			UMHelper.onEvent(this, "Click_NetError",
					"网络不给力，请稍后再试");
			break;
		case ErrorCode.JSON_ERROR:
			UMHelper.onEvent(this, "Click_NetError",
					"Json错误");
			break;
		case ErrorCode.UI_ERROR:
			UMHelper.onEvent(this, "Click_NetError",
					"UI错误");
			break;

		default:
			UMHelper.onEvent(this, "Click_NetError", errorCode + "");
			break;
		}
	}

	/**
	 * 网络不给力，请稍后再试
	 */
	public void toastNoneNetwork() {
		ToastHelper.show("网络不给力，请稍后再试");
	}

	public void toast(String content) {
		// An empty string shows nothing; a null content throws NullPointerException at length().
		if (content.length() > 0) {
			ToastHelper.show(content);
		}
	}

	/**
	 * Subclasses may throw from either callback; the listener in initHttpRequest catches the
	 * exception and prints it.
	 */
	protected abstract void onRequestSucceed(int requestCode,
			Response response, Object[] objs) throws Exception;

	protected abstract void onRequestError(int requestCode, int returnCode,
			String msg, Object[] objs) throws Exception;

	@Override
	protected void onResume() {
		// Set before the superclass call, so the flag is already true for work done in subclass
		// onResume.
		isRunning = true;

		super.onResume();

		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

		isRunning = false;
		MobclickAgent.onPause(this);
	}

	/**
	 * Synchronized so that concurrent first calls cannot both create an HttpRequest.
	 */
	private synchronized void initHttpRequest() {
		if (httpRequest == null) {
			httpRequest = new HttpRequest(this,
					new HttpRequest.RequestListener() {

						@Override
						public void onRequestSucceed(int requestCode,
								Response response, Object... objs) {
							// -200 never reaches the subclass. If the activity is not running, the
							// response is dropped with no dialog and no callback.
							if (response.getReturnCode() == -200) {
								Logger.e(BaseActivity.this, "执行异地登录操作");
								if (isRunning) {
									RemoteLoginDialog.getInstance(
											BaseActivity.this).setMsg(
											response.getMessage());
									RemoteLoginDialog.getInstance(
											BaseActivity.this)
											.setOnReLoginOKListener(
													new RemoteLoginDialog.OnReLoginOKListener() {

														@Override
														public void onOkClick() {
															// OK sends the logout broadcast before finishing
															// this activity, so receivers hear it even as the
															// screen closes.
															Intent it = new Intent();
															it.setAction("com.calbedor.dealer.Logout");
															sendBroadcast(it);
															
															finish();
														}
													});
									RemoteLoginDialog.getInstance(
											BaseActivity.this).show();
								}
							} else {
								// Every other return code, zero or not, goes to onRequestSucceed;
								// subclasses must check getReturnCode themselves.
								try {
									BaseActivity.this.onRequestSucceed(requestCode, response,
											objs);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onRequestError(int requestCode,
								RequestError error, Object... objs) {
							try {
								// NETWORK_ERROR and JSON_ERROR each reach the subclass with
								// returnCode -1 and a fixed message; any other RequestError value
								// triggers no callback.
								switch (error) {
								case NETWORK_ERROR:
									submitUMError(ErrorCode.NETWORK_ERROR);
									BaseActivity.this.onRequestError(requestCode, -1,
											"网络不给力，请稍后再试",
											objs);
									break;
								case JSON_ERROR:
									submitUMError(ErrorCode.JSON_ERROR);
									BaseActivity.this.onRequestError(requestCode, -1,
											"数据解析错误!", objs);
									break;
								default:
									break;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		}
	}
}
