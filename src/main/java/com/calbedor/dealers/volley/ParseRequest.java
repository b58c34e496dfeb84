/*
 * Volley request that fetches a URL and turns the reply body into an app Response by running a
 * parser class the caller chooses. The constructor turns off caching and allows a single 30-second
 * attempt. Volley then calls getHeaders to build the request, parseNetworkResponse on a worker
 * thread to decode and parse the body, and deliverResponse to pass the result to the listener.
 */
package com.calbedor.dealers.volley;

import android.content.Context;
import android.net.ConnectivityManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.calbedor.dealers.base.MyApplication;
import com.calbedor.dealers.data.Constants;
import com.calbedor.dealers.util.SystemHelper;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.JsonParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class ParseRequest extends Request<Response> {
	private ConnectivityManager cManager;
	private String url;

	private final Listener<Response> mListener;

	private final Class<? extends JsonParser> mParserClazz;

	/**
	 * Read in the constructor below. Field initializers run right after the super call, so it is
	 * already 30000 ms when the retry policy is built.
	 */
	private int timeout = 30 * 1000;

	public ParseRequest(String url, Class<? extends JsonParser> parserClazz, Listener<Response> listener, ErrorListener errorListener) {
		this(Method.GET, url, parserClazz, listener, errorListener);
	}

	/**
	 * Looks up the connectivity service through the application singleton, so MyApplication must
	 * be created before any request is built.
	 */
	public ParseRequest(int method, String url, Class<? extends JsonParser> parserClazz, Listener<Response> listener, ErrorListener errorListener) {
		super(method, url, errorListener);
		mListener = listener;
		mParserClazz = parserClazz;
		cManager = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		this.url = url;
		setShouldCache(false);
		// A 30000 ms timeout with 0 retries and a backoff of 1.0 means one attempt only; a timeout
		// goes straight to the error listener.
		setRetryPolicy(new DefaultRetryPolicy(timeout, 0, 1.0f));
	}

	@Override
	protected void deliverResponse(Response response) {
		mListener.onResponse(response);
	}

	@Override
	protected com.android.volley.Response<Response> parseNetworkResponse(NetworkResponse response) {
		String parsed = null;
		try {
			// Decodes with the charset named in the response headers, and falls back to the
			// platform default if that name is not supported.
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.data);
		}

		com.android.volley.Response result = null;
		try {
			// A new parser is made for each response through its no-arg constructor, so every
			// parser class needs a public one.
			JsonParser<?> jsonParser = mParserClazz.newInstance();
			Response mResponse = jsonParser.parser(parsed);
			result = com.android.volley.Response.success(mResponse, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, whether creating the parser or parsing, becomes a ParseError, which
			// Volley sends to the error listener instead of deliverResponse.
			result = com.android.volley.Response.error(new ParseError(e));
		}
		return result;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		String userAgent = Constants.USER_AGENT;
		// The authorization value depends on the request URL, so it is computed again for each
		// request.
		String authorization = SystemHelper.getHttpHeaderAuthorization(url);
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("User-Agent", userAgent);
		// Asks for an uncompressed body, because parseNetworkResponse decodes the raw bytes as
		// text with no decompression step.
		headers.put("Accept-Encoding", "identity");
		headers.put("Authorization", authorization);
		return headers;
	}
}
