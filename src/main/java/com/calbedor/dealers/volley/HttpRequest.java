/*
 * Sends GET and POST requests through one Volley queue shared by all instances and reports the
 * outcome to a RequestListener. Each call passes the chosen JsonParser class to ParseRequest,
 * which produces the Response. The listeners built by getSucceedListener and getErrorListener keep
 * the caller's requestCode and extra args so they can be passed back with the result. POST bodies
 * are the parameter map serialized to a JSON string. A constructor must run before any request
 * method, because that is where the shared queue is created.
 */
package com.calbedor.dealers.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.calbedor.dealers.util.JsonHeaper;
import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.JsonParser;

import java.util.Map;

public class HttpRequest {
	/**
	 * Both callbacks get back the requestCode and the varargs given to the do*Request call, so one
	 * listener can tell several requests apart.
	 */
	public interface RequestListener {
		public void onRequestSucceed(int requestCode, Response response, Object... args);

		public void onRequestError(int requestCode, RequestError error, Object... args);
	}

	/**
	 * Static and shared by every HttpRequest; it is created once and never replaced.
	 */
	private static RequestQueue requestQueue;
	private RequestListener requestListener;

	/**
	 * Synchronized so that two instances built at the same time cannot create two queues; only the
	 * first caller's context is used.
	 */
	private static synchronized void initRequestQueue(Context context) {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context);
		}
	}

	public HttpRequest(Context context, RequestListener requestListener) {
		initRequestQueue(context);
		this.requestListener = requestListener;
	}

	public void doGetRequest(final int requestCode, String url, Class<? extends JsonParser> jsonParserClazz) {
		doGetRequest(requestCode, url, jsonParserClazz, new Object[] {});
	}

	public void doGetRequest(final int requestCode, String url, Class<? extends JsonParser> jsonParserClazz, int timeout) {
		doGetRequest(requestCode, url, jsonParserClazz, timeout, new Object[] {});
	}

	/**
	 * No retry policy is set here, so Volley's default timeout and retries apply.
	 */
	public void doGetRequest(final int requestCode, String url, Class<? extends JsonParser> jsonParserClazz, final Object... objs) {
		Logger.i(this, "get:" + url);
		final ParseRequest parseRequest = new ParseRequest(Method.GET, url, jsonParserClazz, getSucceedListener(url, requestCode, objs), getErrorListener(url, requestCode, objs));
		requestQueue.add(parseRequest);
	}

	public void doGetRequest(final int requestCode, String url, Class<? extends JsonParser> jsonParserClazz, int timeout, final Object... objs) {
		Logger.i(this, "get:" + url);
		final ParseRequest parseRequest = new ParseRequest(Method.GET, url, jsonParserClazz, getSucceedListener(url, requestCode, objs), getErrorListener(url, requestCode, objs));
		// Volley reads the timeout in milliseconds; with 0 retries and a 1.0 multiplier there is a
		// single attempt, so 5000 gives up after about 5 s.
		parseRequest.setRetryPolicy(new DefaultRetryPolicy(timeout, 0, 1.0f));
		requestQueue.add(parseRequest);
	}

	public void doPostRequest(int requestCode, String url, Map<String, Object> params, Class<? extends JsonParser> jsonParserClazz) {
		doPostRequest(requestCode, url, params, jsonParserClazz, new Object[] {});
	}

	public void doPostRequest(final int requestCode, String url, Map<String, Object> params, Class<? extends JsonParser> jsonParserClazz, final Object... objs) {
		Logger.i(this, "post:" + url);
		// Serialized once, outside the request; getBody converts this string to bytes with the
		// platform default charset.
		final String paramsStr = JsonHeaper.parseMap(params);
		Logger.i(this, "params:" + paramsStr);
		ParseRequest parseRequest = new ParseRequest(Method.POST, url, jsonParserClazz, getSucceedListener(url, requestCode, objs), getErrorListener(url, requestCode, objs)) {

			@Override
			public byte[] getBody() throws AuthFailureError {
				return paramsStr.getBytes();
			}

			@Override
			public String getBodyContentType() {
				return "application/json";
			}
		};

		requestQueue.add(parseRequest);
	}

	private ErrorListener getErrorListener(final String url, final int requestCode, final Object[] objs) {
		return new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// -1 stands for failures with no HTTP response, such as a timeout or a lost
				// connection.
				int statusCode = -1;
				if (error.networkResponse != null) {
					statusCode = error.networkResponse.statusCode;
				}
				Logger.i(HttpRequest.class, "httpRequest error statusCode:" + statusCode + " err:" + error.getMessage() + " " + url);
				if (requestListener != null) {
					// Every Volley failure, HTTP error statuses included, is reported as
					// NETWORK_ERROR; the status code appears only in the log.
					requestListener.onRequestError(requestCode, RequestError.NETWORK_ERROR, objs);
				}
			}
		};
	}

	private Listener<Response> getSucceedListener(final String url, final int requestCode, final Object... args) {
		return new Listener<Response>() {

			@Override
			public void onResponse(Response response) {
				// A null listener is allowed; the response is then dropped.
				if (requestListener != null) {
					requestListener.onRequestSucceed(requestCode, response, args);
				}
			}
		};
	}
}
