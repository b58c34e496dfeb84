/*
 * Base for response parsers. It reads the returncode, message and result fields and calls the
 * subclass's parseResult on the raw result string only when returncode is 0. The outcome is
 * wrapped in a Response.
 */
package com.calbedor.dealers.volley.parser;

import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.volley.entry.Response;

import org.json.JSONObject;

public abstract class JsonParser<T> {

	public Response parser(String json) throws Exception {
		Logger.i(this, json);
		JSONObject root = new JSONObject(json);
		int returncode = root.getInt("returncode");
		String message = root.getString("message");
		// A missing returncode, message or result key makes this throw, even when the server
		// reports an error.
		String resultJson = root.getString("result");
		Response response = null;
		if (returncode != 0) {
			response = new Response(returncode, message, null);
		} else {
			T result = parseResult(returncode, resultJson);
			response = new Response(returncode, message, result);
		}
		return response;
	}

	protected abstract T parseResult(int returncode, String resultJson) throws Exception;
}
