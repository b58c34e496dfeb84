/*
 * Turns a paged dealer response into a BaseDataResult of Dealer objects, each holding only the id
 * from "dealerid" and the "name". A nonzero return code gives null.
 */
package com.calbedor.dealers.ui.tabs.me.entity;

import com.calbedor.dealers.entity.BaseDataResult;
import com.calbedor.dealers.ui.login.entity.Dealer;
import com.calbedor.dealers.volley.parser.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopJsonParser extends JsonParser<BaseDataResult<Dealer>>{

	@Override
	protected BaseDataResult<Dealer> parseResult(int returncode, String resultJson) throws Exception {
		if (returncode!=0){
			return null;
		}
		JSONObject job=new JSONObject(resultJson);
		BaseDataResult<Dealer> shops=new BaseDataResult<Dealer>();
		shops.setPagecount(job.getInt("pagecount"));
		shops.setPageindex(job.getInt("pageindex"));
		shops.setRowcount(job.getInt("rowcount"));
		// The list is created before the loop, so an empty "list" array still yields an empty list
		// rather than null. No last update time is read here.
		shops.setResourceList(new ArrayList<Dealer>());
		JSONArray jarray=job.getJSONArray("list");
		for (int i = 0; i < jarray.length(); i++) {			
			JSONObject entity=jarray.getJSONObject(i);
			Dealer dealer=new Dealer();
			dealer.setId(entity.getInt("dealerid"));
			dealer.setName(entity.getString("name"));
			shops.getResourceList().add(dealer);
		} 
		return shops;
	}

}
