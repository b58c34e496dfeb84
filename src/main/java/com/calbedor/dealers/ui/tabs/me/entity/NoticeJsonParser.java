/*
 * Parses a paged notice response into a BaseDataResult. Page count, page index, row count and last
 * update time come from the top level, and each object in "list" becomes a NoticeEntity appended
 * in order.
 */
package com.calbedor.dealers.ui.tabs.me.entity;

import com.calbedor.dealers.entity.BaseDataResult;
import com.calbedor.dealers.volley.parser.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeJsonParser extends JsonParser<BaseDataResult<NoticeEntity>> {

	@Override
	protected BaseDataResult<NoticeEntity> parseResult(int returncode,
			String resultJson) throws Exception {
		// The return code is never checked, so the body is parsed whatever its value. An empty
		// list yields an empty, non-null resource list.
		BaseDataResult<NoticeEntity> data=new BaseDataResult<NoticeEntity>();
		JSONObject jdata=new JSONObject(resultJson);
		//pagecount,pageindex,rowcount,lastupdatetime,list
		data.setPagecount(jdata.getInt("pagecount"));
		data.setPageindex(jdata.getInt("pageindex"));
		data.setRowcount(jdata.getInt("rowcount"));
		data.setLastupdatetime(jdata.getLong("lastupdatetime"));
		data.setResourceList(new ArrayList<NoticeEntity>());
		JSONArray jalist=jdata.getJSONArray("list");		
        for (int i = 0; i < jalist.length(); i++) {
        	NoticeEntity ne=new NoticeEntity();
        	JSONObject jat=jalist.getJSONObject(i);
        	//aid,title,dates,content
        	ne.setnId(jat.getInt("aid"));
        	ne.setnTitle(jat.getString("title"));
        	ne.setnTime(jat.getLong("dates"));
        	ne.setnContent(jat.getString("content"));
			data.getResourceList().add(ne);
		}
		
		return data;
	}
}
