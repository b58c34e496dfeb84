/*
 * Turns a response body into a list of Dealer entries, each taking "did" as id and "dname" as name
 * from the "dealerinfos" array of the first "list" element.
 */
package com.calbedor.dealers.ui.login.entity;

import com.calbedor.dealers.volley.parser.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DealersParser extends JsonParser<ArrayList<Dealer>>
{
	@Override
	protected ArrayList<Dealer> parseResult(int returncode,String resultJson) throws Exception {
		ArrayList<Dealer> dealers = new ArrayList<Dealer>();
		// A nonzero code returns an empty list rather than null, while a missing key throws.
		if(returncode == 0){
			JSONObject jobj=new JSONObject(resultJson);  
			JSONArray jar=jobj.getJSONArray("list");     
			jobj=jar.getJSONObject(0);
			JSONArray jarr=jobj.getJSONArray("dealerinfos");
			int len=jarr.length();  
			JSONObject jo=null;
			for(int i=0;i<len;i++){
				jo=jarr.getJSONObject(i);
				Dealer d=new Dealer();
				d.setId(jo.getInt("did"));
				d.setName(jo.getString("dname"));
				dealers.add(d);
			}
		}
		return dealers;
	}

}
