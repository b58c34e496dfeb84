/*
 * Parses one notice from the first item of the "list" array into a NoticeEntity, and returns null
 * for a nonzero return code.
 */
package com.calbedor.dealers.ui.tabs.me.entity;

import com.calbedor.dealers.volley.parser.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeDetailJsonParser extends JsonParser<NoticeEntity>{
 
	@Override
	protected NoticeEntity parseResult(int returncode, String resultJson)  throws Exception {
		NoticeEntity data=null;
	    if (returncode!=0){		        
			return null;
		}
		JSONObject jdata=new JSONObject(resultJson);
		data=new NoticeEntity();
		JSONArray jalist=jdata.getJSONArray("list");
		// With an empty list the entity is still returned, just with no fields set; "dates" is
		// read as a long timestamp.
		if (jalist.length()>0){		        	
			JSONObject jat=jalist.getJSONObject(0);
			//aid,title,dates,content
			data.setnId(jat.getInt("aid"));
			data.setnTitle(jat.getString("title"));
			data.setnTime(jat.getLong("dates"));
			data.setnContent(jat.getString("content"));
		}
		return data;
	}
}
