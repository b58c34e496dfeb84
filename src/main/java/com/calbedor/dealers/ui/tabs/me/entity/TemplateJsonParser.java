/*
 * Reads the "id" of the first "list" entry as an Integer when the return code is zero, and returns
 * null otherwise.
 */
package com.calbedor.dealers.ui.tabs.me.entity;

import com.calbedor.dealers.volley.parser.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class TemplateJsonParser extends JsonParser<Integer>{

	@Override
	protected Integer parseResult(int returncode, String resultJson)
			throws Exception {
		 Integer data=null;
		 if (returncode==0){		        	
		        JSONObject jas=new JSONObject(resultJson);	        
		        JSONArray jalist=jas.getJSONArray("list");
		        // With an empty list, getJSONObject(0) throws a JSONException rather than
		        // returning null.
		        data=jalist.getJSONObject(0).getInt("id");
		 }
		return data;	
		
	}

}
