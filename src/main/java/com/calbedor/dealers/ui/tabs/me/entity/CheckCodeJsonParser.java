/*
 * Maps a return code and JSON body to a SalesUserCode holding the first list entry's sid and
 * customerphone.
 */
package com.calbedor.dealers.ui.tabs.me.entity;

import com.calbedor.dealers.volley.parser.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckCodeJsonParser extends JsonParser<SalesUserCode>{

	@Override
	protected SalesUserCode parseResult(int returncode, String resultJson) throws Exception {
		SalesUserCode data=null;
		 // A zero code always gives a non-null object, which stays unset if the body is null or
		 // the list is empty. Any other code gives null.
		 if (returncode==0){
			 data=new SalesUserCode();
				if (resultJson!=null){		        	
			        JSONObject jas=new JSONObject(resultJson);	        
			        JSONArray jalist=jas.getJSONArray("list");
			        if (jalist.length()>0){
			        	data.setSid(jalist.getJSONObject(0).getInt("sid"));
			        	data.setCustomerPhone(jalist.getJSONObject(0).getString("customerphone"));
			        }
				}
		 }
		return data;
	}

}
