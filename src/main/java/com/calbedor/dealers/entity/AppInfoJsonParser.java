/*
 * Parses an app update response. When status is 0, it reads the first element of the "list" array
 * and saves the latest version, download address, info text and force flag through SPHelper, then
 * returns an empty string. For any other status, it returns null. A missing key or empty list
 * makes org.json throw, and the exception propagates out of parseResult.
 */
package com.calbedor.dealers.entity;

import com.calbedor.dealers.util.SPHelper;
import com.calbedor.dealers.volley.parser.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppInfoJsonParser extends JsonParser<String>{

	@Override
	protected String parseResult(int status,String json) throws Exception {
		String result;
			if (status == 0) {
				JSONArray appJsonLists = new JSONObject(json).getJSONArray("list");
				JSONObject appJsonList = appJsonLists.getJSONObject(0);
				String NewVersion = appJsonList.getString("applastversion");
				
				String UpdateUrl = appJsonList.getString("appupaddress");

				String UpdateInfo = appJsonList.getString("info");
				
				int fource = appJsonList.getInt("isforce");
				
				SPHelper.getInstance().commitString("NewVersion", NewVersion);
				SPHelper.getInstance().commitString("UpdateUrl", UpdateUrl);
				// An empty info string leaves any previously stored UpdateInfo in place.
				if(!UpdateInfo.equals("")){
					SPHelper.getInstance().commitString("UpdateInfo", UpdateInfo);
				}
				SPHelper.getInstance().commitInt("UpdateForce", fource);
				result = "";
			}else{
				result= null;
			}
		return result;
	}

}
