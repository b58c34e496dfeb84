/*
 * Sends HTTP requests to the backend through one lazily created shared instance. Every method
 * first checks connectivity with SystemHelper, then attaches an Authorization header computed from
 * the URL and the shared User-Agent. post() parses the JSON envelope (returncode, message, result)
 * into a Response and turns HTTP and parsing failures into Responses with negative codes; get()
 * and urlConnetGet() return the raw body text and throw ExceptionMgr on failure.
 * getInputStreamToString reads the response body for urlConnetGet.
 */
package com.calbedor.dealers.internet;

import android.content.Context;
import android.net.ConnectivityManager;

import com.calbedor.dealers.base.MyApplication;
import com.calbedor.dealers.data.Constants;
import com.calbedor.dealers.data.ExceptionMgr;
import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.util.SystemHelper;
import com.calbedor.dealers.volley.entry.Response;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class RequestHelper{
	private static RequestHelper sInstance = null;

	private ConnectivityManager cManager;

	/**
	 * Applied only in urlConnetGet via setConnectTimeout; the Apache client calls keep the client
	 * defaults.
	 */
	private static int timeoutConnection = 30000;
	private static int timeoutSocket = 30000;

	public String ResponseCodeType = "UTF-8";
	public String RequestCodeType = "UTF-8";

	/**
	 * Synchronized, so concurrent first calls create a single instance; the connectivity manager
	 * is taken from the application context once.
	 */
	public static synchronized RequestHelper getInstance(){
		if(sInstance == null){
			sInstance = new RequestHelper();
			sInstance.cManager = (ConnectivityManager)MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		return sInstance;
	}

	public Response post(String url, String requestBody) throws ExceptionMgr{
		// With no network the request is never built and the caller gets an ExceptionMgr instead
		// of a Response.
		if(!SystemHelper.CheckNetState()){
			throw new ExceptionMgr(ExceptionMgr.NETWORK_ERROR, "网络不给力，请稍后再试");
		}
		Logger.i(this, url);

		Response resBase = null;
		HttpPost httpRequest = new HttpPost(url);
		try{
			httpRequest.setHeader("Content-Type", "application/json");
			// The header value is derived from the URL, so it is recomputed for every request.
			String authorization = SystemHelper.getHttpHeaderAuthorization(url);
			httpRequest.setHeader("Authorization", authorization);
			httpRequest.setEntity(new StringEntity(requestBody, "UTF-8"));
			httpRequest.setHeader("User-Agent", Constants.USER_AGENT);
			// A new client is created per call, so connections are not reused between requests.
			HttpClient hc = new DefaultHttpClient();
			HttpParams httpParams = hc.getParams();
			// Disabling expect-continue makes the client send the body with the headers instead of
			// waiting for a 100 Continue reply.
			httpParams.setParameter("http.protocol.expect-continue", false);
			HttpResponse httpResponse = hc.execute(httpRequest);
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				System.out.println(strResult);

				// A body that is not JSON or lacks any of the three fields throws, which the catch
				// below turns into code -2.
				JSONObject json = new JSONObject(strResult);
				int bizcode = json.getInt("returncode");
				String describe = json.getString("message");
				String data = json.getString("result");
				resBase = new Response(bizcode, describe, data);
			} else{
				// Any non-200 status gives code -1 with empty data; the status itself is only
				// printed.
				resBase = new Response(-1, "网络不给力，请稍后再试", "");
				System.err.println(httpResponse.getStatusLine().getStatusCode());
			}

		} catch(Exception e){
			// Every other failure gives code -2 with the exception text as data, so post() throws
			// only when the network check fails.
			resBase = new Response(-2, "网络不给力，请稍后再试", e.toString());
			e.printStackTrace();
		}
		return resBase;
	}
	public String get(String url) throws ExceptionMgr{
		String strResult = "";
		if(!SystemHelper.CheckNetState()){
			throw new ExceptionMgr(ExceptionMgr.NETWORK_ERROR, "网络不给力，请稍后再试");
	
		}
		Logger.i(this, url);

		HttpGet httpRequest = new HttpGet(url);
		try{
			httpRequest.setHeader("Content-Type", "application/json");
			String authorization = SystemHelper.getHttpHeaderAuthorization(url);
			httpRequest.setHeader("Authorization", authorization);
			httpRequest.setHeader("User-Agent", Constants.USER_AGENT);
			HttpClient hc = new DefaultHttpClient();
			HttpParams httpParams = hc.getParams();
			httpParams.setParameter("http.protocol.expect-continue", false);
			HttpResponse httpResponse = hc.execute(httpRequest);
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				strResult = EntityUtils.toString(httpResponse.getEntity());
				System.out.println(strResult);

				// Parsing here checks the envelope: a missing field throws and is reported as
				// NETWORK_ERROR, although the raw body is what gets returned.
				JSONObject json = new JSONObject(strResult);
				int bizcode = json.getInt("returncode");
				String describe = json.getString("message");
				String data = json.getString("result");
				new Response(bizcode, describe, data);
			} else{
				System.err.println(httpResponse.getStatusLine().getStatusCode());
				throw new ExceptionMgr(ExceptionMgr.SERVER_ERROR, "网络不给力，请稍后再试");
			}

		} catch(Exception e){
			e.printStackTrace();
			// The SERVER_ERROR thrown for a non-200 status passes through unchanged; any other
			// exception becomes NETWORK_ERROR.
			throw e instanceof ExceptionMgr ? (ExceptionMgr) e : new ExceptionMgr(ExceptionMgr.NETWORK_ERROR, "网络不给力，请稍后再试");
		}
		return strResult;
	}
	/**
	 * 使用HttpURLConnection发起GET请求，返回内容按gbk解码
	 * 
	 * @param urlString
	 * @return
	 * @throws ExceptionMgr
	 */
	public String urlConnetGet(String urlString) throws ExceptionMgr{

		String strResult = "";
		if(!SystemHelper.CheckNetState()){
			throw new ExceptionMgr(ExceptionMgr.NETWORK_ERROR, "网络不给力，请稍后再试");
		}

		Logger.i(this, urlString);
		HttpURLConnection conn = null;

		try{
			URL url = new URL(urlString);
			conn = (HttpURLConnection)url.openConnection();
			String authorization = SystemHelper.getHttpHeaderAuthorization(urlString);
			conn.setRequestProperty("Authorization", authorization);
			conn.setRequestProperty("User-Agent", Constants.USER_AGENT);
			conn.setUseCaches(false);
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(timeoutConnection);
			conn.connect();
			if(conn.getResponseCode() == 200){
				// This body is decoded as GBK, unlike the UTF-8 used by the Apache client calls.
				strResult = getInputStreamToString(conn.getInputStream(), "gbk");
				System.out.println(conn.getContentLength());
				System.out.println(strResult);

			} else{
				System.err.println(conn.getResponseMessage());
				throw new ExceptionMgr(ExceptionMgr.SERVER_ERROR, "网络不给力，请稍后再试");
			}
		} catch(Exception e){
			e.printStackTrace();
			throw e instanceof ExceptionMgr ? (ExceptionMgr) e : new ExceptionMgr(ExceptionMgr.NETWORK_ERROR, "网络不给力，请稍后再试");
		} finally{
			if(conn != null){
				// Runs on success and failure alike, so the connection is released on every path.
				conn.disconnect();
			}
		}
		return strResult;
	}

	/**
	 * InputStream转为字符串
	 * 
	 * @param inputStream
	 *            InputStream数据流
	 * @param charsetStr
	 *            编码类型
	 * @return 字符串
	 */

	public String getInputStreamToString(InputStream inputStream, String charsetStr){
		StringBuffer buffer = new StringBuffer();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		try{
			// 使用BufferReader转换
			BufferedReader bf = new BufferedReader(new InputStreamReader(inputStream, charsetStr)); // 最后一个参数：読み取る文字コード
			String line = new String("");
			while(true){
				line = bf.readLine();
				if(line == null) break;
				// readLine strips line terminators, so lines are joined with nothing between them:
				// "a\nb" becomes "ab".
				buffer.append(line);
			}

			bf.close();
		} catch(Exception e){
			// A read error is only printed; the text read so far is still returned, possibly
			// empty.
			e.printStackTrace();
		}
		return buffer.toString();
	}

}
