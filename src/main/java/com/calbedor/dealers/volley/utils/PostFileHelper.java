/*
 * Sends a Bundle as a multipart/form-data POST with Apache HttpClient and returns the reply body
 * as text. postPart builds the request with the app's user agent and authorization headers, adds
 * each String or File value as a part, and reads the reply through getString, which unwraps gzip.
 * Each call makes its own client and shuts down its connection manager afterwards.
 */
package com.calbedor.dealers.volley.utils;

import android.os.Bundle;

import com.calbedor.dealers.data.Constants;
import com.calbedor.dealers.util.SystemHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class PostFileHelper {

	public static String postPart(String url, Bundle params) throws Exception {
		HttpClient httpclient = new DefaultHttpClient();
		try {
			try {
				HttpPost httppost = new HttpPost(url);
				httppost.setHeader("User-Agent", Constants.USER_AGENT);
				// Both encodings are accepted here, but getString unwraps only gzip.
				httppost.setHeader("Accept-Encoding", "gzip,deflate");
				final String authorization = SystemHelper.getHttpHeaderAuthorization(url);
				httppost.setHeader("Authorization", authorization);

				MultipartEntity reqEntity = new MultipartEntity();
				Set<String> keys = params.keySet();
				// Null values are skipped, and values that are neither String nor File are dropped
				// without notice. Strings are sent as UTF-8 text parts and files as file parts.
				for (String key : keys) {
					Object value = params.get(key);
					if (value == null) {
						continue;
					}
					if (value instanceof String) {
						String str = (String) value;
						reqEntity.addPart(key, new StringBody(str, Charset.forName("utf-8")));
					} else if (value instanceof File) {
						reqEntity.addPart(key, new FileBody((File) value));
					}
				}
				httppost.setEntity(reqEntity);

				HttpResponse response = httpclient.execute(httppost);
				// Only status 200 counts. A 201 or 404, or a 200 with no entity, returns an empty
				// string and throws nothing.
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						return getString(entity);
					}
				}
				return "";
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including one from getString, is printed and rethrown as a new
				// Exception with no message or cause.
				throw new Exception();
			}
		} finally {
			try {
				// Runs after both the return and the throw, so the client's connections are
				// released on every path.
				httpclient.getConnectionManager().shutdown();
			} catch (Exception ignore) {
				ignore.printStackTrace();
			}

		}
	}

	private static String getString(HttpEntity httpEntity) throws IOException {
		String rs = "";
		InputStream in = httpEntity.getContent();
		if (httpEntity.getContentEncoding() != null) {
			// A substring check, so any Content-Encoding value containing "gzip" is decompressed.
			if (httpEntity.getContentEncoding().getValue().contains("gzip")) {
				in = new GZIPInputStream(in);
			}
		}
		if (in != null) {
			try {
				StringBuilder sb = new StringBuilder();
				String line;
				// Decodes with the platform default charset, since no charset is given.
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				// readLine strips line endings and the lines are joined with nothing between them;
				// for example, "{\"a\":" followed by "1}" on the next line becomes "{\"a\":1}".
				while ((line = br.readLine()) != null)
					sb.append(line);
				rs = sb.toString().trim();
			} finally {
				in.close();
			}
		}
		return rs;
	}
}
