/*
 * Gives a popup window a way to send GET and POST requests and receive the results through the
 * abstract onRequestSucceed and onRequestError callbacks. The first request creates one
 * HttpRequest, which later requests reuse. Its listener turns network and parse failures into
 * onRequestError calls with status -1 and a fixed message. A success with return code -200 opens
 * the shared remote-login dialog instead of reaching onRequestSucceed.
 */
package com.calbedor.dealers.widget.carpicker;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.PopupWindow;

import com.calbedor.dealers.ui.base.ErrorCode;
import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.volley.HttpRequest;
import com.calbedor.dealers.volley.RequestError;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.JsonParser;
import com.calbedor.dealers.widget.RemoteLoginDialog;
import com.calbedor.dealers.widget.ToastHelper;

import java.util.Map;

public abstract class BasePopup extends PopupWindow {

	private Context context;
	/**
	 * Stays null until the first request, then serves every later request from this popup.
	 */
	private HttpRequest httpRequest;

	public BasePopup(Context context) {
		super(context);
		this.context = context;
	}

	public BasePopup(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	protected void fillStaticUI() {

	}

	/**
	 * 执行GET请求
	 * 
	 * @param requestCode
	 * @param strUrl
	 * @param jsonParserClazz
	 */
	protected void doGetRequest(int requestCode, String strUrl,
			Class<? extends JsonParser> jsonParserClazz) {
		// An empty array stands in for the extra arguments, so callbacks receive objs that are not
		// null.
		doGetRequest(requestCode, strUrl, jsonParserClazz, new Object[] {});
	}

	/**
	 * 执行GET请求
	 * 
	 * @param requestCode
	 * @param strUrl
	 * @param jsonParserClazz
	 * @param objs
	 */
	protected void doGetRequest(int requestCode, String strUrl,
			Class<? extends JsonParser> jsonParserClazz, Object... objs) {
		// Must run before the next line, which would otherwise use a null httpRequest on the first
		// request.
		initHttpRequest();

		httpRequest.doGetRequest(requestCode, strUrl, jsonParserClazz, objs);
	}

	/**
	 * 执行POST请求
	 * 
	 * @param requestCode
	 * @param strUrl
	 * @param params
	 * @param jsonParserClazz
	 */
	protected void doPostRequest(int requestCode, String strUrl,
			Map<String, Object> params, Class<? extends JsonParser> jsonParserClazz) {
		doPostRequest(requestCode, strUrl, params, jsonParserClazz,
				new Object[] {});
	}

	/**
	 * 执行POST请求
	 * 
	 * @param requestCode
	 * @param strUrl
	 * @param params
	 * @param jsonParserClazz
	 * @param objs
	 */
	protected void doPostRequest(int requestCode, String strUrl,
			Map<String, Object> params,
			Class<? extends JsonParser> jsonParserClazz, Object... objs) {
		initHttpRequest();

		httpRequest.doPostRequest(requestCode, strUrl, params, jsonParserClazz,
				objs);
	}

	protected abstract void onRequestSucceed(int requestCode, Response response,
			Object[] objs);

	protected abstract void onRequestError(int requestCode, int errorStatus,
			String errorMessage, Object[] objs);

	/**
	 * No case matches any code yet, so every error code falls to default and nothing is sent.
	 */
	public void submitUMError(int errorCode) {
		switch (errorCode) {
		default:
			break;
		}
	}

	public void toastNoneNetwork() {
		ToastHelper.show("网络不给力，请稍后再试");
	}

	public void toast(String content) {
		// An empty string shows no toast.
		if (content.length() > 0) {
			ToastHelper.show(content);
		}
	}

	// 获取对象
	private synchronized void initHttpRequest() {
		// Synchronized with a null check so that only one HttpRequest and listener are built, even
		// when several threads request at once.
		if (httpRequest == null) {
			httpRequest = new HttpRequest(context,
					new HttpRequest.RequestListener() {
						@Override
						public void onRequestError(int requestCode,
								RequestError error, Object... objs) {
							// Error kinds other than these two reach no subclass callback.
							switch (error) {
							case NETWORK_ERROR:
								submitUMError(ErrorCode.NETWORK_ERROR); // 发送网络错误统计
								BasePopup.this.onRequestError(requestCode, -1,
										"网络不给力，请稍后再试",objs);
								break;

							case JSON_ERROR:
								submitUMError(ErrorCode.JSON_ERROR); // 发送数据解析错误统计
								BasePopup.this.onRequestError(requestCode, -1,
										"数据解析错误!",objs);
								break;
							default:
								break;
							}
						}

						@Override
						public void onRequestSucceed(int requestCode,
								Response response, Object... objs) {
							// 异地登录
							if (response.getReturnCode() == -200) {
								Logger.e(context, "执行异地登录操作");
								// While the popup is hidden, a -200 response goes nowhere: no
								// dialog is shown and onRequestSucceed is not called.
								if (isShowing()) {
									RemoteLoginDialog
											.getInstance(context)
											.setMsg(response.getMessage());
									// The dialog is one shared instance, so this replaces any
									// listener that an earlier response set.
									RemoteLoginDialog
											.getInstance(context)
											.setOnReLoginOKListener(
													new RemoteLoginDialog.OnReLoginOKListener() {
														@Override
														public void onOkClick() {
															Intent logout = new Intent();
															logout.setAction("com.calbedor.dealer.Logout");
															// Sends the logout action as a broadcast through the
															// popup's context.
															context.sendBroadcast(logout);
														}
													});
									RemoteLoginDialog.getInstance(context)
											.show();
								}
							} else {

								// Every return code other than -200 arrives here unchanged.
								BasePopup.this.onRequestSucceed(requestCode, response, objs);
							}
						}
					});

		}
	}

}
