package com.calbedor.dealers.ui.tabs.customer.entity;

import com.calbedor.dealers.volley.parser.JsonParser;

import org.json.JSONObject;

public class EditCustomerJsonParser extends JsonParser<String> {
	@Override
	protected String parseResult(int returncode, String resultJson) throws Exception {
		String url = "";
		// only checks that the response is valid JSON
		new JSONObject(resultJson);
		return url;
	}
}
