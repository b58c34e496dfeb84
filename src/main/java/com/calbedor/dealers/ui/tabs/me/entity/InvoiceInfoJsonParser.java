/*
 * Turns a paged invoice-list response into a BaseDataResult of InvoiceSimpleEntity rows, reading
 * paging counts from the top-level object and one entity per element of its "list" array. A
 * nonzero return code gives null instead.
 */
package com.calbedor.dealers.ui.tabs.me.entity;

import com.alibaba.fastjson.JSON;
import com.calbedor.dealers.entity.BaseDataResult;
import com.calbedor.dealers.volley.parser.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvoiceInfoJsonParser extends
		JsonParser<BaseDataResult<InvoiceSimpleEntity>> {


	@Override
	protected BaseDataResult<InvoiceSimpleEntity> parseResult(int returncode,
                                                              String resultJson) throws Exception {
		BaseDataResult<InvoiceSimpleEntity> dataResult = null;
		// Any nonzero code skips parsing of resultJson entirely, so callers get null rather than
		// an empty result.
		if (returncode != 0) {
			return null;
		}
		dataResult = new BaseDataResult<InvoiceSimpleEntity>();
		JSONObject job = new JSONObject(resultJson);
		
		// getInt and getString throw JSONException when a key is missing or not convertible, and
		// that escapes through the throws clause.
		dataResult.setRowcount(job.getInt("rowcount"));
		dataResult.setPagecount(job.getInt("pagecount"));
		dataResult.setPageindex(job.getInt("pageindex"));
		// The list is set before the loop, so an empty "list" array yields an empty list, not
		// null.
		dataResult.setResourceList(new ArrayList<InvoiceSimpleEntity>());
		JSONArray listJosn = job.getJSONArray("list");
		for (int i = 0; i < listJosn.length(); i++) {
			InvoiceSimpleEntity entity = new InvoiceSimpleEntity();
			JSONObject obj = listJosn.getJSONObject(i);
			// The JSON keys differ from the setter names: "name" feeds the customer name and
			// "dealtime" feeds CjTime.
			entity.setCustomerName(obj.getString("name"));
			entity.setUploadTime(obj.getString("uploadtime"));
			entity.setSpec(obj.getString("specname"));
			entity.setCjTime(obj.getString("dealtime"));
			entity.setInvoiceSum(obj.getInt("totalcount"));
			dataResult.getResourceList().add(entity);
		}
		return dataResult;
		
	}

	/**
	 * Maps a JSON string onto an InvoiceSimpleEntity through fastjson's property binding.
	 */
	private InvoiceSimpleEntity json2Entity(String jsonstr) {
		return JSON.parseObject(jsonstr,
				InvoiceSimpleEntity.class);
	}
}
