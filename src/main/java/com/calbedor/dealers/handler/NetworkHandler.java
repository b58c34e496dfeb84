/*
 * Base class for screens or components that issue HTTP requests and receive their results through
 * two abstract methods. A subclass calls doGetRequest or doPostRequest; the first call lazily
 * creates one HttpRequest per instance, whose listener routes successes to onRequestSucceed and
 * network or JSON failures to onRequestError after reporting them as analytics events. The
 * requestCode and the extra objs values are passed through unchanged, so a subclass can tell which
 * request a response belongs to.
 */
package com.calbedor.dealers.handler;

import com.calbedor.dealers.base.MyApplication;
import com.calbedor.dealers.ui.base.ErrorCode;
import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.util.UMHelper;
import com.calbedor.dealers.volley.HttpRequest;
import com.calbedor.dealers.volley.RequestError;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.JsonParser;

import java.util.Map;

public abstract class NetworkHandler {
	
	private HttpRequest httpRequest;
	
	
	/**
	 * get请求
	 * 
	 * 未加入[Object... objs]内容 
	 * 1.可用于标识来自哪一个控件的请求
	 * 2.可用于进行额外请求数据但在处理方法中不做请求相关处理
	 * @param requestCode
	 * @param url
	 * @param jsonParserClazz
	 */
	protected void doGetRequest(int requestCode, String url, Class<? extends JsonParser> jsonParserClazz){
		// The shorter overloads pass an empty objs array, so handlers receive a zero-length array
		// rather than null.
		doGetRequest(requestCode,url,jsonParserClazz,new Object[]{});
	}

	/**
	 * post请求
	 * 
	 * 未加入[Object... objs]内容 
	 * 1.可用于标识来自哪一个控件的请求
	 * 2.可用于进行额外请求数据但在处理方法中不做请求相关处理
	 * @param requestCode
	 * @param url
	 * @param params
	 * @param jsonParserClazz
	 */
	protected void doPostRequest(int requestCode, String url, Map<String,Object> params, Class<? extends JsonParser> jsonParserClazz){
		doPostRequest(requestCode, url, params, jsonParserClazz,new Object[]{});
	}
	
	/**
	 * post请求
	 * 
	 * [Object... objs]内容 
	 * 1.可用于标识来自哪一个控件的请求
	 * 2.可用于进行额外请求数据但在处理方法中不做请求相关处理
	 * @param requestCode
	 * @param url
	 * @param params
	 * @param jsonParserClazz
	 * @param objs
	 */
	protected void doPostRequest(int requestCode, String url, Map<String,Object> params, Class<? extends JsonParser> jsonParserClazz, Object... objs){
		initHttpRequest();
		// Logs every POST parameter before sending; params must not be null or the loop throws.
		for(String value : params.keySet()){
			Logger.i(this, "post param:" +value + "=" + params.get(value));
		}
		httpRequest.doPostRequest(requestCode, url, params, jsonParserClazz, objs);
	}
	
	
	/**
	 * get请求
	 * 
	 * [Object... objs]内容 
	 * 1.可用于标识来自哪一个控件的请求
	 * 2.可用于进行额外请求数据但在处理方法中不做请求相关处理
	 * @param requestCode
	 * @param url
	 * @param jsonParserClazz
	 * @param objs
	 */
	protected void doGetRequest(int requestCode, String url, Class<? extends JsonParser> jsonParserClazz, Object... objs){
		initHttpRequest();
		httpRequest.doGetRequest(requestCode, url, jsonParserClazz, objs);
	}

	/**
	 * synchronized so that concurrent first requests on the same instance create only one
	 * HttpRequest and listener.
	 */
	private synchronized void initHttpRequest(){
		if(httpRequest == null){
			httpRequest = new HttpRequest(MyApplication.getInstance(), new HttpRequest.RequestListener() {
				
				@Override
				public void onRequestSucceed(int requestCode, Response response, Object... objs) {
					NetworkHandler.this.onRequestSucceed(requestCode, response, objs);
				}
				
				@Override
				public void onRequestError(int requestCode, RequestError error, Object... objs) {
					// Only NETWORK_ERROR and JSON_ERROR reach the subclass, both with error code
					// -1; any other RequestError value produces neither an event nor an
					// onRequestError call.
					switch (error) {
					case NETWORK_ERROR:
						submitUMError(ErrorCode.NETWORK_ERROR);
						NetworkHandler.this.onRequestError(requestCode, -1,"网络错误！", objs);
						break;
					case JSON_ERROR:
						submitUMError(ErrorCode.JSON_ERROR);
						NetworkHandler.this.onRequestError(requestCode, -1,"数据解析错误！", objs);
						break;
					}
				}
			});
		}
	}
	
	/**
	 * 请求成功处理 
	 * @param requestCode
	 * @param response
	 * @param objs
	 */
	protected abstract void onRequestSucceed(int requestCode, Response response, Object[] objs);
	/**
	 * 请求失败处理 
	 * @param requestCode
	 * @param errorCode
	 * @param errorMsg
	 * @param objs
	 */
	protected abstract void onRequestError(int requestCode, int errorCode, String errorMsg, Object[] objs);
	
	
	/**
	 * Sends a "Click_NetError" analytics event labelled by error type; unknown codes use the
	 * number itself as the label, e.g. 404 becomes "404".
	 */
	public void submitUMError(int errorCode){
		switch (errorCode) {
		case ErrorCode.NETWORK_ERROR:
			UMHelper.onEvent(MyApplication.getInstance(), "Click_NetError", "网络错误");
			break;
		case ErrorCode.JSON_ERROR:
			UMHelper.onEvent(MyApplication.getInstance(), "Click_NetError", "Json错误");
			break;
		case ErrorCode.UI_ERROR:
			UMHelper.onEvent(MyApplication.getInstance(), "Click_NetError", "UI错误");
			break;
		default:
			UMHelper.onEvent(MyApplication.getInstance(), "Click_NetError", errorCode+"");
			break;
		}
	}
}
