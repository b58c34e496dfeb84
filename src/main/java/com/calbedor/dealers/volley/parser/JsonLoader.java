/*
 * Reads the same returncode, message and result envelope as JsonParser. On success it stores the
 * parsed result through save2DB instead of returning it. The Response never carries a result: only
 * the code and the message reach the caller.
 */
package com.calbedor.dealers.volley.parser;

import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.volley.entry.Response;

import org.json.JSONObject;

public abstract class JsonLoader<T> extends JsonParser<T> {

	@Override
	public Response parser(String json) throws Exception {
		Logger.i(this, json);
		JSONObject root = new JSONObject(json);
		int returncode = root.getInt("returncode");
		String message = root.getString("message");
		String resultJson = root.getString("result");
		Logger.i(getClass(), "result length is:" + resultJson.length());
		Response response = null;
		// A non-zero returncode skips both parseResult and save2DB.
		if (returncode != 0) {
			response = new Response(returncode, message, null);
		} else {
			T result = parseResult(returncode, resultJson);
			save2DB(result);
			response = new Response(returncode, message, null);
		}
		return response;
	}

	protected abstract void save2DB(T t);

	protected abstract T parseResult(int returncode, String resultJson) throws Exception;
}
