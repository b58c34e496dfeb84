/*
 * Lazily created singleton that turns a calculator options JSON string into InsuranceEntity
 * entries, each pairing a name with an integer value.
 */
package com.calbedor.dealers.data;

import com.calbedor.dealers.widget.insurance.InsuranceEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class DataHelper {

	private static DataHelper instance;

	public static synchronized DataHelper getInstance() {
		if (instance == null) {
			instance = new DataHelper();
		}
		return instance;
	}

	private DataHelper() {
	}

	/**
	 * 解析计算器选项列表 {"result":{"list":[{"name":"5万","value":"516"},...]}}
	 */
	public ArrayList<InsuranceEntity> getInsuranceList(String json) {
		ArrayList<InsuranceEntity> list = new ArrayList<InsuranceEntity>();
		try {
			// A JSON error stops parsing and returns the entries added so far, e.g. an empty list
			// when result is absent; a non-numeric value string is not caught and throws
			// NumberFormatException.
			JSONArray array = new JSONObject(json).getJSONObject("result")
					.getJSONArray("list");
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				list.add(new InsuranceEntity(item.getString("name"), Integer
						.parseInt(item.getString("value"))));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
