/*
 * Turns a response body into the first entry of its "list" array as a string. A nonzero return
 * code yields null, and an empty list yields an empty string.
 */
package com.calbedor.dealers.ui.tabs.me.entity;

import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.volley.parser.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChangeInfoParser extends JsonParser<String>{

	@Override
	protected String parseResult(int returncode, String resultJson) throws Exception {
		  String data=null;
		  if (returncode!=0){		        
				return null;
			}
			JSONObject jo=new JSONObject(resultJson);
			JSONArray jalist=jo.getJSONArray("list");
			data="";
			if (jalist.length()>0){		        	
				String jat=jalist.getString(0);
				data = jat.toString();
			}
			Logger.i(getClass(),data);
		return data;
	}

}
